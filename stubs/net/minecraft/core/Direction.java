// Stand-in for Minecraft's net.minecraft.core.Direction: the six block faces.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final int stepX, stepY, stepZ, horizontal;

    Direction(int stepX, int stepY, int stepZ, int horizontal) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.horizontal = horizontal;
    }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }

    /** Yaw in degrees: south 0, west 90, north 180, east 270. */
    public float toYRot() {
        return (horizontal & 3) * 90f;
    }

    /** The face whose normal points most along (x, y, z). */
    public static Direction getApproximateNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting below every dot makes a zero vector give DOWN, while Minecraft starts at
        // Float.MIN_VALUE and gives NORTH then.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
