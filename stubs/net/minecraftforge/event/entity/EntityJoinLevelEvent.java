package net.minecraftforge.event.entity;

public class EntityJoinLevelEvent {
}
