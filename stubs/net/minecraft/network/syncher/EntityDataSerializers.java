// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: the synced value types used.
package net.minecraft.network.syncher;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = EntityDataSerializer.of(v -> new Vector3f(v));

    private EntityDataSerializers() {
    }
}
