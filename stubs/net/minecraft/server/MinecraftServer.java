// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: levels by key, players, scoreboard, packs, a task queue and the tick.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer implements Executor {
    /** The game's hook for the server stopping, before its levels are saved; the launcher hands it to the loader's event. */
    public static final List<Consumer<MinecraftServer>> STOPPING = new ArrayList<>();
    private final Path serverDirectory;
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private final PackRepository packRepository;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread serverThread = Thread.currentThread();
    private volatile boolean running = true;
    private final CompletableFuture<Void> saved = new CompletableFuture<>();
    private int tickCount;

    /** Creates the server with its overworld; {@code worldPath} may be null for a world that is never written. */
    public MinecraftServer(Path serverDirectory, Path worldPath) {
        this.serverDirectory = serverDirectory;
        this.worldPath = worldPath;
        this.packRepository = new PackRepository(worldPath == null ? null : worldPath.resolve(LevelResource.DATAPACK_DIR.id()));
        ServerLevel overworld = createLevel(Level.OVERWORLD, -64, 384);
        overworld.terrain = Level.Terrain.flat(-64, 63);
    }

    /** Adds a dimension with the given build height range (data kept under the world's dimension folder). */
    public ServerLevel createLevel(ResourceKey<Level> key, int minY, int height) {
        Path data = worldPath == null ? null : folder(key).resolve("data");
        ServerLevel level = new ServerLevel(this, key, minY, height, new DimensionDataStorage(data));
        levels.put(key, level);
        return level;
    }

    /** The world folder of a dimension: the world itself for the overworld, else dimensions/<namespace>/<path>. */
    private Path folder(ResourceKey<Level> key) {
        return key == Level.OVERWORLD ? worldPath
                : worldPath.resolve("dimensions").resolve(key.identifier().getNamespace()).resolve(key.identifier().getPath());
    }

    /** Reads back each level's blocks and entities as the last stop saved them (the launcher calls this once every dimension exists). */
    public void loadLevel() throws IOException {
        if (worldPath == null) return;
        for (ServerLevel level : levels.values()) {
            Path file = folder(level.dimension()).resolve("chunks.dat");
            if (Files.exists(file)) level.loadContents(DimensionDataStorage.readFile(file));
        }
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public Path getWorldPath(LevelResource resource) {
        Path root = worldPath == null ? serverDirectory.resolve("world") : worldPath;
        return root.resolve(resource.id()).normalize();
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    /** Selects the given packs; there are no data-driven contents to rebuild, so the reload is done at once. */
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        packRepository.reload();
        packRepository.setSelected(selectedIds);
        return CompletableFuture.completedFuture(null);
    }

    /** Runs queued tasks, then ticks every level (the loader's tick events are fired around this by the launcher). */
    public void tick() {
        serverThread = Thread.currentThread();
        runAllTasks();
        tickCount++;
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
    }

    public int getTickCount() {
        return tickCount;
    }

    public void runAllTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs at once on the server thread, otherwise at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    /** Saves the players, each level's saved data and, into its world folder, each level's blocks and entities. */
    public void saveEverything() {
        for (ServerLevel level : levels.values()) level.save();
        if (worldPath == null) return;
        try {
            playerList.saveAll();
            for (ServerLevel level : levels.values()) {
                Path folder = Files.createDirectories(folder(level.dimension()));
                DimensionDataStorage.writeFile(level.saveContents(), folder.resolve("chunks.dat"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Stops the server. On the server's thread it saves at once; from another thread it only asks the loop to stop
     * (the loop saves when it ends, see {@link #stopped()}), and with {@code waitForShutdown} waits for that save.
     */
    public void halt(boolean waitForShutdown) {
        running = false;
        if (isSameThread()) stopped();
        else if (waitForShutdown) saved.join();
    }

    /** The end of the server's loop: tells the stopping hooks, then saves, once. */
    public void stopped() {
        if (saved.isDone()) return;
        try {
            for (Consumer<MinecraftServer> hook : STOPPING) hook.accept(this);
            saveEverything();
        } finally {
            saved.complete(null);
        }
    }

    public boolean isRunning() {
        return running;
    }
}
