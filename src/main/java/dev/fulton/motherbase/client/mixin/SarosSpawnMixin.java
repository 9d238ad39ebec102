/*
 * Hooks the Saros ragdoll manager at four points. Construction shares its ragdoll list with
 * SarosView. Each spawn call is bracketed so the body it adds can be spotted and tagged. Each
 * client tick first empties the hidden-death map and binds the physics world, and after the tick
 * SarosView moves bodies along with a lift. Tagging relies on the list size counted at the head of
 * spawn and compared at its return.
 */
package dev.fulton.motherbase.client.mixin;

import de.sarocesch.sarosmobragdoll.client.ClientMobRagdoll;
import de.sarocesch.sarosmobragdoll.client.ClientRagdollManager;
import de.sarocesch.sarosmobragdoll.ragdoll.physics.BasePhysicsWorld;

import dev.fulton.motherbase.client.SarosBodyAccess;
import dev.fulton.motherbase.client.SarosView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tags each new Saros body with the entity it came from, keeps a single body per source entity,
 * and stops the manager from hiding dead mobs.
 */
@Mixin(ClientRagdollManager.class)
public class SarosSpawnMixin {

    @Shadow
    private List<ClientMobRagdoll> ragdolls;
    @Shadow
    private Map<Integer, Integer> hiddenDeaths;
    @Shadow
    private BasePhysicsWorld world;

    @Unique
    private int fulton$count;

    /** Shares the manager's ragdoll list once it exists. */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void fulton$share(CallbackInfo ci) {
        SarosView.bind(ragdolls);
    }

    @Inject(method = "spawn", at = @At("HEAD"))
    private void fulton$beforeSpawn(EntityType<?> type, int id, double x, double y, double z, float yaw, float vx, float vy, float vz, boolean baby, int deathAge, CallbackInfo ci) {
        // Remembering the list size lets the return hook tell whether this call added exactly one
        // body.
        fulton$count = ragdolls.size();
    }

    @Inject(method = "spawn", at = @At("RETURN"))
    private void fulton$tagSpawn(EntityType<?> type, int id, double x, double y, double z, float yaw, float vx, float vy, float vz, boolean baby, int deathAge, CallbackInfo ci) {
        // If spawn added no body or more than one, the last entry cannot be taken as the new body,
        // so nothing is tagged.
        if (ragdolls.size() != fulton$count + 1) return;
        ClientMobRagdoll body = ragdolls.get(ragdolls.size() - 1);
        ((SarosBodyAccess) body).fulton$setSourceId(id);
        var level = Minecraft.getInstance().level;
        if (level == null) return;
        Entity ent = level.getEntity(id);
        // Without a level or a live entity for the id, the body keeps only its numeric id and no
        // UUID, so a later spawn never removes it as a duplicate.
        if (ent == null) return;
        UUID uuid = ent.getUUID();
        // One source keeps one body: older bodies from the same UUID are removed.
        for (ClientMobRagdoll old : new ArrayList<>(ragdolls)) {
            if (old != body && uuid.equals(((SarosBodyAccess) old).fulton$sourceUuid())) old.remove();
        }
        ((SarosBodyAccess) body).fulton$setSourceUuid(uuid);
    }

    @Inject(method = "clientTick", at = @At("RETURN"))
    private void fulton$rideBalloon(CallbackInfo ci) {
        SarosView.followLift(Minecraft.getInstance());
    }

    @Inject(method = "clientTick", at = @At("HEAD"))
    private void fulton$stayClickable(CallbackInfo ci) {
        // Emptying the map at HEAD, before the tick's own logic reads it, leaves Saros no recorded
        // deaths to act on.
        hiddenDeaths.clear();
        SarosView.bindSpace(world);
    }
}
