package privovo.core;

import privovo.publicapi.IEdge;

/*
 * One direction of an undirected edge, handed out by its source planet.
 */
record Edge(int source, int destination, int length) implements IEdge {
    @Override
    public int getSourcePlanetId() { return source; }

    @Override
    public int getDestinationPlanetId() { return destination; }

    @Override
    public int getLength() { return length; }
}
