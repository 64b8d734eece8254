/*
 * A planet with its visible details: habitability, size, populations per player, owner, homeworld
 * flag and incoming shuttles.
 */
package privovo.publicapi;

import java.util.List;

public interface IVisiblePlanet extends IPlanet {
    int getHabitability();
    long getSize();

    long getTotalPopulation();
    long getP1Population();
    long getP2Population();
    Owner getOwner();

    boolean isHomeworld();
    List<IShuttle> getIncomingShuttles();
}
