/*
 * Runs one two-player game turn by turn: each turn both strategies receive their view of the
 * planets and queue transfer events made by transferPeople, then the queued transfers are carried
 * out, then advance applies growth, shuttle landings and overcrowding. The planet map and the
 * shuttle list are shared mutable state that the VisiblePlanet and shuttle views handed to
 * strategies read live. play stops when either player's total people, counted on planets and in
 * shuttles, reaches zero, or after TURN_LIMIT turns, and whoever has more people wins.
 */
package privovo.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import privovo.publicapi.IEdge;
import privovo.publicapi.IEvent;
import privovo.publicapi.IPlanet;
import privovo.publicapi.IPlanetOperations;
import privovo.publicapi.IShuttle;
import privovo.publicapi.IStrategy;
import privovo.publicapi.IVisiblePlanet;
import privovo.publicapi.Owner;

/*
 * One game between two strategies, P1 and P2: hands each the state as it sees it,
 * carries out their transfers and moves the planets and shuttles on a turn.
 */
public class Game implements IPlanetOperations {
    static final int TURN_LIMIT = 500;

    /**
     * A LinkedHashMap keeps planets in map-file order, so seenBy's list and the growth and
     * overcrowding loops visit them in a fixed order.
     */
    private final Map<Integer, Planet> planets = new LinkedHashMap<>();
    /**
     * Shuttles in flight in launch order, also read by VisiblePlanet.getIncomingShuttles.
     */
    final List<Shuttle> shuttles = new ArrayList<>();
    private final IStrategy[] strategies;
    /**
     * Completed turns; play stops once this reaches TURN_LIMIT.
     */
    int turn;

    Game(Collection<Planet> planets, IStrategy p1, IStrategy p2) {
        for (Planet planet : planets) {
            this.planets.put(planet.id, planet);
        }
        strategies = new IStrategy[] {p1, p2};
    }

    /* Plays until a player has no people left or the turn limit is reached, and returns the result */
    String play() {
        // The totals include people in shuttles, so a player with no people on any planet keeps
        // playing while its shuttles are in flight.
        while (people(0) > 0 && people(1) > 0 && turn < TURN_LIMIT) {
            playTurn();
        }
        return result();
    }

    void playTurn() {
        // Both strategies decide before any event is carried out, so P2 does not see the transfers
        // P1 queued this turn.
        List<Queue<IEvent>> queues = new ArrayList<>();
        for (int player = 0; player < 2; player++) {
            Queue<IEvent> queue = new ArrayDeque<>();
            strategies[player].takeTurn(seenBy(player), this, queue);
            queues.add(queue);
        }
        // P1's events are carried out first, so P1's shuttles launched this turn come before P2's
        // in the list and land first when both reach the same planet in the same advance.
        for (int player = 0; player < 2; player++) {
            for (IEvent event : queues.get(player)) {
                carryOut(player, event);
            }
        }
        advance();
        turn++;
    }

    @Override
    public IEvent transferPeople(IPlanet source, IPlanet destination, long shipLoad) {
        // The source is looked up by id in this game's map; a null destination or one that is not
        // a neighbour gives a Transfer with no edge, which carryOut drops.
        for (IEdge edge : planets.get(source.getId()).edges) {
            if (destination != null && edge.getDestinationPlanetId() == destination.getId()) {
                return new Transfer(edge, shipLoad);
            }
        }
        return new Transfer(null, shipLoad);
    }

    /* A transfer along an edge, or along none when the two planets aren't neighbours */
    private record Transfer(IEdge edge, long shipLoad) implements IEvent {
    }

    void carryOut(int player, IEvent event) {
        // The cast holds only for events made by transferPeople.
        Transfer transfer = (Transfer) event;
        if (transfer.edge == null || transfer.shipLoad <= 0) {
            return;
        }
        Planet source = planets.get(transfer.edge.getSourcePlanetId());
        // A load larger than the player's people on the source is dropped whole rather than
        // trimmed: with 30 people, a load of 50 sends nothing.
        if (source.people[player] < transfer.shipLoad) {
            return;
        }
        source.people[player] -= transfer.shipLoad;
        // The edge length becomes the turns to arrival, and this turn's advance already counts one
        // down, so a length of 3 lands in the advance of the second turn after launch, and a
        // length of 1 or less lands in the same turn.
        shuttles.add(new Shuttle(player, planets.get(transfer.edge.getDestinationPlanetId()),
                transfer.shipLoad, transfer.edge.getLength()));
    }

    /* The end of a turn: growth, then landing, then overcrowding */
    void advance() {
        for (Planet planet : planets.values()) {
            for (int player = 0; player < 2; player++) {
                long people = planet.people[player];
                if (people < planet.size) {
                    // Growth adds the rounded-up habitability percentage, capped at size: 50
                    // people at habitability 10 on size 100 become 50 + (500 + 99) / 100 = 55.
                    // Zero people stay zero, and people at or above size do not grow.
                    planet.people[player] = Math.min(planet.size, people + (people * planet.habitability + 99) / 100);
                }
            }
        }
        for (Iterator<Shuttle> it = shuttles.iterator(); it.hasNext(); ) {
            Shuttle shuttle = it.next();
            // Decrement first, so a shuttle lands in the advance that brings its count to zero or
            // below.
            if (--shuttle.turnsToArrival > 0) {
                continue;
            }
            it.remove();
            // Each person cancels one of the other player's; the rest join their own player's people
            long[] people = shuttle.destination.people;
            // With 30 opponent people on the planet, a shuttle of 50 leaves the opponent 0 and
            // adds 20 to its own player; a shuttle of 10 leaves the opponent 20 and adds nothing.
            long fought = Math.min(people[1 - shuttle.player], shuttle.people);
            people[1 - shuttle.player] -= fought;
            people[shuttle.player] += shuttle.people - fought;
        }
        for (Planet planet : planets.values()) {
            for (int player = 0; player < 2; player++) {
                // Overcrowding runs after landing and removes a tenth of the excess, rounded up:
                // 130 people on size 100 lose (30 + 9) / 10 = 3 and keep 127.
                long excess = planet.people[player] - planet.size;
                if (excess > 0) {
                    planet.people[player] -= (excess + 9) / 10;
                }
            }
        }
    }

    /* Every planet: those where the viewer has people and their neighbours as IVisiblePlanet */
    List<IPlanet> seenBy(int viewer) {
        // Visibility is worked out at call time: planets where the viewer has people, plus their
        // direct neighbours.
        Set<Integer> visible = new HashSet<>();
        for (Planet planet : planets.values()) {
            if (planet.people[viewer] > 0) {
                visible.add(planet.id);
                for (IEdge edge : planet.edges) {
                    visible.add(edge.getDestinationPlanetId());
                }
            }
        }
        List<IPlanet> seen = new ArrayList<>();
        for (Planet planet : planets.values()) {
            // A planet the viewer can't see is handed over as the Planet itself, showing only its
            // id and edges through IPlanet.
            seen.add(visible.contains(planet.id) ? new VisiblePlanet(planet, viewer) : planet);
        }
        return seen;
    }

    /**
     * Reads the Planet's fields live, so a view handed out at the start of a turn shows every
     * later change.
     */
    private class VisiblePlanet implements IVisiblePlanet {
        private final Planet planet;
        private final int viewer;

        VisiblePlanet(Planet planet, int viewer) {
            this.planet = planet;
            this.viewer = viewer;
        }

        @Override
        public int getId() { return planet.id; }

        @Override
        public Set<IEdge> getEdges() { return planet.edges; }

        @Override
        public int getHabitability() { return planet.habitability; }

        @Override
        public long getSize() { return planet.size; }

        @Override
        public long getTotalPopulation() { return planet.people[0] + planet.people[1]; }

        @Override
        public long getP1Population() { return planet.people[0]; }

        @Override
        public long getP2Population() { return planet.people[1]; }

        @Override
        public Owner getOwner() {
            // The viewer's own people decide first, so a planet holding both players' people shows
            // as SELF.
            if (planet.people[viewer] > 0) {
                return Owner.SELF;
            }
            return planet.people[1 - viewer] > 0 ? Owner.OPPONENT : Owner.NEUTRAL;
        }

        @Override
        public boolean isHomeworld() { return planet.homeworld; }

        @Override
        public List<IShuttle> getIncomingShuttles() {
            // Builds a new list on each call, matching by identity and keeping launch order.
            List<IShuttle> incoming = new ArrayList<>();
            for (Shuttle shuttle : shuttles) {
                if (shuttle.destination == planet) {
                    incoming.add(shuttle.seenBy(viewer));
                }
            }
            return incoming;
        }
    }

    /* A player's people, on planets and in shuttles */
    long people(int player) {
        long people = 0;
        for (Planet planet : planets.values()) {
            people += planet.people[player];
        }
        for (Shuttle shuttle : shuttles) {
            if (shuttle.player == player) {
                people += shuttle.people;
            }
        }
        return people;
    }

    /* The player with more people, or null for a draw */
    IStrategy winner() {
        // A positive compare means P1 has more people.
        int order = Long.compare(people(0), people(1));
        return order == 0 ? null : strategies[order > 0 ? 0 : 1];
    }

    String result() {
        IStrategy winner = winner();
        return (winner == null ? "Draw" : winner.getName() + " wins") + " after " + turn + " turns: "
                + side(0) + ", " + side(1);
    }

    private String side(int player) {
        // Counts every planet with any of the player's people, including planets shared with the
        // opponent.
        int owned = 0;
        for (Planet planet : planets.values()) {
            if (planet.people[player] > 0) {
                owned++;
            }
        }
        return "P" + (player + 1) + " " + strategies[player].getName() + " " + owned + " planets " + people(player) + " people";
    }
}
