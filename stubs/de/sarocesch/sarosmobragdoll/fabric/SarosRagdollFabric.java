// Stand-in for the ragdoll mod's Fabric entrypoint: spawns a ragdoll when a mob dies and ticks the client ragdolls.
package de.sarocesch.sarosmobragdoll.fabric;

import de.sarocesch.sarosmobragdoll.client.ClientRagdollManager;
import de.sarocesch.sarosmobragdoll.network.NetworkHandler;
import de.sarocesch.sarosmobragdoll.network.PacketSpawnMobRagdoll;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class SarosRagdollFabric implements ModInitializer, ClientModInitializer {
    /** How long a death ragdoll lies before it fades (ticks). */
    public static final int DEATH_TICKS = 200;

    @Override
    public void onInitialize() {
        ServerLivingEntityEvents.AFTER_DEATH.register(SarosRagdollFabric::onDeath);
    }

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> ClientRagdollManager.get().clientTick());
        net.minecraft.client.Minecraft.getInstance().frameListeners.add(ClientRagdollManager.get()::render);
    }

    public static void onDeath(LivingEntity entity, DamageSource source) {
        if (entity instanceof Player || entity.level().isClientSide()) {
            return;
        }
        NetworkHandler.sendToTracking(PacketSpawnMobRagdoll.of(entity, DEATH_TICKS, Vec3.ZERO), entity);
    }
}
