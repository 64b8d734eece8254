/*
 * Holds one player's people on their way to a planet; Game counts turnsToArrival down on each
 * advance and lands the shuttle once it reaches zero.
 */
package privovo.core;

import privovo.publicapi.IShuttle;
import privovo.publicapi.Owner;

/*
 * People of one player on their way to a planet.
 */
class Shuttle {
    final int player;
    final Planet destination;
    final long people;
    int turnsToArrival;

    Shuttle(int player, Planet destination, long people, int turnsToArrival) {
        this.player = player;
        this.destination = destination;
        this.people = people;
        this.turnsToArrival = turnsToArrival;
    }

    /**
     * The owner is given relative to the viewer, and the arrival count reads the live field.
     */
    IShuttle seenBy(int viewer) {
        return new IShuttle() {
            @Override
            public Owner getOwner() { return player == viewer ? Owner.SELF : Owner.OPPONENT; }

            @Override
            public long getNumberPeople() { return people; }

            @Override
            public int getTurnsToArrival() { return turnsToArrival; }
        };
    }
}
