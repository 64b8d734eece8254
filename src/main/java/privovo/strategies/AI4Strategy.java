/*
 * Chooses one player's moves each turn in four ordered phases over a per-turn snapshot of the
 * visible map. First it claims neutral neighbors. Then planets with no opponent neighbor forward
 * their surplus one hop toward the nearest opponent planet, frontier planets attack opponent
 * neighbors they can outnumber on arrival, and interior planets pour their people into neighbors
 * at the frontier. Each phase spends from a population budget shared through Helper, so earlier
 * phases take priority and later ones see only what is left. Shortest-path results are cached by
 * planet id in HelperPersistent, which outlives each per-turn Helper, so each source or
 * source-target pair is searched at most once for the strategy's lifetime.
 */
package privovo.strategies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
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

/**
 * Strategy:
 * - Take unoccupied neighbors (closer / higher degree ones first)
 * - Internal planets (i.e., ones with no neighbors who are opponents) send their
 *   surplus one step toward the closest opponent planet
 * - External planets attack neighboring opponent planets they can overpower
 * - Planets without hostile neighbors move their people to neighbors that border opponents
 */
public class AI4Strategy implements IStrategy {
	/**
	 * Kept across turns, unlike Helper; its caches are never cleared, so they rely on edges and
	 * lengths staying the same for the lifetime of this instance.
	 */
	private HelperPersistent persistent  = new HelperPersistent();

	@Override public void takeTurn(List<IPlanet> planets, IPlanetOperations planetOperations,
			Queue<IEvent> eventsToExecute) {
		// A fresh Helper each turn takes a new population snapshot; only the path caches carry
		// over.
		Helper helper = new Helper(planets, persistent);
		
		// Order matters: each phase subtracts what it sends from the shared budget, so claiming
		// neutrals is funded first and supportBorderPlanets moves only what the other phases left.
		takeUnoccupiedNeighbors(helper, planetOperations, eventsToExecute);
		pipelineInternalPlanets(helper, planetOperations, eventsToExecute);
		attackNeighboringPlanets(helper, planetOperations, eventsToExecute);
		supportBorderPlanets(helper, planetOperations, eventsToExecute);
	}
	

	private void takeUnoccupiedNeighbors(final Helper helper, IPlanetOperations planetOperations,
			Queue<IEvent> eventsToExecute) {
		for (IVisiblePlanet ownedPlanet : helper.getOwnedPlanets()) {
			List<IEdge> targets = new LinkedList<>();
			for (IEdge edge : ownedPlanet.getEdges()) {
				// The cast requires every neighbor of an owned planet to be visible.
				IVisiblePlanet neighbor = (IVisiblePlanet) helper.lookupPlanet(edge.getDestinationPlanetId());
				if (neighbor.getOwner() != Owner.NEUTRAL) continue;
				
				// Skip neighbors that already have a friendly shuttle incoming
				boolean incomingFriendlyShuttle = false;
				for (IShuttle shuttle : neighbor.getIncomingShuttles()) {
					if (shuttle.getOwner() ==  Owner.SELF) incomingFriendlyShuttle = true;
				}
				if (incomingFriendlyShuttle) continue;
				
				targets.add(edge);
			}
			// Shorter edges come first; ties go to the neighbor with more edges, then to the one
			// with higher habitability.
			targets.sort(new Comparator<IEdge>() {
				@Override public int compare(IEdge e1, IEdge e2) {
					IPlanet o1 = helper.lookupPlanet(e1.getDestinationPlanetId());
					IPlanet o2 = helper.lookupPlanet(e2.getDestinationPlanetId());
					
					int distanceComp = Integer.compare(e1.getLength(), e2.getLength());
					if (distanceComp != 0) return distanceComp;
					
					int degreeComp = -1 * Integer.compare(o1.getEdges().size(), o2.getEdges().size());
					if (degreeComp != 0) return degreeComp;
					
					int habitabilityComp = -1 * Integer.compare(((IVisiblePlanet) o1).getHabitability(), ((IVisiblePlanet) o2).getHabitability());
					if (habitabilityComp != 0) return habitabilityComp;
					
					return 0;
				}
			});
			if (targets.size() != 0) {
				// Splits all but one person evenly, at least one each. Example: 10 people and 3
				// targets give 9 / 3 = 3, sent three times, leaving 1. With 2 people and 3 targets
				// the share is max(1, 0) = 1, so only the first target is served before the loop
				// stops at 1.
				long peoplePerPlanet = Math.max(1, (helper.getRemainingPopulation(ownedPlanet) - 1) / targets.size());
				// Requiring more than peoplePerPlanet keeps at least one person on the planet
				// after each send.
				while ((helper.getRemainingPopulation(ownedPlanet) > peoplePerPlanet) && (targets.size() > 0)) {
					IEdge target = targets.remove(0);
					eventsToExecute.add(planetOperations.transferPeople(ownedPlanet, helper.lookupPlanet(target.getDestinationPlanetId()), peoplePerPlanet));
					helper.subtractPopulation(ownedPlanet, peoplePerPlanet);
				}
			}
		}
	}
	
	private void pipelineInternalPlanets(Helper helper,
			IPlanetOperations planetOperations, Queue<IEvent> eventsToExecute) {
		for (IVisiblePlanet internalPlanet : helper.getInternalPlanets()) {
			// Skim off whatever population would reach the planet's size within 2 turns
			// and send it one step toward the closest opponent planet
			int popToSend = 0;
			// Growth is capped at the planet size, so reaching the size within two turns means the
			// extra growth would be lost. Example: size 100, habitability 50 (factor 1.5), 60
			// people. At 45 the projection is 68 then 100, so it keeps subtracting. At 44 it is 66
			// then 99, so the loop stops with popToSend 16.
			while (helper.getOrganicPopulationInTurns(internalPlanet, 2) >= internalPlanet.getSize()) {
				helper.subtractPopulation(internalPlanet, 1);
				popToSend++;
			}
			if (popToSend > 0) {
				// Holds every planet reachable from this one, except itself, with its
				// shortest-path length.
				Map<IPlanet, Integer> distancesFrom = helper.getDistancesFrom(internalPlanet);
				List<Map.Entry<IPlanet, Integer>> distancesFromPairs = new ArrayList<>(distancesFrom.entrySet());
				List <Map.Entry<IPlanet, Integer>> hostilesByDistance = new ArrayList<>();
				for (Map.Entry<IPlanet, Integer> entry : distancesFromPairs) {
					if (entry.getKey() instanceof IVisiblePlanet && ((IVisiblePlanet) entry.getKey()).getOwner() == Owner.OPPONENT) {
						hostilesByDistance.add(entry);
					}
				}
				// The skimmed people stay deducted from the budget even when no opponent planet is
				// reachable, so later phases cannot spend them this turn.
				if (hostilesByDistance.isEmpty()) continue;
				hostilesByDistance.sort(new Comparator<Map.Entry<IPlanet, Integer>>() {
					@Override public int compare(Map.Entry<IPlanet, Integer> e1,
					                             Map.Entry<IPlanet, Integer> e2) {
						return Integer.compare(e1.getValue(), e2.getValue());
					}
				});
				IPlanet closestHostile = hostilesByDistance.get(0).getKey();
				if (closestHostile != null) {
					// Only the first hop is targeted, so the transfer goes to a neighbor rather
					// than to the opponent planet itself.
					IPlanet neighbor = helper.getNextPlanetOnPathTo(internalPlanet, closestHostile);
					eventsToExecute.add(planetOperations.transferPeople(internalPlanet, neighbor, popToSend));
				}
			}
		}
	}

	private void attackNeighboringPlanets(Helper helper,
			IPlanetOperations planetOperations, Queue<IEvent> eventsToExecute) {
		// External planets are the owned ones with at least one opponent neighbor.
		for (IVisiblePlanet externalPlanet : helper.getExternalPlanets()) {
			for (IEdge edge : externalPlanet.getEdges()) {
				IVisiblePlanet visibleNeighbor = (IVisiblePlanet) helper.lookupPlanet(edge.getDestinationPlanetId());
				if (visibleNeighbor.getOwner() == Owner.OPPONENT) {
					// Send 110% of the neighbor's projected population on arrival, plus one, if we have more than that
					long popToSend = ((long) (1.1 * helper.getShuttledPopulationInTurns(visibleNeighbor, edge.getLength()))) + 1;
					// The strict comparison keeps at least one person at home, and each later
					// opponent neighbor is checked against what earlier attacks left.
					if (popToSend < helper.getRemainingPopulation(externalPlanet)) {
						helper.subtractPopulation(externalPlanet, popToSend);
						eventsToExecute.add(planetOperations.transferPeople(externalPlanet, visibleNeighbor, popToSend));
					}
				}
			}
		}
	}

	private void supportBorderPlanets(Helper helper,
			IPlanetOperations planetOperations, Queue<IEvent> eventsToExecute) {
		for (IVisiblePlanet ownedPlanet : helper.getOwnedPlanets()) {
			List<IPlanet> neighbors = helper.getNeighbors(ownedPlanet);
			// Only planets with no opponent neighbor give here; frontier planets keep their people
			// for attacks.
			if (helper.hasHostileNeighbor(ownedPlanet)) continue;
			for (IPlanet neighbor : neighbors) {
				IVisiblePlanet visibleNeighbor = (IVisiblePlanet) neighbor;
				if (helper.hasHostileNeighbor(visibleNeighbor)) {
					long remainingPopulation = helper.getRemainingPopulation(ownedPlanet);
					// After the first qualifying neighbor takes all but one person, the budget is
					// 1, so only the first border neighbor in edge order is reinforced. Example: a
					// planet with 20 people moves 19 to that neighbor.
					if (remainingPopulation > 1) {
						long popToMove = remainingPopulation - 1;
						helper.subtractPopulation(ownedPlanet, popToMove);
						eventsToExecute.add(planetOperations.transferPeople(ownedPlanet, neighbor, popToMove));
					}
				}
			}
		}
    }

	/**
	 * Path caches keyed by planet id: the next hop for each ordered (from, to) pair, and a
	 * distance map for each source.
	 */
	private static class HelperPersistent {
		Map<PlanetIdPair, Integer> shortestPathNextStep = new HashMap<>();
		Map<Integer, Map<Integer, Integer>> distancesFrom = new HashMap<>();
	}
	/**
	 * Per-turn view of the planet list: lookup by id, the visible and owned planets, and a
	 * population budget that the phases spend through subtractPopulation.
	 */
	private static class Helper {
		private List<IVisiblePlanet> visiblePlanets = new ArrayList<>();
		private Map<Integer, IPlanet> planetLookup;
		private List<IVisiblePlanet> ownedPlanets = new ArrayList<>();
		private List<IVisiblePlanet> internalPlanets;
		private List<IVisiblePlanet> externalPlanets;
		/**
		 * Starts at each visible planet's total population. Only visible planets have entries, so
		 * getRemainingPopulation needs a visible planet.
		 */
		private Map<IVisiblePlanet, Long> populationLookup;
		private HelperPersistent persistent;

		public Helper(List<IPlanet> planets, HelperPersistent persistent) {
			planetLookup = new HashMap<>();
			populationLookup = new HashMap<>();
			for (IPlanet planet : planets) {
				planetLookup.put(planet.getId(), planet);

				if (planet instanceof IVisiblePlanet) {
					IVisiblePlanet visiblePlanet = (IVisiblePlanet) planet;
					visiblePlanets.add(visiblePlanet);
					populationLookup.put(visiblePlanet, visiblePlanet.getTotalPopulation());

					if (visiblePlanet.getOwner() == Owner.SELF) {
						ownedPlanets.add(visiblePlanet);
					}
				}
			}
			this.persistent = persistent;
		}

		public Collection<IVisiblePlanet> getOwnedPlanets() {
			return ownedPlanets;
		}

		public Collection<IVisiblePlanet> getVisiblePlanets() { return visiblePlanets; }
		
		public IPlanet lookupPlanet(int id) {
			return planetLookup.get(id);
		}

		public long getRemainingPopulation(IVisiblePlanet planet) {
			return populationLookup.get(planet);
		}
		
		public void subtractPopulation(IVisiblePlanet planet, long population) {
			populationLookup.put(planet, getRemainingPopulation(planet) - population);
		}

		/**
		 * Returns one entry per edge, in edge order; an id absent from the planet list yields
		 * null.
		 */
		public List<IPlanet> getNeighbors(IPlanet planet) {
			List<IPlanet> neighbors = new ArrayList<>();
			for (IEdge edge : planet.getEdges()) {
				neighbors.add(planetLookup.get(edge.getDestinationPlanetId()));
			}
			return neighbors;
		}
		
		/**
		 * Any visible opponent neighbor counts. For a planet this player does not own, incoming
		 * opponent shuttles also count, so a contested neutral neighbor is treated as a frontier.
		 */
		public boolean hasHostileNeighbor(IVisiblePlanet planet) {
			List<IPlanet> neighbors = getNeighbors(planet);
			for (IPlanet neighbor : neighbors) {
				if (neighbor instanceof IVisiblePlanet) {
					IVisiblePlanet visibleNeighbor = (IVisiblePlanet) neighbor;
					if (visibleNeighbor.getOwner() == Owner.OPPONENT) return true;		
				}
			}
			if (planet.getOwner() != Owner.SELF) {
				for (IShuttle shuttle : planet.getIncomingShuttles()) {
					if (shuttle.getOwner() == Owner.OPPONENT) return true;
				}
			}
			return false;
		}

		public List<IVisiblePlanet> getInternalPlanets() {
			// Computed once per Helper and then reused; the internal and external lists split the
			// owned planets between them.
			if (internalPlanets != null) return internalPlanets;
			internalPlanets = new ArrayList<>();
			for (IVisiblePlanet ownedPlanet : getOwnedPlanets()) {
				if (!hasHostileNeighbor(ownedPlanet)) internalPlanets.add(ownedPlanet);
			}
			return internalPlanets;
		}

		public List<IVisiblePlanet> getExternalPlanets() {
			if (externalPlanets != null) return externalPlanets;
			externalPlanets = new ArrayList<>();
			for (IVisiblePlanet ownedPlanet : getOwnedPlanets()) {
				if (hasHostileNeighbor(ownedPlanet)) externalPlanets.add(ownedPlanet);
			}
			return externalPlanets;
		}

		/**
		 * Compounds the remaining budget by 1 + habitability/100 per turn, rounding up and capping
		 * at size, and ignores shuttles.
		 */
		public long getOrganicPopulationInTurns(IVisiblePlanet planet, int turns) {
			long currentRemainingPop = getRemainingPopulation(planet);
			double populationScaleFactor = 1 + planet.getHabitability() / 100.;
			while (turns > 0) {
				currentRemainingPop = (long) Math.min(planet.getSize(), Math.ceil(currentRemainingPop * populationScaleFactor));
				turns--;
			}
			assert(currentRemainingPop >= getRemainingPopulation(planet));
			return currentRemainingPop;
		}

		/**
		 * Each turn applies growth as in getOrganicPopulationInTurns, then adds shuttles whose
		 * owner matches the planet's and that arrive that turn, then removes a tenth of any excess
		 * over size, rounded up. Example: at size 100 with 100 people, a 25-person shuttle gives
		 * 125, the excess 25 removes ceil(2.5) = 3, and 122 remain.
		 */
		public long getShuttledPopulationInTurns(IVisiblePlanet planet, int turns) {
			long currentRemainingPop = getRemainingPopulation(planet);
			double populationScaleFactor = 1 + planet.getHabitability() / 100.;
			for (int i = 0; i < turns; i++) {
				currentRemainingPop = (long) Math.min(planet.getSize(), Math.ceil(currentRemainingPop * populationScaleFactor));
				for (IShuttle shuttle : planet.getIncomingShuttles()) {
					if (shuttle.getTurnsToArrival() == (i + 1) && shuttle.getOwner() == planet.getOwner()) {
						currentRemainingPop += shuttle.getNumberPeople();
					}
				}
				if (currentRemainingPop > planet.getSize()) {
					long difference = currentRemainingPop - planet.getSize();
					long killedOff = (long) Math.ceil(difference * 0.1);
					currentRemainingPop -= killedOff;
				}
			}
			assert(currentRemainingPop >= getRemainingPopulation(planet));
			return currentRemainingPop;
		}

		public Map<IPlanet, Integer> getDistancesFrom(IPlanet from) {
			// Cached distances are stored by id and mapped back through lookupPlanet onto this
			// turn's planet objects.
			if (persistent.distancesFrom.containsKey(from.getId())) {
				Map<IPlanet, Integer> distances = new HashMap<>();
				for (Map.Entry<Integer, Integer> kv : persistent.distancesFrom.get(from.getId()).entrySet()) {
					distances.put(lookupPlanet(kv.getKey()), kv.getValue());
				}
				return distances;
			}

			// Implementation of Dijkstra's algorithm
			List<IPlanet> toVisit = new ArrayList<>();
			Set<IPlanet> visited = new HashSet<>();
			Map<IPlanet, Integer> distance = new HashMap<>();
			Map<IPlanet, IPlanet> previous = new HashMap<>();
			// The first pass collects every planet reachable from 'from' into visited, each with
			// infinite distance and no predecessor.
			toVisit.add(from);
			while (toVisit.size() > 0) {
				IPlanet next = toVisit.remove(0);
				distance.put(next, Integer.MAX_VALUE);
				previous.put(next, null);
				visited.add(next);
				for (IPlanet neighbor : getNeighbors(next)) {
					if (!visited.contains(neighbor)) toVisit.add(neighbor);
				}
			}

			distance.put(from, 0);
			toVisit.addAll(visited);

			while (toVisit.size() > 0) {
				int minDist = Integer.MAX_VALUE;
				IPlanet minPlanet = null;
				for (IPlanet planet : toVisit) {
					// Using '<=' against a start of MAX_VALUE means a planet is always chosen,
					// even when every remaining distance is still infinite.
					if (distance.get(planet) <= minDist) {
						minDist = distance.get(planet);
						minPlanet = planet;
					}
				}

				toVisit.remove(minPlanet);

				for (IEdge edge : minPlanet.getEdges()) {
					IPlanet neighbor = lookupPlanet(edge.getDestinationPlanetId());
					// Only planets not yet settled are relaxed.
					if (!toVisit.contains(neighbor)) continue;
					int alt = distance.get(minPlanet) + edge.getLength();
					if (alt < distance.get(neighbor)) {
						distance.put(neighbor, alt);
						previous.put(neighbor, minPlanet);
					}
				}
			}
			// The source itself is left out of the result.
			distance.remove(from);

			Map<Integer, Integer> distanceIdMap = new HashMap<>();
			for (Map.Entry<IPlanet, Integer> kv : distance.entrySet()) {
				distanceIdMap.put(kv.getKey().getId(), kv.getValue());
			}
			persistent.distancesFrom.put(from.getId(), distanceIdMap);

			return distance;
		}

		public IPlanet getNextPlanetOnPathTo(IPlanet from, IPlanet to) {
			// Runs the same search as getDistancesFrom, then walks predecessors back from 'to'.
			// 'to' must be reachable and different from 'from', or the walk never meets 'from'.
			PlanetIdPair fromTo = new PlanetIdPair(from.getId(), to.getId());
			if (persistent.shortestPathNextStep.containsKey(fromTo)) {
				return lookupPlanet(persistent.shortestPathNextStep.get(fromTo));
			}

			// Implementation of Dijkstra's algorithm
			List<IPlanet> toVisit = new ArrayList<>();
			Set<IPlanet> visited = new HashSet<>();
			Map<IPlanet, Integer> distance = new HashMap<>();
			Map<IPlanet, IPlanet> previous = new HashMap<>();
			toVisit.add(from);
			while (toVisit.size() > 0) {
				IPlanet next = toVisit.remove(0);
				distance.put(next, Integer.MAX_VALUE);
				previous.put(next, null);
				visited.add(next);
				for (IPlanet neighbor : getNeighbors(next)) {
					if (!visited.contains(neighbor)) toVisit.add(neighbor);
				}
			}

			distance.put(from, 0);
			toVisit.addAll(visited);

			while (toVisit.size() > 0) {
				int minDist = Integer.MAX_VALUE;
				IPlanet minPlanet = null;
				for (IPlanet planet : toVisit) {
					if (distance.get(planet) <= minDist) {
						minDist = distance.get(planet);
						minPlanet = planet;
					}
				}

				toVisit.remove(minPlanet);

				for (IEdge edge : minPlanet.getEdges()) {
					IPlanet neighbor = lookupPlanet(edge.getDestinationPlanetId());
					if (!toVisit.contains(neighbor)) continue;
					int alt = distance.get(minPlanet) + edge.getLength();
					if (alt < distance.get(neighbor)) {
						distance.put(neighbor, alt);
						previous.put(neighbor, minPlanet);
					}
				}
			}

			// Walk back along the path to find the first step after 'from'
			IPlanet goTo = to;
			// Example: for the shortest path A, B, C with from A and to C, previous[C] is B and
			// previous[B] is A, so B is returned.
			while (previous.get(goTo) != from) {
				goTo = previous.get(goTo);
			}

			persistent.shortestPathNextStep.put(fromTo, goTo.getId());

			return goTo;
		}
	}

	/**
	 * An ordered key: (1, 2) and (2, 1) are different cache entries.
	 */
	private static class PlanetIdPair {
		final int fromId;
		final int toId;

		public PlanetIdPair(int fromId, int toId) {
			this.fromId = fromId;
			this.toId = toId;
		}

		@Override public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			PlanetIdPair that = (PlanetIdPair) o;
			if (fromId != that.fromId) return false;
			return toId == that.toId;
		}

		@Override public int hashCode() {
			int result = fromId;
			result = 31 * result + toId;
			return result;
		}
	}

	@Override
	public String getName() {
		return "AI4";
	}

	@Override
	public boolean compete() {
		return false;
	}
}
