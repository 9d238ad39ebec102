package dev.fulton.motherbase;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * W8: the mod's own autotest, started as a user starts it (a separate JVM per loader), passes on Fabric and Forge;
 * with the test zombie blacklisted in the game folder's config it fails, and the start exits with its code.
 */
class AutotestTest {
    @TempDir Path dir;

    @Test
    void autotestEndsTheStartWithItsResult() throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        String agent = System.getProperty("fulton.agent");
        assertNotNull(agent, "fulton.agent property names the mixin agent jar");
        Map<String, Process> runs = new LinkedHashMap<>();
        for (String run : new String[] {"fabric", "forge", "forge-blacklisted"}) {
            String loader = run.split("-")[0];
            Path game = Files.createDirectories(dir.resolve(run));
            if (run.endsWith("blacklisted")) {
                Files.writeString(Files.createDirectories(game.resolve("config")).resolve("fulton.json"),
                        "{\"blacklist\":[\"minecraft:zombie\"]}");
            }
            runs.put(run, new ProcessBuilder(java, "-javaagent:" + agent + "=" + loader, "-Dfulton.autotest=true",
                    "-Dfulton.gameDir=" + game, "-cp", System.getProperty("java.class.path"), "standin.Launcher", loader)
                    .redirectErrorStream(true).redirectOutput(dir.resolve(run + ".log").toFile()).start());
        }
        try {
            for (var run : runs.entrySet()) {
                Process p = run.getValue();
                boolean done = p.waitFor(120, TimeUnit.SECONDS);
                String out = Files.readString(dir.resolve(run.getKey() + ".log"));
                boolean fails = run.getKey().endsWith("blacklisted");
                assertTrue(done, run.getKey() + " finished within 120 s:\n" + out);
                assertTrue(out.contains(fails ? "FULTON_AUTOTEST_FAIL" : "FULTON_AUTOTEST_OK"), run.getKey() + " printed its result:\n" + out);
                assertEquals(fails ? 1 : 0, p.exitValue(), run.getKey() + " exit code:\n" + out);
            }
        } finally {
            runs.values().forEach(Process::destroyForcibly);
        }
    }
}
