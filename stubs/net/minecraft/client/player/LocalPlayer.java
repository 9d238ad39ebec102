// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's player, mirroring the connected server player (position, look, hands, vehicle, cooldowns).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends AbstractClientPlayer {
    private final Player server;

    /**
     * Unlike the game's LocalPlayer, which is built around the client connection, this one mirrors
     * a given server-side Player and copies its name, UUID and entity id.
     */
    public LocalPlayer(ClientLevel level, Player server) {
        super(level, server.getScoreboardName(), server.getUUID());
        this.server = server;
        setId(server.getId());
        sync();
    }

    /** Copies position, look and sneaking from the server player (done each client tick and frame). */
    public void sync() {
        xo = server.xo;
        yo = server.yo;
        zo = server.zo;
        setPos(server.getX(), server.getY(), server.getZ());
        yRotO = server.yRotO;
        xRotO = server.xRotO;
        setYRot(server.getYRot());
        setXRot(server.getXRot());
        setShiftKeyDown(server.isShiftKeyDown());
        tickCount = server.tickCount;
    }

    @Override
    public Entity getVehicle() {
        return server.getVehicle();
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return server.getItemInHand(hand);
    }

    @Override
    public ItemCooldowns getCooldowns() {
        return server.getCooldowns();
    }

    @Override
    public boolean isUsingItem() {
        return server.isUsingItem();
    }

    @Override
    public ItemStack getUseItem() {
        return server.getUseItem();
    }

    @Override
    public int getTicksUsingItem() {
        return server.getTicksUsingItem();
    }
}
