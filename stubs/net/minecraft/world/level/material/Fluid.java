// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: a fluid kind (empty, water, lava).
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;
    private final FluidState source;

    Fluid(String name) {
        this.name = name;
        this.source = new FluidState(this, true);
    }

    public FluidState defaultFluidState() {
        return source;
    }

    @Override
    public String toString() {
        return name;
    }
}
