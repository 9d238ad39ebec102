// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.SheepRenderState: sheep frame data incl. wool colour.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.DyeColor;

public class SheepRenderState extends LivingEntityRenderState {
    public boolean isSheared;
    public boolean isJebSheep;
    public DyeColor woolColor = DyeColor.WHITE;

    public int getWoolColor() {
        if (!isJebSheep) return woolColor.getTextureDiffuseColor();
        DyeColor[] all = DyeColor.values();
        int step = (int) (ageInTicks / 25f);
        // A jeb sheep jumps colour every 25 ticks here, while Minecraft blends between adjacent
        // colours.
        return all[Math.floorMod(step, all.length)].getTextureDiffuseColor();
    }
}
