/*
 * Sorts the visible planets into owned, neutral and other maps keyed by id, then has each owned
 * planet queue transfers along its edges. While any neutral planet is visible, every owned planet
 * sends a tenth of its population to each adjacent neutral. Otherwise it sends nine tenths to one
 * adjacent enemy. An owned planet with no such target neighbour sends a fifth of its population to
 * adjacent owned planets instead. Each share is computed from the population read at the moment
 * the transfer is built.
 */
package privovo.strategies;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import privovo.publicapi.IEdge;
import privovo.publicapi.IEvent;
import privovo.publicapi.IPlanet;
import privovo.publicapi.IPlanetOperations;
import privovo.publicapi.IStrategy;
import privovo.publicapi.IVisiblePlanet;
import privovo.publicapi.Owner;

public class AI1Strategy implements IStrategy {
    @Override
    public void takeTurn(List<IPlanet> planets, IPlanetOperations planetOperations, Queue<IEvent> eventsToExecute) {
        // Partition visible planets by owner
        Map<Integer, IVisiblePlanet> owned = new HashMap<>();
        Map<Integer, IVisiblePlanet> neutrals = new HashMap<>();
        Map<Integer, IVisiblePlanet> enemies = new HashMap<>();

        for (IPlanet planet: planets) {
            // Planets that are not visible are skipped, so they are never targets or reinforcement
            // receivers.
            if (planet instanceof IVisiblePlanet) {
                IVisiblePlanet vPlanet = (IVisiblePlanet)planet;
                if (vPlanet.getOwner() == Owner.SELF) {
                    owned.put(vPlanet.getId(), vPlanet);
                } else if (vPlanet.getOwner() == Owner.NEUTRAL) {
                    neutrals.put(vPlanet.getId(), vPlanet);
                } else {
                    enemies.put(vPlanet.getId(), vPlanet);
                }
            }
        }

        // Attack neutral planets while any are left, otherwise attack enemies
        // Assuming no multiple edges between planets
        if (neutrals.size() > 0) {
            for (Integer id: owned.keySet()) {
                IVisiblePlanet vPlanet = owned.get(id);
                Set<IEdge> edges = vPlanet.getEdges();
                boolean attacked = false;
                for (IEdge edge: edges) {
                    int targetId = edge.getDestinationPlanetId();
                    if (neutrals.containsKey(targetId)) {
                        attacked = true;
                        // There is no break here, so a planet with three neutral neighbours queues
                        // three transfers. Each takes 10% of the total, truncated: a population of
                        // 57 sends 5 each time.
                        eventsToExecute.add(planetOperations.transferPeople(vPlanet, neutrals.get(targetId),
                                (long)(vPlanet.getTotalPopulation() * 0.1)));
                    }
                }

                // Transfer to owned if not taking over
                if (!attacked) {
                    // The break below means only the first owned neighbour met in the edge set's
                    // iteration order gets the 20%.
                    for (IEdge edge: edges) {
                        int targetId = edge.getDestinationPlanetId();
                        if (owned.containsKey(targetId)) {
                            eventsToExecute.add(planetOperations.transferPeople(vPlanet, owned.get(targetId),
                                    (long)(vPlanet.getTotalPopulation() * 0.2)));
                            break;
                        }
                    }
                }
            }
        } else {
            // This branch runs only when no neutral planet is visible. If no enemy is visible
            // either, every owned planet falls through to reinforcing.
            for (Integer id: owned.keySet()) {
                IVisiblePlanet vPlanet = owned.get(id);
                Set<IEdge> edges = vPlanet.getEdges();
                boolean attacked = false;
                for (IEdge edge: edges) {
                    int targetId = edge.getDestinationPlanetId();
                    if (enemies.containsKey(targetId)) {
                        attacked = true;
                        // Only one enemy is attacked per planet because of the break, with 90% of
                        // the population: 1000 people send 900.
                        eventsToExecute.add(planetOperations.transferPeople(vPlanet, enemies.get(targetId),
                                (long)(vPlanet.getTotalPopulation() * 0.9)));
                        break;
                    }
                }

                // Transfer to owned if not taking over
                if (!attacked) {
                    // Unlike the neutral phase, there is no break here, so every owned neighbour
                    // gets its own 20% share. With a population of 50 and four owned neighbours,
                    // four transfers of 10 are queued.
                    for (IEdge edge: edges) {
                        int targetId = edge.getDestinationPlanetId();
                        if (owned.containsKey(targetId)) {
                            eventsToExecute.add(planetOperations.transferPeople(vPlanet, owned.get(targetId),
                                    (long)(vPlanet.getTotalPopulation() * 0.2)));
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getName() { return "AI1"; }

    @Override
    public boolean compete() { return false; }
}
