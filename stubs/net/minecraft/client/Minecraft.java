// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client singleton (level, player, gui, options, connection, tasks, tick listeners, frame recording).
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.gui.render.state.pip.PictureInPictureRenderState;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public final Gui gui;
    public final Options options = new Options();
    public final Font font = new Font();
    /** Runs at the end of every client tick (loader client-tick events register here). */
    public final List<Runnable> endTickListeners = new CopyOnWriteArrayList<>();
    /** Run after the entities of every frame (the loaders' level-render events register here). */
    public final List<FrameListener> frameListeners = new CopyOnWriteArrayList<>();

    public interface FrameListener {
        void submit(SubmitNodeCollector collector, PoseStack pose, double camX, double camY, double camZ, float partialTick);
    }

    private final Thread thread;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Camera camera = new Camera();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager =
            new ResourceManager("assets", Minecraft.class.getClassLoader());
    private final net.minecraft.client.renderer.item.ItemModelResolver itemModels =
            new net.minecraft.client.renderer.item.ItemModelResolver(resourceManager, entityModels);
    private ClientPacketListener connection;
    private float partialTick;
    private final DeltaTracker deltaTracker = runsNormally -> partialTick;
    /**
     * A fixed scale of 2 and a fixed 427 by 240 GUI here; Minecraft derives both from the window
     * size and the GUI scale option.
     */
    private static final int GUI_SCALE = 2;
    private final List<PictureInPictureRenderer<?>> pictureInPictureRenderers = new CopyOnWriteArrayList<>();
    private SubmitNodeCollector lastPictureInPicture = new SubmitNodeCollector();
    private int guiWidth = 427;
    private int guiHeight = 240;

    private Minecraft() {
        this.thread = Thread.currentThread();
        this.gui = new Gui(this);
    }

    public static synchronized Minecraft getInstance() {
        // Created on first call here; in Minecraft the instance is set by the game's constructor
        // and getInstance only returns it.
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Stand-in helper: joins a level as the given player over the given connection. */
    public void connect(ClientLevel level, LocalPlayer player, ClientPacketListener connection) {
        this.level = level;
        this.player = player;
        this.connection = connection;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setScreen(Screen screen) {
        gui.setScreen(screen);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    /** Runs now on the client thread when nothing is queued; otherwise queues for the next tick. */
    public void execute(Runnable task) {
        if (isSameThread() && tasks.isEmpty()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** One client tick: queued tasks, player mirror, screen, sounds, then the end-of-tick listeners. */
    public void tick() {
        runAllTasks();
        if (player != null) player.sync();
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
        soundManager.tick();
        for (Runnable listener : endTickListeners) listener.run();
    }

    /** Stand-in helper: one frame. Places the camera and submits every visible entity and the held item; returns what was submitted. */
    public SubmitNodeCollector renderFrame(float partialTick) {
        this.partialTick = partialTick;
        SubmitNodeCollector collector = new SubmitNodeCollector();
        if (player != null) player.sync();
        if (level == null || player == null) return collector;
        camera.update(deltaTracker);
        CameraRenderState cameraState = new CameraRenderState();
        cameraState.pos = camera.position();
        cameraState.yRot = camera.yRot();
        cameraState.xRot = camera.xRot();
        cameraState.initialized = camera.isInitialized();
        // Every entity in the level is submitted with no frustum or distance culling, unlike
        // Minecraft's level renderer.
        for (Entity entity : level.entitiesForRendering()) {
            boolean self = entity.getUUID().equals(player.getUUID());
            if (self && !camera.isDetached()) continue;
            entityRenderDispatcher.submit(entity, partialTick, cameraState, new PoseStack(), collector);
        }
        Vec3 cam = camera.position();
        for (FrameListener listener : frameListeners) listener.submit(collector, new PoseStack(), cam.x, cam.y, cam.z, partialTick);
        // The held item gets full-bright light here, while Minecraft lights it from the light
        // level at the player.
        itemModels.submit(player.getMainHandItem(), new PoseStack(), collector, 0xF000F0);
        return collector;
    }

    /** Stand-in helper: makes a picture-in-picture renderer available to the GUI (as a loader's registry would). */
    public void registerPictureInPicture(PictureInPictureRenderer<?> renderer) {
        pictureInPictureRenderers.add(renderer);
    }

    /**
     * Stand-in helper: extracts the in-game HUD (when in a level) and the open screen's GUI for one frame;
     * picture-in-picture elements are rendered by
     * their registered renderer into the returned collector's partner {@link #lastPictureInPicture()}.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public GuiGraphicsExtractor renderGui(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(guiWidth, guiHeight);
        if (level != null) gui.render(graphics, deltaTracker);
        Screen screen = gui.screen();
        if (screen != null) screen.render(graphics, mouseX, mouseY, partialTick);
        lastPictureInPicture = new SubmitNodeCollector();
        for (PictureInPictureRenderState state : graphics.pictureInPicture) {
            for (PictureInPictureRenderer renderer : pictureInPictureRenderers) {
                if (renderer.getRenderStateClass().isInstance(state)) {
                    renderer.prepare(state, lastPictureInPicture, GUI_SCALE);
                    break;
                }
            }
        }
        return graphics;
    }

    public SubmitNodeCollector lastPictureInPicture() {
        return lastPictureInPicture;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Camera getCamera() {
        return camera;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }
}
