package net.minecraft.client.model.animal.sheep;

public class SheepFurModel {
}
