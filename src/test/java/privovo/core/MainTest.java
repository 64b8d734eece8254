/*
 * Tests of the command line through Main.run, whose printed output is caught in memory: a single
 * game between two named strategies, a tournament when only a map is given, and the messages for
 * an unknown strategy or a bad map line.
 */
package privovo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    private static String run(String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Main.run(args, new PrintStream(out, true));
        return out.toString();
    }

    @Test
    void playsAGameOnTheSampleMap() {
        String result = run("maps/sample.map", "AI4", "AI1");
        assertTrue(result.matches("(AI4 wins|AI1 wins|Draw) after \\d+ turns: "
                + "P1 AI4 \\d+ planets \\d+ people, P2 AI1 \\d+ planets \\d+ people\\R"), result);
    }

    @Test
    void theTournamentPlaysEachCompetitorAgainstEveryOtherStrategy() {
        // With only a map, AI5 plays as P1 against AI1 to AI4 in turn, one result line each,
        // followed by a line with its win count, 0 to 4.
        String[] lines = run("maps/sample.map").split("\\R");
        assertEquals(5, lines.length);
        for (int i = 0; i < 4; i++) {
            assertTrue(lines[i].contains("P1 AI5 ") && lines[i].contains(", P2 AI" + (i + 1) + " "), lines[i]);
        }
        assertTrue(lines[4].matches("AI5: [0-4] wins"), lines[4]);
    }

    @Test
    void unknownNamesAndBadMapLinesAreRefused(@TempDir Path dir) throws Exception {
        assertEquals("Unknown strategy AI9; known: AI1, AI2, AI3, AI4, AI5",
                assertThrows(IllegalArgumentException.class, () -> run("maps/sample.map", "AI1", "AI9")).getMessage());
        Path map = dir.resolve("bad.map");
        Files.writeString(map, "planet 1 10 100\n\nedge 1 2 3\n");
        assertEquals("Bad line 3 in map " + map + ": edge 1 2 3",
                assertThrows(IllegalArgumentException.class, () -> run(map.toString(), "AI1", "AI2")).getMessage());
    }
}
