/*
 * Exposes a setter for ItemFrame's private fixed field, generated by the Mixin accessor.
 */
package dev.fulton.motherbase.mixin;

import net.minecraft.world.entity.decoration.ItemFrame;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemFrame.class)
public interface ItemFrameAccess {

    @Accessor("fixed")
    void fulton$setFixed(boolean fixed);
}
