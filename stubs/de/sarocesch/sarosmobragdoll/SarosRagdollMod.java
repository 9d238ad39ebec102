// Stand-in for the ragdoll mod's Forge main class: spawns a ragdoll when a mob dies and ticks the client ragdolls.
package de.sarocesch.sarosmobragdoll;

import de.sarocesch.sarosmobragdoll.client.ClientRagdollManager;
import de.sarocesch.sarosmobragdoll.network.NetworkHandler;
import de.sarocesch.sarosmobragdoll.network.PacketSpawnMobRagdoll;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(SarosRagdollMod.MOD_ID)
public class SarosRagdollMod {
    public static final String MOD_ID = "sarosmobragdoll";
    /** How long a death ragdoll lies before it fades (ticks). */
    public static final int DEATH_TICKS = 200;

    public SarosRagdollMod(FMLJavaModLoadingContext context) {
        LivingDeathEvent.BUS.addListener(event -> {
            onLivingDeath(event);
            return false;
        });
        if (FMLEnvironment.dist == Dist.CLIENT) {
            TickEvent.ClientTickEvent.Post.BUS.addListener(event -> ClientRagdollManager.get().clientTick());
            net.minecraft.client.Minecraft.getInstance().frameListeners.add(ClientRagdollManager.get()::render);
        }
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player || entity.level().isClientSide()) {
            return;
        }
        NetworkHandler.sendToTracking(PacketSpawnMobRagdoll.of(entity, DEATH_TICKS, Vec3.ZERO), entity);
    }
}
