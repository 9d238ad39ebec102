// Stand-in for Minecraft's net.minecraft.world.phys.AABB: an axis-aligned box with overlap and ray clip tests.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB inflate(double dx, double dy, double dz) {
        return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB inflate(double d) {
        return inflate(d, d, d);
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB expandTowards(double dx, double dy, double dz) {
        return new AABB(dx < 0 ? minX + dx : minX, dy < 0 ? minY + dy : minY, dz < 0 ? minZ + dz : minZ,
                dx > 0 ? maxX + dx : maxX, dy > 0 ? maxY + dy : maxY, dz > 0 ? maxZ + dz : maxZ);
    }

    public AABB expandTowards(Vec3 v) {
        return expandTowards(v.x, v.y, v.z);
    }

    public boolean intersects(AABB o) {
        return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ);
    }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean contains(Vec3 v) {
        return contains(v.x, v.y, v.z);
    }

    public double getXsize() { return maxX - minX; }
    public double getYsize() { return maxY - minY; }
    public double getZsize() { return maxZ - minZ; }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }

    /** Slab test: the first point where the segment from..to enters the box. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        // A start inside the box gives the start point itself here (fraction 0); Minecraft's
        // AABB.clip tests only the faces the segment enters through at a fraction above 0, so a
        // start inside gives empty.
        double t = clipFraction(from, to);
        return t < 0 ? Optional.empty() : Optional.of(from.lerp(to, t));
    }

    /** Fraction along from..to where the segment enters, 0 when it starts inside, -1 when it misses. */
    private double clipFraction(Vec3 from, Vec3 to) {
        double tMin = 0.0, tMax = 1.0;
        double[] o = {from.x, from.y, from.z};
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) return -1;
            } else {
                double a = (lo[i] - o[i]) / d[i], b = (hi[i] - o[i]) / d[i];
                tMin = Math.max(tMin, Math.min(a, b));
                tMax = Math.min(tMax, Math.max(a, b));
                if (tMin > tMax) return -1;
            }
        }
        return tMin;
    }

    @Override
    public boolean equals(Object o) {
        // Compares with ==, so 0.0 matches -0.0 and a NaN bound never matches; Minecraft's AABB
        // compares each bound with Double.compare.
        return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
