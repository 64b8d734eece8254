package privovo.strategies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import privovo.publicapi.IEdge;
import privovo.publicapi.IEvent;
import privovo.publicapi.IPlanet;
import privovo.publicapi.IPlanetOperations;
import privovo.publicapi.IShuttle;
import privovo.publicapi.IStrategy;
import privovo.publicapi.IVisiblePlanet;
import privovo.publicapi.Owner;

public class AI3Strategy implements IStrategy
{
    /*
        BACK planet: the planet is considered a back planet if it is not connected to any enemy or neutral planet.
        FRONT planet: a planet that is not a back planet is a front planet.

        1. If a back planet is at capacity, send its growth toward a front planet, or else to the
        best-connected neighbor.

        2. Each front planet attacks its adjacent enemy or neutral planets with what it can spare,
        and sends population above its capacity to the best-ranked adjacent unconquered planet.

        3. For any enemy or neutral planet that the neighboring front planets can conquer together,
        every neighboring front planet sends all it has left but a tenth of its capacity.
       */


    @Override
    public void takeTurn ( List< IPlanet > planets, IPlanetOperations planetOperations, Queue< IEvent > eventsToExecute )
    {
        // Create maps that are subsets of the planets input map
        HashMap<Integer, IVisiblePlanet> conqueredPlanets = new HashMap<>();
        HashMap<Integer, IVisiblePlanet> unconqueredPlanets = new HashMap<>();

        planets.forEach(planet -> {
            if (planet instanceof IVisiblePlanet) {
                if (((IVisiblePlanet) planet).getOwner() == Owner.SELF) {
                    conqueredPlanets.put(planet.getId(), (IVisiblePlanet) planet);
                } else {
                    unconqueredPlanets.put(planet.getId(), (IVisiblePlanet) planet);
                }
            }
        });

        // Rank back and front planets
        HashMap<Integer, IVisiblePlanet> backPlanets = new HashMap<>();
        HashMap<Integer, IVisiblePlanet> frontPlanets = new HashMap<>();
        conqueredPlanets.forEach((id, planet) -> {
            // If has at least one neutral or enemy edge, move to front planets. Else, add to back planets.
            boolean nearUnconquered = false;
            for (IEdge edge : planet.getEdges()) {
                // A single unconquered neighbour is enough to make the planet a front planet.
                if (unconqueredPlanets.keySet().contains(edge.getDestinationPlanetId())) {
                    nearUnconquered = true;
                }
            }

            if (nearUnconquered) {
                frontPlanets.put(id, planet);
            } else {
                backPlanets.put(id, planet);
            }
        });

        // Descending order, so the first entry ranks highest. The id divided by the map size
        // separates equal products. For example, habitability 50, size 100, id 3 and 4 planets
        // give 5000.75. A later planet with an equal key replaces the earlier one.
        Map<Float, Integer> unconqueredRanks = new TreeMap<>(Collections.reverseOrder());
        unconqueredPlanets.forEach((id, planet) -> {
            float key = planet.getHabitability() * planet.getSize() + (float) planet.getId() / unconqueredPlanets.size();
            unconqueredRanks.put(key, planet.getId());
        });

        // Same key as above, over front planets; only getBestMove reads these ranks.
        Map<Float, Integer> frontRanks = new TreeMap<>(Collections.reverseOrder());
        frontPlanets.forEach((id, planet) -> {
            float key = planet.getHabitability() * planet.getSize() + (float) planet.getId() / frontPlanets.size();
            frontRanks.put(key, planet.getId());
        });

        // 1. If a back planet is at capacity, send its growth toward a front planet,
        // or else to the best-connected neighbor.
        for (Map.Entry<Integer, IVisiblePlanet> entry : backPlanets.entrySet()) {
            IVisiblePlanet planet = entry.getValue();

            int maxGrowth = getMaxGrowth(planet);
            // Within one of size counts as full, so size 100 triggers from 99 people.
            if (planet.getTotalPopulation() >= planet.getSize() - 1) {
                long transferPopulation = maxGrowth;
                // Pick a front neighbor, else the neighbor with the most edges
                int kindaBestMove = getKindaBestMove(planet, frontPlanets, conqueredPlanets, unconqueredPlanets);
                IVisiblePlanet destinationPlanet = conqueredPlanets.get(kindaBestMove);

                // Provide the simulation manager with code for the move
                eventsToExecute.offer(planetOperations.transferPeople(planet, destinationPlanet, transferPopulation));
            }
        }

        // 2. Calculate excess front population for all front planets, sending excess population to
        // the neighbor planet with the highest ranking
        HashMap<Integer, Integer> frontAvailablePop = new HashMap<>();
        for (Map.Entry<Integer, IVisiblePlanet> entry : frontPlanets.entrySet()) {
            IVisiblePlanet planet = entry.getValue();

            List<Integer> adjacentPlanets = new ArrayList<>();
            planet.getEdges().forEach(edge -> {
                if (unconqueredPlanets.containsKey(edge.getDestinationPlanetId()))
                    adjacentPlanets.add(edge.getDestinationPlanetId());
            });

            // Population still available to send this turn
            long availablePop = planet.getTotalPopulation();

            // For each reachable unconquered planet attempt to conquer
            // If the population to send is greater than destination, send and decrement
            for (int adjacentId : adjacentPlanets) {
                IVisiblePlanet planetToConquer = unconqueredPlanets.get(adjacentId);
                // Net incoming people: ours add and any other owner's subtract. Our 30 against an
                // enemy 50 gives -20.
                int incomingTotal = 0;
                // Get representation of incoming shuttles
                for (IShuttle shuttle : planetToConquer.getIncomingShuttles()) {
                    if (shuttle.getOwner() == Owner.SELF) {
                        incomingTotal += shuttle.getNumberPeople();
                    } else {
                        incomingTotal -= shuttle.getNumberPeople();
                    }
                }
                // Try to conquer the destination planet if neutral
                // Buffer of two so that after sending we have a worker on the planet and 1 extra
                if (planetToConquer.getOwner() == Owner.NEUTRAL) {
                    // With nothing in flight, a single person is sent to a neutral, and at least
                    // one stays home. A positive net sends nothing more.
                    if (incomingTotal == 0 && availablePop > 1) {
                        availablePop -= 1;
                        IPlanet destinationPlanet = unconqueredPlanets.get(adjacentId);
                        eventsToExecute.offer(planetOperations.transferPeople(planet, destinationPlanet, 1));
                    } else if (incomingTotal < 0 && (availablePop - planetToConquer.getTotalPopulation() - incomingTotal) >= 2) {
                        // The load is the target's people plus the net hostile count plus one. For
                        // example, 20 people and a net of -15 give 36.
                        long transferPopulation = planetToConquer.getTotalPopulation() - incomingTotal + 1;
                        availablePop -= transferPopulation;
                        IPlanet destinationPlanet = unconqueredPlanets.get(adjacentId);
                        eventsToExecute.offer(planetOperations.transferPeople(planet, destinationPlanet, transferPopulation));
                    }
                } else {
                    // This stays 0 if no edge matches, and getProjectedGrowth then returns the
                    // current population.
                    int edgeLength = 0;
                    for (IEdge edge : planet.getEdges()) {
                        if (edge.getDestinationPlanetId() == adjacentId)
                            edgeLength = edge.getLength();
                    }
                    int projectedGrowth = getProjectedGrowth(planetToConquer, edgeLength);

                    // A ten percent margin over the current population, for example 200 becomes
                    // 220.0.
                    double targetPop = planetToConquer.getTotalPopulation() * 1.1;
                    // If the available population is enough, and no shuttles are heading there...
                    if ((availablePop - targetPop - projectedGrowth) >= 2) {
                        if (incomingTotal == 0) {
                            // For example, 200 people, size 1000 and habitability 50 project to
                            // 200, giving a load of 220 + 200 + 1 = 421.
                            long transferPopulation = (long) targetPop + projectedGrowth + 1;
                            availablePop -= transferPopulation;
                            IPlanet destinationPlanet = unconqueredPlanets.get(adjacentId);
                            eventsToExecute.offer(planetOperations.transferPeople(planet, destinationPlanet, transferPopulation));
                            // Or, if more enemy shuttles than ours are heading there...
                        } else if (incomingTotal < 0) {
                            long transferPopulation = planetToConquer.getTotalPopulation() + projectedGrowth - incomingTotal + 1;
                            availablePop -= transferPopulation;
                            IPlanet destinationPlanet = unconqueredPlanets.get(adjacentId);
                            eventsToExecute.offer(planetOperations.transferPeople(planet, destinationPlanet, transferPopulation));
                        }
                    }
                }
            }

            // Send population above capacity to the best-ranked adjacent unconquered planet
            if (availablePop >= planet.getSize()) {
                // The excess plus 3 is sent. Size 100 with 120 available sends 23.
                long transferPopulation = availablePop - planet.getSize() + 3;
                int bestMove = -1;
                // Ranks are walked from highest down; the first one adjacent to this planet is
                // kept.
                for (Map.Entry<Float, Integer> rank : unconqueredRanks.entrySet()) {
                    int adjacentId = rank.getValue();
                    if (bestMove == -1 && adjacentPlanets.contains(adjacentId))
                        bestMove = adjacentId;
                }

                IPlanet destinationPlanet = unconqueredPlanets.get(bestMove);
                eventsToExecute.offer(planetOperations.transferPeople(planet, destinationPlanet, transferPopulation));
            }
            // Step 3 spends from this per-planet budget.
            frontAvailablePop.put(planet.getId(), (int) availablePop);
        }

        // 3. Process unconquered planets, check on conquering with surrounding front planets
        for (Map.Entry<Integer, IVisiblePlanet> entry : unconqueredPlanets.entrySet()) {
            IVisiblePlanet planet = entry.getValue();
            // Calculate if we can or cannot conquer

            int incomingTotal = 0;
            // Get representation of incoming shuttles
            for (IShuttle shuttle : planet.getIncomingShuttles()) {
                if (shuttle.getOwner() == Owner.SELF) {
                    incomingTotal += shuttle.getNumberPeople();
                } else {
                    incomingTotal -= shuttle.getNumberPeople();
                }
            }
            // Each attacker keeps a tenth of its size, so size 200 keeps 20.
            double minRemainingPop = 0.1;
            boolean conquer = canConquer(planet, frontPlanets, frontAvailablePop, minRemainingPop);

            // Check if populations are good, then take population from front planets
            if (incomingTotal <= planet.getTotalPopulation() && conquer) {
                List<Integer> adjacentPlanets = new ArrayList<>();
                planet.getEdges().forEach(edge -> {
                    if (frontPlanets.containsKey(edge.getDestinationPlanetId()))
                        adjacentPlanets.add(edge.getDestinationPlanetId());
                });

                for (int adjacentId : adjacentPlanets) {
                    IVisiblePlanet attackingPlanet = frontPlanets.get(adjacentId);
                    double sizeBound = (minRemainingPop * attackingPlanet.getSize());
                    // For example, 150 available on a size-200 planet gives 130.
                    double maxAttack = frontAvailablePop.get(adjacentId) - sizeBound;

                    // The int cast truncates, so a fraction of a person is never sent.
                    if ((int) maxAttack > 0) {
                        // Spending from the shared budget means targets visited later see only
                        // what is left.
                        frontAvailablePop.put(adjacentId, frontAvailablePop.get(adjacentId) - (int) maxAttack);
                        eventsToExecute.offer(planetOperations.transferPeople(attackingPlanet, planet, (int) maxAttack));
                    }
                }
            }
        }
    }

    @Override
    public String getName ( )
    {
        return "AI3";
    }

    @Override
    public boolean compete ( )
    {
        return false;
    }

    private int getMaxGrowth ( IVisiblePlanet planet )
    {
        // Integer division: habitability below 100 gives a factor of 1, and 100 to 199 gives 2.
        int g = 1 + planet.getHabitability() / 100;
        // For example, size 101 and habitability 150 give (101 - 1) * 2 = 200.
        return (int) (planet.getSize() - 1) * g;
    }

    /**
     * Population after edgeLength steps of multiplying by the growth factor, capped at size. With
     * length 0 this is the current population.
     */
    private int getProjectedGrowth(IVisiblePlanet planet, int edgeLength)
    {
        long projectedPop = planet.getTotalPopulation();
        int g = 1 + planet.getHabitability() / 100;
        for (int i = 0; i < edgeLength; i++)
        {
            // A factor of 1 leaves the population unchanged at every step.
            projectedPop = g * projectedPop;
        }
        return (int) (Math.min(projectedPop, planet.getSize()));
    }

    /**
     * Sums what each adjacent front planet can spare above a tenth of its size and requires more
     * than 110% of the target's population. For example, spares of 80 and 50 against 100 people
     * give 130 > 110, which is true.
     */
    private boolean canConquer ( IVisiblePlanet targetPlanet, Map< Integer, IVisiblePlanet > frontPlanets, Map< Integer, Integer > frontAvailablePop, double minRemainingPop )
    {
        boolean conquer = false;
        List< Integer > adjacentPlanets = new ArrayList<>();
        targetPlanet.getEdges().forEach(edge ->
        {
            if ( frontPlanets.containsKey(edge.getDestinationPlanetId()) )
                adjacentPlanets.add(edge.getDestinationPlanetId());
        });


        int maxPossibleTotal = 0;
        for (int adjacentId : adjacentPlanets) {
            IVisiblePlanet attackingPlanet = frontPlanets.get(adjacentId);

            double sizeBound = (minRemainingPop * attackingPlanet.getSize());
            double currentMaxAttack = frontAvailablePop.get(adjacentId) - sizeBound;
            if ((int) currentMaxAttack > 0) {
                // The double is added, and the compound assignment narrows the sum back to int.
                maxPossibleTotal += currentMaxAttack;
            }
        }
        if (maxPossibleTotal > 1.1 *( targetPlanet.getTotalPopulation())) {
            conquer = true;
        }

        return conquer;
    }

    /**
     * Returns the first neighbour that is a front planet. Otherwise it returns the neighbour with
     * the most edges, keeping the first on ties, or -1 when the planet has no edges.
     */
    private int getKindaBestMove ( IVisiblePlanet planet, Map< Integer, IVisiblePlanet > frontPlanets, Map< Integer, IVisiblePlanet > conqueredPlanets, Map< Integer, IVisiblePlanet > unconqueredPlanets )
    {
        int highestDegree = -1;
        int highestDegreePlanet = -1;
        for ( IEdge edge : planet.getEdges() )
        {
            int destId = edge.getDestinationPlanetId();
            if ( frontPlanets.containsKey(destId) )
            {
                return destId;
            }
            if (conqueredPlanets.containsKey(destId))
            {
                int degree = conqueredPlanets.get(destId).getEdges().size();
                if (degree > highestDegree)
                {
                    highestDegree = degree;
                    highestDegreePlanet = conqueredPlanets.get(destId).getId();
                }
            }
            else
            {
                int degree = unconqueredPlanets.get(destId).getEdges().size();
                if (degree > highestDegree)
                {
                    highestDegree = degree;
                    highestDegreePlanet = unconqueredPlanets.get(destId).getId();
                }
            }
        }
        return highestDegreePlanet;
    }

    /**
     * Runs Dijkstra over owned planets from the source, weighted by edge length. It then walks
     * prev back from the highest-ranked front planet and returns the first hop out of the source.
     */
    private int getBestMove ( Map< Integer, IVisiblePlanet > conqueredPlanets, Map< Integer, IVisiblePlanet > frontPlanets, Map< Float, Integer > frontRanks, int sourcePlanetID )
    {
        // Dijkstra's algorithm
        HashMap< Integer, IVisiblePlanet > q = new HashMap<>();
        HashMap< Integer, Double > dist = new HashMap<>();
        HashMap< Integer, Integer > prev = new HashMap<>();

        conqueredPlanets.forEach(( id, planet ) ->
        {
            dist.put(id, Double.POSITIVE_INFINITY);
            prev.put(id, -1);
            q.put(id, planet);
        });

        // Distance from the source to itself
        dist.put(sourcePlanetID, 0.0);

        while ( !q.isEmpty() )
        {
            int u = -1;
            double min_dist = Double.POSITIVE_INFINITY;
            for ( Map.Entry< Integer, IVisiblePlanet > entry : q.entrySet() )
            {
                int id = entry.getKey();
                // The <= lets a planet at infinite distance be picked, so u is never -1 while q is
                // non-empty.
                if ( dist.get(id) <= min_dist )
                {
                    min_dist = dist.get(id);
                    u = id;
                }
            }

            q.remove(u);

            for ( IEdge edge : conqueredPlanets.get(u).getEdges() )
            {
                double alt = dist.get(u) + edge.getLength();
                int v = edge.getDestinationPlanetId();
                // Only planets still in q are relaxed; non-owned planets were never added to it.
                if ( q.containsKey(v) && alt < dist.get(v) )
                {
                    dist.put(v, alt);
                    prev.put(v, u);
                }
            }
        }

        // Traverse through shortest paths
        int targetId = -1;
        for ( Map.Entry< Float, Integer > rank : frontRanks.entrySet() )
        {
            int id = rank.getValue();
            // The first entry in descending rank order that is a front planet.
            if ( targetId == -1 && frontPlanets.keySet().contains(id) )
                targetId = id;
        }

        System.out.println("Target ID: " + targetId);
        dist.forEach(( id, d ) -> System.out.print(id + ": " + d + ", "));

        System.out.println("");
        boolean cond = true;
        int closestPlanetId = -1;
        int currentPathId = targetId;
        while ( cond )
        {
            System.out.println("Current path ID: " + currentPathId + ", Source ID: " + sourcePlanetID);
            // Stops at the node whose predecessor is the source, which is the first hop on the
            // path.
            if ( prev.get(currentPathId) == sourcePlanetID )
            {
                closestPlanetId = currentPathId;
                cond = false;
            }
            currentPathId = prev.get(currentPathId);
        }
        return closestPlanetId;
    }

}
