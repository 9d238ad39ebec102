package net.minecraft.client.model;

public class EntityModel {
}
