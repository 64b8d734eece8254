/*
 * Either plays one game between two named strategies on a map file or runs a tournament on that
 * map, printing each game's result line. Each name lookup builds the strategies afresh from a
 * fixed list, and each game reloads the map, so no two games share planets. Bad arguments, unknown
 * names and unreadable or malformed maps are raised as IllegalArgumentException, which main prints
 * before exiting with status 1.
 */
package privovo.core;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import privovo.publicapi.IStrategy;
import privovo.strategies.AI1Strategy;
import privovo.strategies.AI2Strategy;
import privovo.strategies.AI3Strategy;
import privovo.strategies.AI4Strategy;
import privovo.strategies.AI5Strategy;

/*
 * The start: MAP NAME NAME plays one game, MAP alone the tournament.
 */
public class Main {
    public static void main(String[] args) {
        try {
            run(args, System.out);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    static void run(String[] args, PrintStream out) {
        if (args.length == 3) {
            out.println(new Game(loadMap(args[0]), strategy(args[1]), strategy(args[2])).play());
        } else if (args.length == 1) {
            tournament(args[0], out);
        } else {
            throw new IllegalArgumentException("Usage: MAP [NAME NAME]");
        }
    }

    /* Each strategy that competes plays every other strategy once, as P1 */
    static void tournament(String map, PrintStream out) {
        // Only competing strategies get a tally, and the LinkedHashMap keeps list order for the
        // final printout.
        Map<String, Integer> wins = new LinkedHashMap<>();
        for (IStrategy strategy : strategies()) {
            if (strategy.compete()) {
                wins.put(strategy.getName(), 0);
            }
        }
        for (String name : wins.keySet()) {
            // Opponents include strategies that do not compete, and two competitors meet twice,
            // each taking the P1 role once.
            for (IStrategy opponent : strategies()) {
                if (opponent.getName().equals(name)) {
                    continue;
                }
                // A fresh map and fresh strategy instances for each game, because play changes
                // planets and shuttles.
                Game game = new Game(loadMap(map), strategy(name), opponent);
                out.println(game.play());
                IStrategy winner = game.winner();
                if (winner != null) {
                    // computeIfPresent ignores wins by opponents that have no tally.
                    wins.computeIfPresent(winner.getName(), (winnerName, count) -> count + 1);
                }
            }
        }
        wins.forEach((name, count) -> out.println(name + ": " + count + " wins"));
    }

    static List<IStrategy> strategies() {
        // Builds new instances on each call.
        return List.of(new AI1Strategy(), new AI2Strategy(), new AI3Strategy(), new AI4Strategy(), new AI5Strategy());
    }

    static IStrategy strategy(String name) {
        List<String> names = new ArrayList<>();
        for (IStrategy strategy : strategies()) {
            // The first strategy with the name is returned; the names gathered so far feed the
            // error message.
            if (strategy.getName().equals(name)) {
                return strategy;
            }
            names.add(strategy.getName());
        }
        throw new IllegalArgumentException("Unknown strategy " + name + "; known: " + String.join(", ", names));
    }

    /*
     * One item a line: planet ID HABITABILITY SIZE, edge ID ID LENGTH, home P1_ID P2_ID PEOPLE.
     */
    static List<Planet> loadMap(String map) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Path.of(map));
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read map " + map + ": " + e);
        }
        Map<Integer, Planet> planets = new LinkedHashMap<>();
        for (int i = 0; i < lines.size(); i++) {
            // Trimming first means a blank line splits into one empty word, which is skipped.
            String[] words = lines.get(i).trim().split("\\s+");
            try {
                if (words.length == 1 && words[0].isEmpty()) {
                    continue;
                }
                // Every other line must have a keyword and three numbers; a bad number throws
                // NumberFormatException, which extends IllegalArgumentException and is caught
                // below.
                if (words.length != 4) {
                    throw new IllegalArgumentException();
                }
                int first = Integer.parseInt(words[1]);
                int second = Integer.parseInt(words[2]);
                long third = Long.parseLong(words[3]);
                // A repeated planet id, or an edge or home naming a planet not yet declared, falls
                // through to the error, so planets must come before the lines that use them.
                if (words[0].equals("planet") && !planets.containsKey(first)) {
                    planets.put(first, new Planet(first, second, third));
                } else if (words[0].equals("edge") && planets.containsKey(first) && planets.containsKey(second)) {
                    planets.get(first).connect(planets.get(second), (int) third);
                } else if (words[0].equals("home") && planets.containsKey(first) && planets.containsKey(second)) {
                    Planet p1Home = planets.get(first);
                    Planet p2Home = planets.get(second);
                    // A second home line marks more homeworlds and overwrites the starting people
                    // on the planets it names.
                    p1Home.homeworld = p2Home.homeworld = true;
                    p1Home.people[0] = third;
                    p2Home.people[1] = third;
                } else {
                    throw new IllegalArgumentException();
                }
            } catch (IllegalArgumentException e) {
                // Reported with the 1-based line number and the raw line.
                throw new IllegalArgumentException("Bad line " + (i + 1) + " in map " + map + ": " + lines.get(i));
            }
        }
        return new ArrayList<>(planets.values());
    }
}
