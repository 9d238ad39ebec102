package dev.fulton.motherbase.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.fulton.motherbase.item.GunItem;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Renders a gun item from a configured mesh and texture, centered on the item
 * position. On fire the whole gun kicks back about its grip pivot; while the
 * gun is in use it tilts the other way.
 */
public final class GunRenderer implements NoDataSpecialModelRenderer {
    /** Grip pivot the recoil rotates about, relative to the model's origin. */
    private static final float PIVOT_X = -0.16f;
    private static final float PIVOT_Y = -0.04f;

    private final Identifier meshId;
    private final Identifier texture;
    /** Peak recoil rotation in radians. */
    private final float recoil;

    private GunRenderer(Identifier meshId, Identifier texture, float recoil) {
        this.meshId = meshId;
        this.texture = texture;
        this.recoil = recoil;
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay,
                       boolean glint, int textureId) {
        // 0 leaves the gun level. Positive values kick it by the recoil and negative values tilt
        // it the other way.
        float kick = 0f;
        Minecraft minecraft = Minecraft.getInstance();
        float partial = 0f;
        if (minecraft.getDeltaTracker() != null) {
            partial = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        }
        LocalPlayer player = minecraft.player;
        if (player != null) {
            // The main hand is checked first, and the off hand only when the main hand holds no
            // GunItem. Every gun drawn this frame takes this player's value, not the state of its
            // own stack.
            ItemStack stack = player.getMainHandItem();
            if (!(stack.getItem() instanceof GunItem)) {
                stack = player.getOffhandItem();
            }
            if (stack.getItem() instanceof GunItem) {
                // cooldown: 1 at the shot -> 0 at rest, so age = 1 - cooldown. The kick
                // rises over the first 18% of the cooldown, then eases back to level.
                float cooldown = player.getCooldowns().getCooldownPercent(stack, partial);
                if (cooldown > 0f) {
                    float age = 1f - cooldown;
                    // Age 0.09 gives 0.5 and age 0.18 gives 1. The kick is back to 0 at age 0.73
                    // and stays level for the last 27% of the cooldown.
                    kick = age < 0.18f ? age / 0.18f : Math.max(0f, 1f - (age - 0.18f) / 0.55f);
                } else if (player.isUsingItem() && player.getUseItem().getItem() instanceof GunItem) {
                    // While in use: tilt the opposite way, reaching full tilt after 8 ticks.
                    float raise = Mth.clamp((player.getTicksUsingItem() + partial) / 8f, 0f, 1f);
                    // Full tilt is -0.22 times recoil, which is about -0.035 rad with the default
                    // recoil of 0.16. The tilt is half way after 4 ticks.
                    kick = -0.22f * raise;
                }
            }
        }

        // Center on the block, then rotate about the grip: move to the pivot, rotate, move back.
        // Without the move back the mesh stays shifted by the pivot. Push and pop keep all of this
        // out of the caller's pose.
        pose.pushPose();
        pose.translate(0.5f, 0.5f, 0.5f);
        pose.translate(PIVOT_X, PIVOT_Y, 0f);
        pose.rotate(new Quaternionf().rotationZ(kick * recoil));
        pose.translate(-PIVOT_X, -PIVOT_Y, 0f);
        MeshItemRenderer.draw(pose, collector, light, overlay, meshId, texture);
        pose.popPose();
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        // Wide extents so the mesh, which can reach past the unit cube, is not cut off.
        output.accept(new Vector3f(-0.2f, -0.2f, -0.2f));
        output.accept(new Vector3f(1.2f, 1.2f, 1.2f));
    }

    @Override
    public Void extractArgument(ItemStack stack) {
        return null;
    }

    public record Unbaked(Identifier mesh, Identifier texture, float recoil)
            implements NoDataSpecialModelRenderer.Unbaked {
        /**
         * recoil may be left out and then defaults to 0.16.
         */
        public static final MapCodec<Unbaked> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Identifier.CODEC.fieldOf("mesh").forGetter(Unbaked::mesh),
                Identifier.CODEC.fieldOf("texture").forGetter(Unbaked::texture),
                Codec.FLOAT.optionalFieldOf("recoil", 0.16f).forGetter(Unbaked::recoil)
        ).apply(instance, Unbaked::new));

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override
        public GunRenderer bake(SpecialModelRenderer.BakingContext context) {
            return new GunRenderer(mesh, texture, recoil);
        }
    }
}
