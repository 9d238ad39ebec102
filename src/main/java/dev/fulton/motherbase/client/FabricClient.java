/*
 * Sets up the client side of the mod once at startup. It attaches a renderer factory to each
 * custom entity type, adds the structure preview GUI element and the fade overlay, and runs
 * FultonClient.tick at the end of every client tick. It then plugs in the deploy hook and
 * registers one receiver per server-to-client packet. Each receiver hands its payload to the
 * client's executor, which calls the matching FultonClient handler as a client task.
 */
package dev.fulton.motherbase.client;

import dev.fulton.motherbase.item.ModEntities;
import dev.fulton.motherbase.net.Packets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.SpecialGuiElementRegistry;

/** Client wiring for Fabric: renderers, networking and per-tick pump. */
public final class FabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Each registration pairs an entity type with a constructor reference, which the renderer
        // system calls to build that type's renderer.
        EntityRendererRegistry.register(ModEntities.TRANQ_DART, TranqDartRenderer::new);
        EntityRendererRegistry.register(ModEntities.RAGDOLL_RIG, RagdollRenderer::new);
        EntityRendererRegistry.register(ModEntities.RAGDOLL_PART, RagdollRenderer.PartRenderer::new);
        EntityRendererRegistry.register(ModEntities.HELICOPTER, HelicopterRenderer::new);
        EntityRendererRegistry.register(ModEntities.WORMHOLE, WormholeRenderer::new);
        EntityRendererRegistry.register(ModEntities.GUN_SHOT, GunShotRenderer::new);
        SpecialGuiElementRegistry.register(context -> new StructurePreviewRenderer());
        // The overlay is drawn on every HUD render, and its darkness comes from the last cutscene
        // packet via FultonClient.cutscene.
        HudRenderCallback.EVENT.register((graphics, delta) -> HeliFade.draw(graphics));
        // Per-client-tick bookkeeping lives in FultonClient.tick.
        ClientTickEvents.END_CLIENT_TICK.register(
                FultonClient::tick);
        // Sets ClientBridge.hooks so that a deploy request sends the slots selected on the deploy
        // screen, so it must run before any deploy is requested.
        FultonClient.installHooks();
        ClientPlayNetworking.registerGlobalReceiver(
                Packets.DartPinS2C.TYPE, (payload, context) -> context.client().execute(
                        () -> FultonClient.dartPin(payload)));
        // The pose, call and roster handlers also get the client instance, because they look up
        // the level or the open screen.
        ClientPlayNetworking.registerGlobalReceiver(
                Packets.RagdollPoseS2C.TYPE, (payload, context) -> context.client().execute(
                        () -> FultonClient.ragdollPose(context.client(), payload)));
        ClientPlayNetworking.registerGlobalReceiver(
                Packets.CutsceneS2C.TYPE, (payload, context) -> context.client().execute(
                        () -> FultonClient.cutscene(payload)));
        ClientPlayNetworking.registerGlobalReceiver(
                Packets.RagdollClearS2C.TYPE, (payload, context) -> context.client().execute(
                        () -> FultonClient.ragdollClear(payload)));
        ClientPlayNetworking.registerGlobalReceiver(
                Packets.RagdollTakenS2C.TYPE, (payload, context) -> context.client().execute(
                        () -> FultonClient.ragdollTaken(payload)));
        ClientPlayNetworking.registerGlobalReceiver(
                Packets.CallS2C.TYPE,
                (payload, context) -> context.client().execute(() -> FultonClient.call(context.client(), payload)));
        ClientPlayNetworking.registerGlobalReceiver(
                Packets.RosterS2C.TYPE,
                (payload, context) -> context.client().execute(() -> FultonClient.roster(context.client(), payload)));
    }
}
