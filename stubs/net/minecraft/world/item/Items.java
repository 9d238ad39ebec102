// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items referred to, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    /**
     * Only AIR is registered in this stub, while Minecraft's Items defines every vanilla item.
     */
    public static final Item AIR = register("air");

    private Items() {
    }

    private static Item register(String name) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
    }
}
