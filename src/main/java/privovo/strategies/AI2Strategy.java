/*
 * Ranks owned planets by habitability times population, highest first, and every other visible
 * planet by the same score, lowest first. Each owned planet with people then sends shuttles to
 * every non-owned planet smaller than itself, in ascending score order. Each shuttle carries half
 * of the people not yet committed. Nothing is queued when either set is empty.
 */
package privovo.strategies;

import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.TreeSet;

import privovo.publicapi.IEvent;
import privovo.publicapi.IPlanet;
import privovo.publicapi.IPlanetOperations;
import privovo.publicapi.IStrategy;
import privovo.publicapi.IVisiblePlanet;
import privovo.publicapi.Owner;

public class AI2Strategy implements IStrategy {

    @Override
    public void takeTurn(List<IPlanet> planets, IPlanetOperations planetOperations, Queue<IEvent> eventsToExecute)
    {
        /* Own planets, ordered by habitability * population, highest first */

        TreeSet<IVisiblePlanet> conqueredPlanetSet = new TreeSet<IVisiblePlanet>
                ((o1, o2) -> {
                    // Negating o1's score sorts the set descending. Habitability 3 with population
                    // 10 scores 30, and habitability 2 with population 20 scores 40. That gives
                    // -30 + 40 = 10, so the 40 planet comes first. Population is cast to int
                    // before multiplying.
                    int order = -o1.getHabitability() * (int)o1.getTotalPopulation() + o2.getHabitability() * (int)o2.getTotalPopulation();
                    // Equal scores fall back to the id so no planet is dropped from the set
                    return order != 0 ? order : Integer.compare(o1.getId(), o2.getId());
                });

        planets.stream().
                filter(planet -> planet instanceof IVisiblePlanet && ((IVisiblePlanet) planet).getOwner() == Owner.SELF)
                .map(planet -> (IVisiblePlanet)planet).forEachOrdered(conqueredPlanetSet::add);

        // Ascending by the same score. The id tiebreak keeps planets with equal scores from being
        // dropped as duplicates.
        TreeSet<IVisiblePlanet> unconqueredPlanetsSet = new TreeSet<IVisiblePlanet>
                (Comparator.<IVisiblePlanet>comparingInt(o -> o.getHabitability() * (int) o.getTotalPopulation())
                        .thenComparingInt(IVisiblePlanet::getId));

        planets.stream().filter(planet -> planet instanceof IVisiblePlanet && ((IVisiblePlanet) planet).getOwner() != Owner.SELF).
                map(planet -> (IVisiblePlanet) planet).forEachOrdered(unconqueredPlanetsSet::add);
        if(conqueredPlanetSet.size() != 0 && unconqueredPlanetsSet.size() != 0)
            conqueredPlanetSet.stream().filter(sourcePlanet -> sourcePlanet.getTotalPopulation() != 0).forEachOrdered(sourcePlanet -> {
                // Each transfer takes half of the people still left on the source
                long[] remainingPopulation = {sourcePlanet.getTotalPopulation()};
                // The size check uses the source's full population, not what remains after earlier
                // shuttles this turn.
                unconqueredPlanetsSet.stream().filter(destinationPlanet -> destinationPlanet.getTotalPopulation() < sourcePlanet.getTotalPopulation()
                ).map(destinationPlanet -> {
                    // Starting at 100 people, the loads are 50, 25 and 12, leaving 13. Once only 1
                    // is left, the load is 0.
                    long shipLoad = remainingPopulation[0] / 2;
                    remainingPopulation[0] -= shipLoad;
                    return planetOperations.transferPeople(sourcePlanet, destinationPlanet, shipLoad);
                }).forEachOrdered(eventsToExecute::offer);
            });

    }
    @Override
    public String getName() { return "AI2"; }

    @Override
    public boolean compete() { return false; }
}
