/*
 * Sets up the client side of the mod: entity renderers, a picture-in-picture structure preview, a
 * GUI overlay, a per-tick call into FultonClient, and the client-to-server send path.
 * Server-to-client packets reach this class from the handlers that FultonForge registers on its
 * channel. Each handler then forwards its packet to the matching FultonClient method through
 * Minecraft.execute. Outbound sends read FultonForge.channel only when a payload is sent, so the
 * channel has to exist before the first send, not before hook runs.
 */
package dev.fulton.motherbase.forge;

import dev.fulton.motherbase.client.ClientNet;
import dev.fulton.motherbase.client.FultonClient;
import dev.fulton.motherbase.client.GunShotRenderer;
import dev.fulton.motherbase.client.HeliFade;
import dev.fulton.motherbase.client.HelicopterRenderer;
import dev.fulton.motherbase.client.RagdollRenderer;
import dev.fulton.motherbase.client.StructurePreviewRenderer;
import dev.fulton.motherbase.client.TranqDartRenderer;
import dev.fulton.motherbase.client.WormholeRenderer;
import dev.fulton.motherbase.item.ModEntities;
import dev.fulton.motherbase.net.Packets;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterPictureInPictureRenderersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.PacketDistributor;

/** Forge client wiring: renderers, the per-tick client loop, and payload hand-off
 * into the shared {@link ClientNet} bus. */
public final class ForgeClient {
    private ForgeClient() {
    }

    /** Called once from the mod constructor on the client dist. */
    public static void hook() {
        // The method reference only takes effect when Forge posts the renderer registration event,
        // which happens after this call returns.
        EntityRenderersEvent.RegisterRenderers.BUS.addListener(ForgeClient::renderers);
        RegisterPictureInPictureRenderersEvent.BUS.addListener(e -> e.register(new StructurePreviewRenderer()));
        // Post fires after the GUI has rendered, so the fade is drawn over the HUD every frame.
        RenderGuiEvent.Post.BUS.addListener(e -> HeliFade.draw(e.getGuiGraphics()));
        // Runs in the Post phase of each client tick, so FultonClient.tick sees the state left by
        // that tick.
        TickEvent.ClientTickEvent.Post.BUS.addListener(e -> FultonClient.tick(Minecraft.getInstance()));
        FultonClient.installHooks();
        // The lambda reads FultonForge.channel on each send. The constructor's call to payloads()
        // before hook() means it is already assigned by then.
        ClientNet.outbound = payload ->
                FultonForge.channel.send(payload, PacketDistributor.SERVER.noArg());
    }

    /**
     * Each entity type gets a renderer factory. Ragdoll parts use the nested PartRenderer rather
     * than the rig's renderer.
     */
    private static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(ModEntities.TRANQ_DART, TranqDartRenderer::new);
        e.registerEntityRenderer(ModEntities.RAGDOLL_RIG, RagdollRenderer::new);
        e.registerEntityRenderer(ModEntities.RAGDOLL_PART, RagdollRenderer.PartRenderer::new);
        e.registerEntityRenderer(ModEntities.HELICOPTER, HelicopterRenderer::new);
        e.registerEntityRenderer(ModEntities.WORMHOLE, WormholeRenderer::new);
        e.registerEntityRenderer(ModEntities.GUN_SHOT, GunShotRenderer::new);
    }

    /** Mutators run on the client thread (the payload handler already enqueued this). */
    public static void roster(Packets.RosterS2C p) {
        Minecraft mc = Minecraft.getInstance();
        // mc is captured outside the lambda and passed to the roster, ragdollPose and call
        // handlers. The other handlers take only the packet.
        mc.execute(() -> FultonClient.roster(mc, p));
    }

    /**
     * Same hand-off as roster, for ragdoll pose updates.
     */
    public static void ragdollPose(Packets.RagdollPoseS2C p) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> FultonClient.ragdollPose(mc, p));
    }

    public static void cutscene(Packets.CutsceneS2C p) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> FultonClient.cutscene(p));
    }

    /**
     * Clear, taken, dart-pin and cutscene packets need no Minecraft instance in FultonClient, only
     * the packet.
     */
    public static void ragdollClear(Packets.RagdollClearS2C p) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> FultonClient.ragdollClear(p));
    }

    public static void ragdollTaken(Packets.RagdollTakenS2C p) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> FultonClient.ragdollTaken(p));
    }

    public static void dartPin(Packets.DartPinS2C p) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> FultonClient.dartPin(p));
    }

    /**
     * Forwards the server's call packet, with the client instance, to FultonClient.call.
     */
    public static void call(Packets.CallS2C p) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> FultonClient.call(mc, p));
    }
}
