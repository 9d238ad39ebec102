// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: the synced value types used.
package net.minecraft.network.syncher;

import org.joml.Vector3fc;

public final class EntityDataSerializers {
    /**
     * Empty markers that only create accessors; the game's serializers also write, read and copy
     * values.
     */
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = new EntityDataSerializer<>() {};

    private EntityDataSerializers() {
    }
}
