/*
 * Tests of the game rules, each built on a few planets made by planet() or on the sample map. A
 * game is made from a planet list and two strategies, or null strategies where only advance,
 * carryOut or seenBy are called. Its state (planet people, shuttles, results) is then checked
 * after one turn, one advance or a whole play.
 */
package privovo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import privovo.publicapi.IPlanet;
import privovo.publicapi.IVisiblePlanet;
import privovo.publicapi.Owner;

class GameTest {
    /* The shuttles that P1 launches in the first turn on the sample map, from its homeworld 1 with 50 people */
    private static List<String> launchedByP1(String name) {
        // Each call loads the map anew, so no state is carried from one strategy's game to the
        // next.
        return launchedByP1(new Game(Main.loadMap("maps/sample.map"), Main.strategy(name), Main.strategy(name)));
    }

    /**
     * Plays a single turn and lists each P1 shuttle as people and destination id, in the order of
     * game.shuttles, so the expected lists below also fix the launch order.
     */
    private static List<String> launchedByP1(Game game) {
        game.playTurn();
        List<String> launched = new ArrayList<>();
        for (Shuttle shuttle : game.shuttles) {
            // Player indexes are 0 for P1 and 1 for P2, as in Planet.people.
            if (shuttle.player == 0) {
                launched.add(shuttle.people + " to " + shuttle.destination.id);
            }
        }
        return launched;
    }

    @Test
    void eachStrategyLaunchesItsFirstShuttles() {
        // AI1 sends 10 of 50 and AI2 37; AI3's three shuttles, 40 in all, send two to planet 2 in
        // one turn; AI4's 48 leave 2 at home.
        assertEquals(List.of("5 to 2", "5 to 3"), launchedByP1("AI1"));
        assertEquals(List.of("25 to 2", "12 to 3"), launchedByP1("AI2"));
        assertEquals(List.of("1 to 2", "1 to 3", "38 to 2"), launchedByP1("AI3"));
        assertEquals(List.of("24 to 2", "24 to 3"), launchedByP1("AI4"));
        // Only AI5's first two shuttles are fixed; any further ones are left unchecked.
        assertEquals(List.of("1 to 2", "1 to 3"), launchedByP1("AI5").subList(0, 2));
    }

    @Test
    void attacksOnEnemyNeighboursKeepPeopleAtHome() {
        // AI3 attacks the weaker neighbour; AI4 attacks it too, and not the stronger one with all it has left;
        // AI1 attacks one of them only, and keeps a person
        for (String[] expected : List.of(new String[] {"AI3", "101", "64 to 2"}, new String[] {"AI4", "101", "34 to 2"},
                new String[] {"AI1", "2", "1 to 2"})) {
            // The border planet holds P1's people from the table row, well under its size 1000,
            // while both neighbours are P2's, with 30 and 60 people at the same distance 2.
            Planet border = planet(1, 0, 1000, Long.parseLong(expected[1]), 0);
            Planet weak = planet(2, 0, 100, 0, 30);
            Planet strong = planet(3, 0, 100, 0, 60);
            border.connect(weak, 2);
            border.connect(strong, 2);
            // Each row expects a single shuttle: AI3 sends 64 of 101 and AI4 34 of 101 to the
            // 30-strong planet 2, leaving 37 and 67 at home, and AI1 sends 1 of its 2.
            assertEquals(List.of(expected[2]), launchedByP1(new Game(List.of(border, weak, strong),
                    Main.strategy(expected[0]), Main.strategy("AI1"))));
        }
    }

    /**
     * Builds a planet with no edges and sets P1's and P2's people directly, without loading a map.
     */
    private static Planet planet(int id, int habitability, long size, long p1, long p2) {
        Planet planet = new Planet(id, habitability, size);
        planet.people[0] = p1;
        planet.people[1] = p2;
        return planet;
    }

    @Test
    void growthAndOvercrowding() {
        // All three have habitability 10 and size 100: 15 people grow to 17, 95 reach 100, the
        // size, and 130 above the size drop to 127.
        Planet small = planet(1, 10, 100, 15, 0);
        Planet nearlyFull = planet(2, 10, 100, 0, 95);
        Planet crowded = planet(3, 10, 100, 130, 0);
        // Null strategies suffice since advance is called alone, without playTurn.
        new Game(List.of(small, nearlyFull, crowded), null, null).advance();
        assertEquals(17, small.people[0]);
        assertEquals(100, nearlyFull.people[1]);
        assertEquals(127, crowded.people[0]);
    }

    @Test
    void transfersThatCantBeCarriedOutAreSkipped() {
        Planet source = planet(1, 0, 100, 10, 0);
        Planet neighbour = planet(2, 0, 100, 0, 0);
        Planet farAway = planet(3, 0, 100, 0, 0);
        source.connect(neighbour, 2);
        Game game = new Game(List.of(source, neighbour, farAway), null, null);
        // Four requests that must leave game.shuttles empty: no edge to farAway, 11 of only 10
        // people, zero people, and player 1 sending from a planet where it has none.
        game.carryOut(0, game.transferPeople(source, farAway, 5));
        game.carryOut(0, game.transferPeople(source, neighbour, 11));
        game.carryOut(0, game.transferPeople(source, neighbour, 0));
        game.carryOut(1, game.transferPeople(source, neighbour, 5));
        assertTrue(game.shuttles.isEmpty());
        // A valid request takes the 4 people off the source at once, 10 - 4 = 6, and the shuttle
        // needs 2 turns, the edge length.
        game.carryOut(0, game.transferPeople(source, neighbour, 4));
        assertEquals(6, source.people[0]);
        assertEquals(2, game.shuttles.get(0).turnsToArrival);
    }

    @Test
    void landingOnOwnEmptyAndEnemyPlanets() {
        Planet own = planet(1, 0, 100, 10, 0);
        Planet empty = planet(2, 0, 100, 0, 0);
        Planet conquered = planet(3, 0, 100, 0, 10);
        Planet defended = planet(4, 0, 100, 0, 10);
        Planet tie = planet(5, 0, 100, 0, 10);
        Game game = new Game(List.of(own, empty, conquered, defended, tie), null, null);
        // Shuttles due in 1 turn land in this advance: 10 + 5 own people make 15, 15 landing on 10
        // enemies leave 5 for P1, 5 on 10 leave 5 for P2, and 10 on 10 leave the planet empty; the
        // last shuttle, due in 2, stays in flight with 1 turn left.
        game.shuttles.addAll(List.of(new Shuttle(0, own, 5, 1), new Shuttle(0, empty, 5, 1),
                new Shuttle(0, conquered, 15, 1), new Shuttle(0, defended, 5, 1), new Shuttle(0, tie, 10, 1),
                new Shuttle(0, empty, 7, 2)));
        game.advance();
        assertEquals(15, own.people[0]);
        assertEquals(5, empty.people[0]);
        assertEquals(List.of(5L, 0L), List.of(conquered.people[0], conquered.people[1]));
        assertEquals(List.of(0L, 5L), List.of(defended.people[0], defended.people[1]));
        assertEquals(List.of(0L, 0L), List.of(tie.people[0], tie.people[1]));
        assertEquals(1, game.shuttles.size());
        assertEquals(1, game.shuttles.get(0).turnsToArrival);
    }

    @Test
    void eachPlayerSeesItsPlanetsAndTheirNeighbours() {
        // A chain 1-2-3-4 where P1 holds planet 2 and P2 planet 3, so the two homes border each
        // other and each end borders one home only.
        Planet p1Only = planet(1, 0, 100, 0, 0);
        Planet p1Home = planet(2, 0, 100, 10, 0);
        Planet p2Home = planet(3, 0, 100, 0, 20);
        Planet p2Only = planet(4, 0, 100, 0, 0);
        p1Only.connect(p1Home, 1);
        p1Home.connect(p2Home, 1);
        p2Home.connect(p2Only, 1);
        Game game = new Game(List.of(p1Only, p1Home, p2Home, p2Only), null, null);
        // A P1 shuttle of 7 in flight to P2's home shows in both players' views.
        game.shuttles.add(new Shuttle(0, p2Home, 7, 2));

        // seenBy keeps the order of the game's planet list; planet 4, two steps from P1's home,
        // comes back as a plain IPlanet, not an IVisiblePlanet.
        List<IPlanet> seenByP1 = game.seenBy(0);
        assertEquals(4, seenByP1.size());
        assertFalse(seenByP1.get(3) instanceof IVisiblePlanet);
        assertEquals(Owner.NEUTRAL, ((IVisiblePlanet) seenByP1.get(0)).getOwner());
        assertEquals(Owner.SELF, ((IVisiblePlanet) seenByP1.get(1)).getOwner());
        IVisiblePlanet enemy = (IVisiblePlanet) seenByP1.get(2);
        assertEquals(Owner.OPPONENT, enemy.getOwner());
        // The total counts only people on the planet, 0 + 20 = 20, not the 7 in the incoming
        // shuttle.
        assertEquals(List.of(0L, 20L, 20L), List.of(enemy.getP1Population(), enemy.getP2Population(), enemy.getTotalPopulation()));
        assertEquals(Owner.SELF, enemy.getIncomingShuttles().get(0).getOwner());
        assertEquals(7, enemy.getIncomingShuttles().get(0).getNumberPeople());

        List<IPlanet> seenByP2 = game.seenBy(1);
        // For P2, planet 1 is two steps from its home and hidden, and owners are relative to the
        // viewer, so P1's shuttle is OPPONENT here.
        assertFalse(seenByP2.get(0) instanceof IVisiblePlanet);
        IVisiblePlanet home = (IVisiblePlanet) seenByP2.get(2);
        assertEquals(Owner.SELF, home.getOwner());
        assertEquals(Owner.OPPONENT, home.getIncomingShuttles().get(0).getOwner());
    }

    @Test
    void aGameEndsWithAWinOrADraw() {
        Planet p1Home = planet(1, 10, 100, 10, 0);
        Planet p2Home = planet(2, 10, 100, 0, 10);
        // Equal homes grow alike, so at the 500-turn limit both hold 100 people, the size, and the
        // game is drawn.
        assertEquals("Draw after 500 turns: P1 AI1 1 planets 100 people, P2 AI2 1 planets 100 people",
                new Game(List.of(p1Home, p2Home), Main.strategy("AI1"), Main.strategy("AI2")).play());

        Planet larger = planet(3, 10, 150, 10, 0);
        // Only the size differs, 150 against 100, and that is enough for P1 to win at the limit.
        assertTrue(new Game(List.of(larger, planet(4, 10, 100, 0, 10)), Main.strategy("AI1"), Main.strategy("AI2"))
                .play().startsWith("AI1 wins after 500 turns"));

        // P2's last people are in a shuttle, and lose when it lands on P1's planet
        Planet attacked = planet(5, 0, 100, 10, 0);
        Game game = new Game(List.of(attacked), Main.strategy("AI1"), Main.strategy("AI2"));
        game.shuttles.add(new Shuttle(1, attacked, 3, 2));
        // P2 has no planet, only a shuttle of 3 due in 2 turns; after one turn people(1) still
        // counts those 3, so the game goes on.
        game.playTurn();
        assertEquals(3, game.people(1));
        // play counts the turn already played: the shuttle lands in turn 2, 10 - 3 leaves 7, and
        // P2 is left with nothing.
        assertEquals("AI1 wins after 2 turns: P1 AI1 1 planets 7 people, P2 AI2 0 planets 0 people", game.play());
    }
}
