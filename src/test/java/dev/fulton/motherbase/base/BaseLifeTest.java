package dev.fulton.motherbase.base;

import java.nio.file.Path;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class BaseLifeTest {
    @TempDir static Path dir;
    static Launcher game;

    @BeforeAll static void start() throws Exception { game = Launcher.start("fabric", false, dir); }

    @Test void smoke() { game.tick(100); }
}
