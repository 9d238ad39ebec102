// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: the fluid filling a block position.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source && !isEmpty();
    }
}
