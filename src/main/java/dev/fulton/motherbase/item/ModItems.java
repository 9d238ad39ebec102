/*
 * Registers every item under the "fulton" namespace and keeps each one in a static field for other
 * code to reference. Most items use a plain Item with a stack size; the device, tablet, pistol,
 * clay and wormhole use their own classes. One GunItem is built per entry in Weapons.ALL and
 * collected in the guns map. registerTab adds a creative tab whose icon and contents are read
 * lazily through lambdas, so the items must already be registered when the tab is shown.
 */
package dev.fulton.motherbase.item;

import dev.fulton.motherbase.FultonConfig;
import dev.fulton.motherbase.FultonMod;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class ModItems {
    public static Item fultonDevice;
    public static Item deployTablet;
    public static Item balloon;
    public static Item rope;
    public static Item shroud;
    public static Item tranqPistol;
    public static Item tranqDart;
    public static Item clay;
    public static Item wormhole;
    /**
     * Filled slot by slot from CRATE_PARTS. The loop bound is CRATE_PARTS.length, so adding a name
     * also means growing this array.
     */
    public static final Item[] crateParts = new Item[7];
    public static final String[] CRATE_PARTS = {
            "crate_base", "crate_wall_n", "crate_wall_s", "crate_wall_e", "crate_wall_w",
            "crate_flap_n", "crate_flap_s"};
    public static Item parachute;
    public static Item parachuteBurnt;
    /**
     * A LinkedHashMap keeps insertion order, so the creative tab lists guns in the order
     * Weapons.ALL yields them. A repeated weapon id would replace the earlier map entry.
     */
    public static final Map<String, Item> guns = new LinkedHashMap<>();

    private ModItems() {}

    public static void register() {
        fultonDevice = register("fulton_device", FultonDeviceItem::new, deviceProps());
        deployTablet = register("deploy_tablet", DeployTabletItem::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        balloon = register("balloon", Item::new, new Item.Properties().stacksTo(16));
        rope = register("rope", Item::new, new Item.Properties().stacksTo(16));
        shroud = register("shroud", Item::new, new Item.Properties().stacksTo(16));
        tranqPistol = register("tranq_pistol", TranqPistolItem::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
        tranqDart = register("tranq_dart", Item::new, new Item.Properties().stacksTo(16));
        clay = register("clay", ClayItem::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
        wormhole = register("wormhole", WormholeItem::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        for (int i = 0; i < CRATE_PARTS.length; i++) {
            crateParts[i] = register(CRATE_PARTS[i], Item::new, new Item.Properties());
        }
        parachute = register("parachute", Item::new, new Item.Properties());
        parachuteBurnt = register("parachute_burnt", Item::new, new Item.Properties());
        // The magazine size becomes max durability, and GunItem counts damage as rounds spent.
        // With a magazine of 12, the gun is empty at damage 12, and reload resets damage to 0.
        for (var weapon : Weapons.ALL.values()) {
            guns.put(weapon.id(), register(weapon.id(),
                    props -> new GunItem(weapon, props),
                    new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON).durability(weapon.magazine())));
        }
        FultonMod.LOG.info("registered Fulton items");
    }

    /** Creative tab. */
    public static void registerTab() {
        // Only seven named items plus the guns are listed. Rope, shroud, darts, crate parts and
        // parachutes are registered but never placed in this tab.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, id("main"),
                net.minecraft.world.item.CreativeModeTab.builder(net.minecraft.world.item.CreativeModeTab.Row.TOP, 0)
                        .title(net.minecraft.network.chat.Component.translatable("itemGroup.fulton"))
                        .icon(() -> new net.minecraft.world.item.ItemStack(fultonDevice))
                        .displayItems((params, output) -> {
                            output.accept(fultonDevice);
                            output.accept(deployTablet);
                            output.accept(balloon);
                            output.accept(tranqPistol);
                            output.accept(clay);
                            output.accept(wormhole);
                            for (Item gun : guns.values()) output.accept(gun);
                        })
                        .build());
    }

    /**
     * Durability is read from config once, at registration time. A value of 0 or less leaves the
     * device unbreakable, which matches FultonDeviceItem.spend skipping hurtAndBreak in that case.
     */
    private static Item.Properties deviceProps() {
        var props = new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON);
        int durability = FultonConfig.get().durability;
        if (durability > 0) props.durability(durability);
        return props;
    }

    /**
     * The key is set on the properties before the factory runs, so the constructed item already
     * carries the same identifier it is registered under.
     */
    private static Item register(String path, Function<Item.Properties, Item> factory,
                                 Item.Properties props) {
        Identifier identifier = id(path);
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, identifier);
        Item item = factory.apply(props.setId(key));
        return Registry.register(BuiltInRegistries.ITEM, identifier, item);
    }

    /**
     * Shared by items, entity types and the creative tab.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("fulton", path);
    }
}
