// Stand-in loader part: the start. Plays the game's and the loader's part: reads the loader's metadata, calls the
// mod's entry points, builds the server with every dimension under data/*/dimension/ (reading back what the last
// stop saved), joins one player (and the client), then ticks 20 times a second (with the client joined, each tick
// draws a frame and the HUD) and reads console commands from standard input.
// Usage: java -javaagent:<agent jar>=<loader> -cp ... standin.Launcher fabric|forge [--no-client]
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.sarocesch.sarosmobragdoll.fabric.SarosRagdollFabric;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterPictureInPictureRenderersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Launcher {
    public final boolean fabric;
    public final MinecraftServer server;
    public final Commands commands = new Commands();
    public final ServerPlayer player;
    public final Minecraft client;
    /** What the console was told. */
    public final List<String> console = new ArrayList<>();
    private static boolean loaded;

    private Launcher(String loader, boolean withClient, Path gameDir) throws Exception {
        fabric = loader.equals("fabric");
        if (!fabric && !loader.equals("forge")) throw new IllegalArgumentException("loader: fabric or forge, not " + loader);
        Blocks.AIR.defaultBlockState();
        EntityTypes.ZOMBIE.toString();
        FabricLoader.getInstance().gameDir = gameDir;
        FMLPaths.gameDir = gameDir;
        FMLEnvironment.dist = withClient ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        // As in the game, the mods load once per process; a later start only opens another world.
        if (!loaded) {
            hookEvents();
            tschipp.carryon.CarryOnCommon.init(withClient);
            if (fabric) startFabric(withClient);
            else startForge();
            loaded = true;
        }

        server = new MinecraftServer(gameDir, gameDir.resolve("world"));
        for (String dimension : resources("data/", "/dimension/", ".json")) addDimension(dimension);
        server.loadLevel();
        // Always passes ALL as the environment. The game passes DEDICATED on a dedicated server
        // and INTEGRATED in single player, so a command meant for only one of those registers here
        // in both cases.
        if (fabric) CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), CommandBuildContext.simple(server.registryAccess()), Commands.CommandSelection.ALL);
        else RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        if (fabric) ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        else ServerStartedEvent.BUS.post(new ServerStartedEvent(server));

        ServerLevel overworld = server.overworld();
        // Hashes the bare name, so this UUID differs from the game's offline one, which comes from
        // "OfflinePlayer:" followed by the name.
        player = new ServerPlayer(server, overworld, "Player", UUID.nameUUIDFromBytes("Player".getBytes()));
        BlockPos spawn = overworld.getRespawnData().pos();
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        player.connection = new ServerGamePacketListenerImpl(server, player);
        client = withClient ? Minecraft.getInstance() : null;
        player.connection.sink = packet -> {
            if (packet instanceof ClientboundCustomPayloadPacket(var payload)) {
                if (fabric) ServerPlayNetworking.send(player, payload);
                else dev.fulton.motherbase.forge.FultonForge.channel.send(payload, PacketDistributor.PLAYER.with(player));
            } else if (packet instanceof ClientboundRespawnPacket(var dimension) && client != null) {
                // As the game's respawn does: the client's level follows the player into the new dimension.
                client.level = new ClientLevel(server.getLevel(dimension));
                client.player.setLevel(client.level);
            }
        };
        server.getPlayerList().placeNewPlayer(player);
        if (client != null) {
            ClientLevel level = new ClientLevel(player.level());
            client.connect(level, new LocalPlayer(level, player), new ClientPacketListener(packet -> {
                if (packet instanceof ServerboundCustomPayloadPacket(var payload)) {
                    if (fabric) ClientPlayNetworking.send(payload);
                    else dev.fulton.motherbase.forge.FultonForge.channel.send(payload, PacketDistributor.SERVER.noArg());
                }
            }));
        }
        // Passes null as the packet sender, where Fabric always hands its JOIN listeners a sender
        // for the new connection.
        if (fabric) ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, server);
        else PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Boots the mod on the given loader in a fresh game directory and joins one player (with the client side when asked). */
    public static Launcher start(String loader, boolean withClient, Path gameDir) throws Exception {
        return new Launcher(loader, withClient, gameDir);
    }

    /** The game's hook points, handed to the loader's events. */
    private void hookEvents() {
        Level.ENTITY_LOAD.add((entity, level) -> {
            if (fabric && level instanceof ServerLevel server) ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, server);
        });
        // Forge: an entity discarded while its join event runs is dropped.
        Level.ENTITY_JOIN.add((entity, level) -> fabric || !EntityJoinLevelEvent.BUS.post(new EntityJoinLevelEvent(entity, level)).getEntity().isRemoved());
        Player.USE_ENTITY.add((player, entity, hand, at) -> {
            if (fabric) return UseEntityCallback.EVENT.invoker().interact(player, player.level(), hand, entity, null);
            var event = new PlayerInteractEvent.EntityInteractSpecific(player, hand, entity, at);
            return PlayerInteractEvent.EntityInteractSpecific.BUS.post(event) ? event.getCancellationResult() : InteractionResult.PASS;
        });
        Gui.HUD.add((graphics, delta) -> {
            if (fabric) HudRenderCallback.EVENT.invoker().onHudRender(graphics, delta);
            else RenderGuiEvent.Post.BUS.post(new RenderGuiEvent.Post(graphics));
        });
        MinecraftServer.STOPPING.add(server -> {
            if (fabric) ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
            else ServerStoppingEvent.BUS.post(new ServerStoppingEvent(server));
        });
        LivingEntity.DEATH.add((entity, source) -> {
            if (entity.level().isClientSide()) return;
            if (fabric) ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(entity, source);
            else LivingDeathEvent.BUS.post(new LivingDeathEvent(entity, source));
        });
    }

    /** Fabric: the mods' "main" entrypoints, then their "client" ones (the ragdoll mod is installed beside this one). */
    private static void startFabric(boolean withClient) throws Exception {
        List<String> main = new ArrayList<>(), clientSide = new ArrayList<>();
        for (String text : read("fabric.mod.json")) {
            JsonObject entrypoints = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("entrypoints");
            if (entrypoints == null) continue;
            if (entrypoints.has("main")) entrypoints.getAsJsonArray("main").forEach(e -> main.add(e.getAsString()));
            if (entrypoints.has("client")) entrypoints.getAsJsonArray("client").forEach(e -> clientSide.add(e.getAsString()));
        }
        SarosRagdollFabric ragdolls = new SarosRagdollFabric();
        ragdolls.onInitialize();
        // Each entry must name a class with a public no-argument constructor. Fabric's loader also
        // accepts entries that name a static field or method after "::".
        for (String name : main) ((ModInitializer) construct(name)).onInitialize();
        if (!withClient) return;
        SpecialModelRenderers.bootstrap();
        ragdolls.onInitializeClient();
        for (String name : clientSide) ((ClientModInitializer) construct(name)).onInitializeClient();
    }

    /** Forge: every @Mod class beside a META-INF/mods.toml (the ragdoll mod's too), built with its loading context, then the registry and setup events. */
    private static void startForge() throws Exception {
        if (FMLEnvironment.dist == Dist.CLIENT) SpecialModelRenderers.bootstrap();
        for (String name : modClasses()) {
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
            Class.forName(name).getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
            // RegisterEvent goes out for these four registries only, one mod at a time, with each
            // mod's setup event following its own registration. Forge posts it for every registry
            // to all mods before any mod's common setup runs.
            for (var key : List.of(Registries.SOUND_EVENT, Registries.ITEM, Registries.CREATIVE_MODE_TAB, Registries.ENTITY_TYPE)) {
                context.getModBusGroup().post(new RegisterEvent(key));
            }
            context.getModBusGroup().post(new FMLCommonSetupEvent());
        }
        if (FMLEnvironment.dist == Dist.CLIENT) {
            RegisterPictureInPictureRenderersEvent.BUS.post(new RegisterPictureInPictureRenderersEvent());
            net.minecraftforge.client.event.EntityRenderersEvent.RegisterRenderers.BUS.post(
                    new net.minecraftforge.client.event.EntityRenderersEvent.RegisterRenderers());
        }
    }

    private void addDimension(String path) throws IOException {
        // data/<namespace>/dimension/<name>.json
        String[] parts = path.split("/");
        Identifier id = Identifier.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5));
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        if (server.getLevel(key) != null) return;
        JsonObject dimension = JsonParser.parseString(read(path).getFirst()).getAsJsonObject();
        Identifier type = Identifier.parse(dimension.get("type").getAsString());
        List<String> types = read("data/" + type.getNamespace() + "/dimension_type/" + type.getPath() + ".json");
        // When the type's JSON is not on the class path, as for the built-in types, the levels
        // fall back to -64 and 384. The game uses the registered type's own values, which for the
        // nether are 0 and 256.
        int minY = -64, height = 384;
        if (!types.isEmpty()) {
            JsonObject t = JsonParser.parseString(types.getFirst()).getAsJsonObject();
            minY = t.get("min_y").getAsInt();
            height = t.get("height").getAsInt();
        }
        server.createLevel(key, minY, height);
    }

    /** One server tick with the loader's tick event, then the client's tick, one frame and the HUD. */
    public void tick() {
        server.tick();
        if (fabric) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        else TickEvent.ServerTickEvent.Post.BUS.post(new TickEvent.ServerTickEvent.Post(server));
        if (client == null) return;
        client.tick();
        if (fabric) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        else TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post(client));
        client.renderFrame(0f);
        client.renderGui(0, 0);
    }

    public void tick(int times) {
        for (int i = 0; i < times; i++) tick();
    }

    /** A command typed at the server console. */
    public int command(String line) {
        CommandSource out = message -> {
            console.add(message.getString());
            System.out.println(message.getString());
        };
        return commands.performPrefixedCommand(new CommandSourceStack(out, server.overworld(), 4, "Server", server, null), line);
    }

    /** A command typed by the player. */
    public int command(ServerPlayer who, String line) {
        return commands.performPrefixedCommand(new CommandSourceStack(who::sendSystemMessage, who.level(), 4,
                who.getScoreboardName(), server, who), line);
    }

    public static void main(String[] args) throws Exception {
        String loader = args.length > 0 ? args[0] : "fabric";
        boolean withClient = !List.of(args).contains("--no-client");
        Launcher game = start(loader, withClient, Path.of(System.getProperty("fulton.gameDir", "run")).toAbsolutePath());
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    String command = line.strip();
                    if (command.isEmpty()) continue;
                    if (command.equals("stop")) game.server.execute(() -> game.server.halt(false));
                    // With the client joined, typed lines are the player's chat (as in single player); else the server console.
                    else if (game.client != null) game.server.execute(() -> game.command(game.player, command));
                    else game.server.execute(() -> game.command(command));
                }
            } catch (IOException ignored) {
            }
        }, "console");
        input.setDaemon(true);
        input.start();
        System.out.println("Started " + loader + "; type /fulton ... or stop");
        // As the game's server does: an exit called elsewhere (or Ctrl-C) first stops the loop and waits for its save.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> game.server.halt(true), "server-shutdown"));
        int shown = 0;
        try {
            while (game.server.isRunning()) {
                // Each tick is timed from its own start, so time a slow tick overruns is not made
                // up. The game's server runs later ticks early to catch up after a short lag.
                long next = System.nanoTime() + 50_000_000L;
                game.tick();
                // The player's chat, shown on the terminal.
                for (; shown < game.player.systemMessages.size(); shown++) System.out.println("[chat] " + game.player.systemMessages.get(shown).getString());
                long wait = next - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        } finally {
            game.server.stopped();
        }
        System.exit(0);
    }

    private static Object construct(String name) throws Exception {
        return Class.forName(name).getConstructor().newInstance();
    }

    /** The text of a resource in every class-path root that has it. */
    static List<String> read(String resource) throws IOException {
        List<String> out = new ArrayList<>();
        Enumeration<URL> found = ClassLoader.getSystemClassLoader().getResources(resource);
        while (found.hasMoreElements()) {
            try (var in = found.nextElement().openStream()) {
                out.add(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** Resource paths in the mods' class-path roots (those holding a loader metadata file) matching a prefix, a part and a suffix. */
    static List<String> resources(String prefix, String part, String suffix) throws IOException {
        List<String> out = new ArrayList<>();
        for (Root root : modRoots()) {
            for (String path : root.entries()) {
                if (path.startsWith(prefix) && path.contains(part) && path.endsWith(suffix)) out.add(path);
            }
        }
        return out;
    }

    /** The @Mod classes in the roots that hold a META-INF/mods.toml, found by reading class files, not loading them. */
    private static List<String> modClasses() throws IOException {
        List<String> out = new ArrayList<>();
        for (Root root : modRoots()) {
            if (!root.has("META-INF/mods.toml")) continue;
            for (String path : root.entries()) {
                if (!path.endsWith(".class")) continue;
                boolean[] mod = {false};
                new ClassReader(root.bytes(path)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (descriptor.equals("Lnet/minecraftforge/fml/common/Mod;")) mod[0] = true;
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
                if (mod[0]) out.add(path.substring(0, path.length() - 6).replace('/', '.'));
            }
        }
        return out;
    }

    private record Root(Path dir, Path jar) {
        List<String> entries() throws IOException {
            if (dir != null) {
                try (Stream<Path> walk = Files.walk(dir)) {
                    return walk.filter(Files::isRegularFile).map(p -> dir.relativize(p).toString().replace('\\', '/')).sorted().toList();
                }
            }
            try (JarFile file = new JarFile(jar.toFile())) {
                return file.stream().filter(e -> !e.isDirectory()).map(e -> e.getName()).toList();
            }
        }

        boolean has(String path) throws IOException {
            return entries().contains(path);
        }

        byte[] bytes(String path) throws IOException {
            if (dir != null) return Files.readAllBytes(dir.resolve(path));
            try (JarFile file = new JarFile(jar.toFile())) {
                return file.getInputStream(file.getEntry(path)).readAllBytes();
            }
        }
    }

    private static List<Root> modRoots() throws IOException {
        List<Root> roots = new ArrayList<>();
        for (String marker : List.of("fabric.mod.json", "META-INF/mods.toml")) {
            Enumeration<URL> found = ClassLoader.getSystemClassLoader().getResources(marker);
            while (found.hasMoreElements()) {
                URL url = found.nextElement();
                Root root;
                try {
                    if (url.getProtocol().equals("jar")) {
                        root = new Root(null, Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
                    } else {
                        Path file = Path.of(url.toURI());
                        for (int i = marker.split("/").length; i > 0; i--) file = file.getParent();
                        root = new Root(file, null);
                    }
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                if (!roots.contains(root)) roots.add(root);
            }
        }
        return roots;
    }

}
