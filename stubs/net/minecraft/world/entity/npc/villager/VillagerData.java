package net.minecraft.world.entity.npc.villager;

public class VillagerData {
}
