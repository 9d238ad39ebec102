// Stand-in for the ragdoll mod's PacketSpawnMobRagdoll: tells clients to spawn a ragdoll for a mob (type, place, push, lifetime).
package de.sarocesch.sarosmobragdoll.network;

import de.sarocesch.sarosmobragdoll.client.ClientRagdollManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public record PacketSpawnMobRagdoll(String type, int entityId, double x, double y, double z, float yaw, float vx,
        float vy, float vz, boolean baby, int ticks) {

    public static PacketSpawnMobRagdoll of(LivingEntity living, int ticks, Vec3 impulse) {
        Vec3 motion = living.getDeltaMovement().add(impulse);
        return new PacketSpawnMobRagdoll(EntityType.getKey(living.getType()).toString(), living.getId(),
                living.getX(), living.getY(), living.getZ(), living.getYRot(),
                (float) motion.x, (float) motion.y, (float) motion.z, living.isBaby(), ticks);
    }

    public void encode(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(type, 256);
        buf.writeVarInt(entityId);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(yaw);
        buf.writeFloat(vx);
        buf.writeFloat(vy);
        buf.writeFloat(vz);
        buf.writeBoolean(baby);
        buf.writeVarInt(ticks);
    }

    public static PacketSpawnMobRagdoll decode(RegistryFriendlyByteBuf buf) {
        return new PacketSpawnMobRagdoll(buf.readUtf(256), buf.readVarInt(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readBoolean(), buf.readVarInt());
    }

    /** Client side: spawn the ragdoll through the client manager. */
    public void handle() {
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(type));
        if (entityType != null) {
            ClientRagdollManager.get().spawn(entityType, entityId, x, y, z, yaw, vx, vy, vz, baby, ticks);
        }
    }
}
