package dev.fulton.motherbase.client;

import dev.fulton.motherbase.ClientBridge;
import dev.fulton.motherbase.extract.RagdollRig;
import dev.fulton.motherbase.net.Packets;

import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Client-side logic that outlives any one screen: per-tick bookkeeping, packet handlers and the requests sent to
 * the server. Loader entry points only register renderers and packets and forward here.
 */
public final class FultonClient {

    private FultonClient() {}

    /** Client tick for the whole framework's per-tick bookkeeping. */
    public static void tick(Minecraft minecraft) {
        // DartPins.tick asks SarosView.find whether each mob still has a view, so it runs after
        // SarosView.tick within the same tick.
        HeliCamera.tick(minecraft);
        SarosView.tick(minecraft);
        // Drop pins whose mob has been gone for too long.
        DartPins.tick(minecraft);
    }

    /**
     * Plug the deploy request into the cross-loader hooks; it carries the slots currently selected on the deploy
     * screen.
     */
    public static void installHooks() {
        // The selected slots are read when a deploy is sent, not when the hook is installed, and
        // are joined with commas.
        ClientBridge.hooks = pos ->
                ClientNet.send(new Packets.DeployC2S(pos, String.join(",", DeployScreen.selected)));
    }

    /** Record a pin; it binds to a bone when it is first rendered. */
    public static void dartPin(Packets.DartPinS2C p) {
        // Binding waits for the first render, because only the renderer has the mob's skeleton and
        // transforms.
        DartPins.add(p);
    }

    /** Apply a ragdoll pose sent by the server. */
    public static void ragdollPose(Minecraft minecraft, Packets.RagdollPoseS2C p) {
        // A pose can arrive while no level is loaded; it is ignored then.
        if (minecraft.level == null) return;
        // Ids that do not resolve to a RagdollRig are ignored.
        if (minecraft.level.getEntity(p.entityId()) instanceof RagdollRig rig) {
            rig.applyPose(p.points());
        }
    }

    /** Set the fade darkness sent by the server. */
    public static void cutscene(Packets.CutsceneS2C p) {
        HeliFade.darkness = p.darkness();
    }

    /** Dismiss the ragdoll view of this entity. */
    public static void ragdollClear(Packets.RagdollClearS2C p) {
        SarosView.dismiss(p.entityId());
    }

    /** The helicopter took this ragdoll on board. */
    public static void ragdollTaken(Packets.RagdollTakenS2C p) {
        SarosView.boarded(p.id());
    }

    /**
     * The codec's reply. Applied only when the open codec screen is the one for this call.
     */
    public static void call(Minecraft minecraft, Packets.CallS2C p) {
        // A reply is dropped when no codec screen is open or the open one belongs to another call.
        if (minecraft.gui.screen() instanceof CodecScreen codec && codec.isFor(p.id())) {
            codec.reply(p.answered(), p.canTrade(), p.line());
        }
    }

    /**
     * Deliver the slot list: reload an open deploy screen, or open one when the server asks for it.
     */
    public static void roster(Minecraft minecraft, Packets.RosterS2C p) {
        // An open deploy screen is always reloaded, whether or not the server asked to open one.
        if (minecraft.gui.screen() instanceof DeployScreen screen) {
            screen.reload(p.json());
        } else if (p.open()) {
            minecraft.gui.setScreen(new DeployScreen(p.json()));
        }
    }

    // -- requests --------------------------------------------------------------------------------------------------

    /** Send a named action to the server. */
    public static void action(String action) {
        ClientNet.send(new Packets.ActionC2S(action));
    }

    /** Ask the server to rename an entry. */
    public static void rename(String kind, UUID uuid, String alias) {
        ClientNet.send(new Packets.RenameC2S(kind, uuid, alias));
    }

    /** Ask the server for transport to the given id. */
    public static void transport(UUID uuid) {
        ClientNet.send(new Packets.TransportC2S(uuid));
    }
}
