// Stand-in for Minecraft's net.minecraft.world.entity.decoration.ItemFrame: a frame on a block face holding one item.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ItemFrame extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private boolean fixed;
    private int rotation;
    private BlockPos pos = BlockPos.ZERO;
    private Direction direction = Direction.SOUTH;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public ItemFrame(Level level, BlockPos pos, Direction direction) {
        this(EntityTypes.ITEM_FRAME, level);
        this.pos = pos;
        this.direction = direction;
        setYRot(direction.toYRot());
        setPos(pos.getX() + 0.5 - direction.getStepX() * 0.46875,
                pos.getY() + 0.5 - 0.25,
                pos.getZ() + 0.5 - direction.getStepZ() * 0.46875);
    }

    /**
     * Item and rotation are plain fields here, not synched data as in Minecraft, so clients never
     * see them change.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack stack) { setItem(stack, true); }

    public void setItem(ItemStack stack, boolean update) {
        this.item = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
    }

    /**
     * Never checks its supporting block, unlike Minecraft's frame, which breaks off when that
     * block is gone.
     */
    @Override
    public void tick() {
        baseTick();
    }

    @Override
    public boolean isPickable() { return true; }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 at) {
        if (fixed) return InteractionResult.PASS;
        ItemStack held = player.getItemInHand(hand);
        if (item.isEmpty()) {
            if (held.isEmpty()) return InteractionResult.PASS;
            setItem(held);
            if (!player.getAbilities().instabuild) held.shrink(1);
        } else {
            rotation = (rotation + 1) % 8;
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Removes the item and then the frame without dropping either, unlike Minecraft, which drops
     * them as items.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (fixed && !source.bypassesInvulnerability()) return false;
        if (!item.isEmpty()) {
            item = ItemStack.EMPTY;
        } else {
            discard();
        }
        return true;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        out.putBoolean("Fixed", fixed);
        out.putInt("ItemRotation", rotation);
        out.putInt("TileX", pos.getX());
        out.putInt("TileY", pos.getY());
        out.putInt("TileZ", pos.getZ());
        // Saved as the name string here; Minecraft stores Facing as a byte.
        out.putString("Facing", direction.getName());
        if (!item.isEmpty()) out.store("Item", ItemStack.CODEC, item);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        fixed = in.getBooleanOr("Fixed", false);
        rotation = in.getIntOr("ItemRotation", 0);
        pos = new BlockPos(in.getIntOr("TileX", 0), in.getIntOr("TileY", 0), in.getIntOr("TileZ", 0));
        String facing = in.getStringOr("Facing", "south");
        direction = Direction.SOUTH;
        for (Direction d : Direction.values()) if (d.getName().equals(facing)) direction = d;
        item = in.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
