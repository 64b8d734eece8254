/*
 * Picks moves for one player each turn in three passes over a per-turn population budget. First it
 * sends one person to each neutral neighbor not already targeted by a friendly shuttle. Then
 * planets with no opponent neighbor send random reinforcements to frontier neighbors. Finally
 * every owned planet sends a random amount to a random visible planet. Each pass subtracts what it
 * sends, so later passes draw only on what earlier ones left, and the unseeded Random makes moves
 * differ between runs.
 */
package privovo.strategies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

import privovo.publicapi.IEdge;
import privovo.publicapi.IEvent;
import privovo.publicapi.IPlanet;
import privovo.publicapi.IPlanetOperations;
import privovo.publicapi.IShuttle;
import privovo.publicapi.IStrategy;
import privovo.publicapi.IVisiblePlanet;
import privovo.publicapi.Owner;

/**
 * Mostly random AI strategy.
 *  1. Sends 1 person to each neutral neighbor that has no friendly shuttle incoming
 *  2. Planets without a hostile neighbor send a random number of people to each neighbor that has one
 *  3. Sends a random number of people to a random planet
 */
public class AI5Strategy implements IStrategy {
	private Random random = new Random();
	/**
	 * The floor a giving planet keeps in the second pass: nextInt(remaining - 10) moves at most
	 * remaining - 11, leaving at least 11.
	 */
	private static final int MIN_POP_TO_SUPPORT_OTHERS = 10;

	@Override public void takeTurn(List<IPlanet> planets, IPlanetOperations planetOperations,
			Queue<IEvent> eventsToExecute) {
		Helper helper = new Helper(planets);
		for (IVisiblePlanet ownedPlanet : helper.getOwnedPlanets()) {
			for (IEdge edge : ownedPlanet.getEdges()) {
				IVisiblePlanet neighbor = (IVisiblePlanet) helper.lookupPlanet(edge.getDestinationPlanetId());
				if (neighbor.getOwner() != Owner.NEUTRAL) continue;
				
				// Skip neighbors that already have a friendly shuttle incoming
				boolean incomingFriendlyShuttle = false;
				for (IShuttle shuttle : neighbor.getIncomingShuttles()) {
					if (shuttle.getOwner() ==  Owner.SELF) incomingFriendlyShuttle = true;
				}
				if (!incomingFriendlyShuttle) {
					// Keeps at least one person. The budget is read again for each neighbor, so a
					// planet with few people serves only its first neutral neighbors.
					if (helper.getRemainingPopulation(ownedPlanet) > 1) {
						eventsToExecute.add(planetOperations.transferPeople(ownedPlanet, neighbor, 1));
						helper.subtractPopulation(ownedPlanet, 1);
					}
				}
			}
		}
		for (IVisiblePlanet ownedPlanet : helper.getOwnedPlanets()) {
			List<IPlanet> neighbors = helper.getNeighbors(ownedPlanet);
			// Frontier planets give nothing in this pass.
			if (helper.hasHostileNeighbor(ownedPlanet)) continue;
			for (IPlanet neighbor : neighbors) {
				IVisiblePlanet visibleNeighbor = (IVisiblePlanet) neighbor;
				if (helper.hasHostileNeighbor(visibleNeighbor)) {
					long remainingPopulation = helper.getRemainingPopulation(ownedPlanet);
					// The budget is read again for each neighbor, so several border neighbors can
					// each take a share while the planet stays above 10. Example: 25 people draw
					// nextInt(15), 0 to 14; with exactly 11 the bound is 1 and 0 people are sent.
					if (helper.getRemainingPopulation(ownedPlanet) > MIN_POP_TO_SUPPORT_OTHERS) {
						int popToMove = random.nextInt((int) remainingPopulation - MIN_POP_TO_SUPPORT_OTHERS);
						helper.subtractPopulation(ownedPlanet, popToMove);
						eventsToExecute.add(planetOperations.transferPeople(ownedPlanet, neighbor, popToMove));
					}
				}
			}
		}
		for (IVisiblePlanet ownedPlanet : helper.getOwnedPlanets()) {
			long remainingPopulation = helper.getRemainingPopulation(ownedPlanet);
			if (remainingPopulation > 1) {
				// nextInt(remaining) yields 0 to remaining - 1, so at least one person stays.
				int popToMove = random.nextInt((int) remainingPopulation);
				helper.subtractPopulation(ownedPlanet, popToMove);
				// Any visible planet can be chosen, including the sender itself or a planet that
				// is not a neighbor.
				IPlanet destination = (IPlanet) helper.getVisiblePlanets().toArray()[random.nextInt(helper.getVisiblePlanets().size())];
				eventsToExecute.add(planetOperations.transferPeople(ownedPlanet, destination, popToMove));
			}
		}
	}

	/**
	 * The same per-turn snapshot and population budget as AI4Strategy's Helper, without the
	 * internal/external lists or path caches.
	 */
	private static class Helper {
		private List<IVisiblePlanet> visiblePlanets = new ArrayList<>();
		private Map<Integer, IPlanet> planetLookup;
		private List<IVisiblePlanet> ownedPlanets = new ArrayList<>();
		private Map<IVisiblePlanet, Long> populationLookup;

		public Helper(List<IPlanet> planets) {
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

		public List<IPlanet> getNeighbors(IPlanet planet) {
			List<IPlanet> neighbors = new ArrayList<>();
			for (IEdge edge : planet.getEdges()) {
				neighbors.add(planetLookup.get(edge.getDestinationPlanetId()));
			}
			return neighbors;
		}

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
	}

	@Override
	public String getName() {
		return "AI5";
	}

	@Override
	public boolean compete() {
		return true;
	}
}
