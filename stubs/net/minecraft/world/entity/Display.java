// Stand-in for Minecraft's net.minecraft.world.entity.Display: still display entities (block, item, text) with a transformation.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Display entities keep their settings in plain fields instead of Minecraft's synched data, and
 * they take no damage.
 */
public abstract class Display extends Entity {
    private Transformation transformation = Transformation.identity();
    private int posRotInterpolationDuration;
    private int transformationInterpolationDuration;
    private float viewRange = 1.0f;
    private BillboardConstraints billboardConstraints = BillboardConstraints.FIXED;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        baseTick();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
    public void setPosRotInterpolationDuration(int ticks) { this.posRotInterpolationDuration = ticks; }
    public void setTransformationInterpolationDuration(int ticks) { this.transformationInterpolationDuration = ticks; }
    public void setViewRange(float range) { this.viewRange = range; }
    public void setBillboardConstraints(BillboardConstraints constraints) { this.billboardConstraints = constraints; }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        // Minecraft saves view_range as a float and also saves the transformation, but this stub
        // saves the range times 100 rounded to an int (0.333 reloads as 0.33) and drops the
        // transformation.
        out.putInt("view_range_x100", Math.round(viewRange * 100.0f));
        out.putString("billboard", billboardConstraints.name());
        out.putInt("interpolation_duration", transformationInterpolationDuration);
        out.putInt("teleport_duration", posRotInterpolationDuration);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        viewRange = in.getIntOr("view_range_x100", 100) / 100.0f;
        billboardConstraints = BillboardConstraints.valueOf(in.getStringOr("billboard", "FIXED"));
        transformationInterpolationDuration = in.getIntOr("interpolation_duration", 0);
        posRotInterpolationDuration = in.getIntOr("teleport_duration", 0);
    }

    public enum BillboardConstraints {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }

    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public BlockState getBlockState() { return blockState; }
        public void setBlockState(BlockState state) { this.blockState = state; }
    }

    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;
        private ItemDisplayContext itemTransform = ItemDisplayContext.NONE;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public ItemStack getItemStack() { return itemStack; }
        public void setItemStack(ItemStack stack) { this.itemStack = stack; }
        public void setItemTransform(ItemDisplayContext context) { this.itemTransform = context; }
    }

    public static class TextDisplay extends Display {
        private Component text = Component.empty();

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public Component getText() { return text; }
        public void setText(Component text) { this.text = text; }

        @Override
        protected void addAdditionalSaveData(ValueOutput out) {
            super.addAdditionalSaveData(out);
            // Unlike Minecraft, the text is saved as a plain string and loses its style, and block
            // and item displays save nothing of their own.
            out.putString("text", text.getString());
        }

        @Override
        protected void readAdditionalSaveData(ValueInput in) {
            super.readAdditionalSaveData(in);
            text = Component.literal(in.getStringOr("text", ""));
        }
    }
}
