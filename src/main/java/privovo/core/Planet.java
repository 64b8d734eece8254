package privovo.core;

import java.util.LinkedHashSet;
import java.util.Set;

import privovo.publicapi.IEdge;
import privovo.publicapi.IPlanet;

/*
 * A planet of the map with each player's people on it. It is handed as it is,
 * a plain IPlanet, to a player who can't see it.
 */
class Planet implements IPlanet {
    final int id;
    final int habitability;
    final long size;
    final Set<IEdge> edges = new LinkedHashSet<>();
    /* People of P1 and P2 */
    final long[] people = new long[2];
    boolean homeworld;

    Planet(int id, int habitability, long size) {
        this.id = id;
        this.habitability = habitability;
        this.size = size;
    }

    void connect(Planet other, int length) {
        edges.add(new Edge(id, other.id, length));
        other.edges.add(new Edge(other.id, id, length));
    }

    @Override
    public int getId() { return id; }

    @Override
    public Set<IEdge> getEdges() { return edges; }
}
