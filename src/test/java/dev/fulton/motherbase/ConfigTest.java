/*
 * Checks loading of config/fulton.json. A user file written before start is merged over defaults
 * and written back with unknown keys kept. A deleted file is recreated with defaults. Malformed
 * files fall back to defaults and are left untouched. The second test checks that the recipe
 * datapack built from the config is installed and selected, and that a separate JVM started with
 * the autotest flag installs no pack.
 */
package dev.fulton.motherbase;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.List;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class ConfigTest {
    @TempDir static Path dir;
    static Launcher game;
    static Path file;

    @BeforeAll static void start() throws Exception {
        // The file must exist under the game dir's config folder before Launcher.start, because
        // the first load reads it there.
        file = Files.createDirectories(dir.resolve("config")).resolve("fulton.json");
        // Only maxPresent, the device recipe count and an extra key, note, are set, so every other
        // value must come from defaults.
        Files.writeString(file, "{\"motherBase\":{\"maxPresent\":50},\"recipes\":{\"fultonDevice\":{\"count\":3}},\"note\":\"mine\"}");
        game = Launcher.start("fabric", false, dir);
    }

    @Test void userFileIsMergedOverDefaultsAndMalformedOnesAreLeftAlone() throws Exception {
        FultonConfig config = FultonConfig.get();
        // 50 comes from the file; 40 and 256 are the defaults for the two keys the file leaves
        // out.
        assertEquals(List.of(50, 40, 256), List.of(config.motherBase.maxPresent, config.motherBase.activityIntervalTicks,
                config.durability), "merged over defaults");
        String written = Files.readString(file);
        // The written-back file keeps the user's value and the unknown note key, and it gains
        // default keys such as durability.
        for (String part : List.of("\"maxPresent\": 50", "\"durability\": 256", "\"note\": \"mine\""))
            assertTrue(written.contains(part), "written back: " + part);
        Files.delete(file);
        FultonConfig.load();
        // With no file present, load writes the defaults, so maxPresent reads back as its default
        // of 100.
        assertTrue(Files.readString(file).contains("\"maxPresent\": 100"), "defaults written");

        PrintStream err = System.err;
        // The first file is cut off mid-value and the second has a string durability. The second
        // also sets maxPresent to 7, and defaults for both keys show that the whole file is
        // dropped, not just the bad field.
        for (String bad : List.of("{\"durability\": ", "{\"durability\": \"x\", \"motherBase\":{\"maxPresent\":7}}")) {
            Files.writeString(file, bad);
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            // load reports to stderr, so stderr is captured, and the finally block restores it
            // even if load throws.
            System.setErr(new PrintStream(log, true));
            try {
                FultonConfig.load();
            } finally {
                System.setErr(err);
            }
            config = FultonConfig.get();
            // After a failed load, get() returns defaults: 256 durability and 100 maxPresent.
            assertEquals(List.of(256, 100), List.of(config.durability, config.motherBase.maxPresent), "defaults for " + bad);
            assertTrue(log.toString().contains("Could not read config/fulton.json, using defaults"), "error line");
            assertEquals(bad, Files.readString(file), "malformed file left as it was");
        }
    }

    @Test void recipePackIsInstalledAtStartButNotUnderTheAutotest() throws Exception {
        Path pack = dir.resolve("world/datapacks/fulton_config"), recipes = pack.resolve("data/fulton/recipe");
        assertTrue(Files.exists(pack.resolve("pack.mcmeta")), "pack.mcmeta");
        String device = Files.readString(recipes.resolve("fulton_device.json"));
        // The generated device recipe carries the count 3 from the config and its string
        // ingredient key.
        assertTrue(device.contains("\"count\":3") && device.contains("\"S\":\"minecraft:string\""), "from config: " + device);
        assertTrue(Files.readString(recipes.resolve("deploy_tablet.json")).contains("fulton:deploy_tablet"), "tablet");
        // A pack in the world's datapacks folder is listed in the repository with a file/ prefix.
        assertTrue(game.server.getPackRepository().getSelectedIds().contains("file/fulton_config"), "selected");
        for (String item : List.of("fulton_device", "deploy_tablet")) {
            // The recipes bundled on the classpath must still exist alongside the generated pack.
            var jar = ClassLoader.getSystemResourceAsStream("data/fulton/recipe/" + item + ".json");
            assertTrue(new String(jar.readAllBytes()).contains("fulton:" + item), "jar recipe " + item);
        }

        // The autotest, in its own JVM.
        Path other = Files.createDirectories(dir.resolve("autotest"));
        // Starts a child JVM with the same classpath and the agent path from the fulton.agent
        // property, in fabric mode without a client. It sets fulton.autotest and uses its own game
        // dir, so it shares no files with this test's world.
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + System.getProperty("fulton.agent") + "=fabric", "-Dfulton.autotest=true",
                "-Dfulton.gameDir=" + other, "-cp", System.getProperty("java.class.path"),
                "standin.Launcher", "fabric", "--no-client").redirectErrorStream(true).start();
        boolean ran = false;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream()))) {
            // Reads the child's merged output line by line and stops at the autotest start line or
            // at end of stream.
            for (String line = out.readLine(); line != null && !ran; line = out.readLine()) ran = line.contains("autotest forcing chunks");
        } finally {
            // The child is killed and waited for as soon as reading stops, so no JVM outlives the
            // test.
            child.destroyForcibly().waitFor();
        }
        assertTrue(ran, "autotest started");
        assertFalse(Files.exists(other.resolve("world/datapacks/fulton_config")), "no pack under the autotest");
    }
}
