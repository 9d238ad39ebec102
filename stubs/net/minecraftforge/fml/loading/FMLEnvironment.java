package net.minecraftforge.fml.loading;

public class FMLEnvironment {
}
