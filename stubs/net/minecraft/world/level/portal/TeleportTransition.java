package net.minecraft.world.level.portal;

public class TeleportTransition {
}
