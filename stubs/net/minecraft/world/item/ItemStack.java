// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item, a count and damage; breaks at max damage.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ItemStack {
    private static final String DAMAGE = "minecraft:damage";

    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** {id, count (omitted at 1), components: {minecraft:damage}}; empty stacks and unknown items are errors. */
    public static final Codec<ItemStack> CODEC = Codec.of(new Codec.Encoder<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) return DataResult.error(() -> "Item must not be minecraft:air");
            Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (id == null) return DataResult.error(() -> "Unregistered item " + stack.getItem());
            Map<String, T> out = new LinkedHashMap<>();
            out.put("id", ops.createString(id.toString()));
            if (stack.count != 1) out.put("count", ops.createInt(stack.count));
            // Damage is the only component written or read here, and the decoder ignores any other
            // component entries, while Minecraft's codec covers every data component.
            if (stack.damage != 0) out.put("components", ops.createMap(Map.of(DAMAGE, ops.createInt(stack.damage))));
            return DataResult.success(ops.createMap(out));
        }
    }, new Codec.Decoder<>() {
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T idValue = map.get("id");
                if (idValue == null) return DataResult.error(() -> "No key id in MapLike");
                DataResult<Identifier> id = ops.getStringValue(idValue).flatMap(Identifier::read);
                if (id.isError()) return DataResult.error(() -> id.errorMessage().get());
                Item item = BuiltInRegistries.ITEM.getValue(id.getOrThrow());
                if (item == null) return DataResult.error(() -> "Unknown registry key in ITEM: " + id.getOrThrow());
                if (item == Items.AIR) return DataResult.error(() -> "Item must not be minecraft:air");
                int count = 1;
                if (map.containsKey("count")) {
                    DataResult<Number> n = ops.getNumberValue(map.get("count"));
                    if (n.isError()) return DataResult.error(() -> "count: " + n.errorMessage().get());
                    count = n.getOrThrow().intValue();
                }
                if (count < 1 || count > 99) {
                    int bad = count;
                    return DataResult.error(() -> "Value must be within range [1;99]: " + bad);
                }
                ItemStack stack = new ItemStack(item, count);
                T components = map.get("components");
                if (components != null) {
                    DataResult<Map<String, T>> c = ops.getMap(components);
                    if (c.isError()) return DataResult.error(() -> "components: " + c.errorMessage().get());
                    T damage = c.getOrThrow().get(DAMAGE);
                    if (damage != null) {
                        DataResult<Number> d = ops.getNumberValue(damage);
                        if (d.isError()) return DataResult.error(() -> "damage: " + d.errorMessage().get());
                        stack.setDamageValue(d.getOrThrow().intValue());
                    }
                }
                return DataResult.success(stack);
            });
        }
    });

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public boolean isDamageableItem() {
        return !isEmpty() && getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.clamp(damage, 0, Math.max(0, getMaxDamage()));
    }

    /** Adds damage; at max damage the stack breaks (one item is used up). Creative players take no damage. */
    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        // There is no Unbreaking roll, break sound or server-side check in this stub, so every
        // point of damage lands, unlike in Minecraft.
        if (!isDamageableItem() || amount <= 0) return;
        if (entity instanceof Player player && player.getAbilities().instabuild) return;
        int newDamage = damage + amount;
        setDamageValue(newDamage);
        if (newDamage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Compares damage only, the one component this stub keeps, while Minecraft compares the
        // full component maps.
        return a.getItem() == b.getItem() && a.damage == b.damage;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
