// Stand-in for Minecraft's net.minecraft.core.UUIDUtil: UUIDs as four ints.
package net.minecraft.core;

import java.util.UUID;

public final class UUIDUtil {
    private UUIDUtil() {
    }

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
}
