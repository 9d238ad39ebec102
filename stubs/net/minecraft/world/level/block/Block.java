// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block kind with its properties and interned states.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS = 256;
    public static final int UPDATE_ALL = 3;

    private static final List<BlockState> BY_ID = new ArrayList<>();

    protected final Properties properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;
    private Identifier id;

    public Block(Properties properties) {
        this.properties = properties;
        List<Property<?>> list = new ArrayList<>();
        createBlockStateDefinition(list);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : list) {
            values.put(property, property.getPossibleValues().contains(Boolean.FALSE) ? Boolean.FALSE : property.getPossibleValues().getFirst());
        }
        this.defaultState = intern(values);
    }

    /** Subclasses add the properties their states vary over. */
    protected void createBlockStateDefinition(List<Property<?>> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    /** Returns the one state object for this value map, creating (and numbering) it the first time. */
    public synchronized BlockState intern(Map<Property<?>, Comparable<?>> values) {
        // States are made lazily here, so a state's id depends on the order states are first asked
        // for, whereas Minecraft builds every combination of property values when the block is
        // created.
        BlockState state = states.get(values);
        if (state == null) {
            Map<Property<?>, Comparable<?>> copy = java.util.Collections.unmodifiableMap(new LinkedHashMap<>(values));
            synchronized (BY_ID) {
                state = new BlockState(this, copy, BY_ID.size());
                BY_ID.add(state);
            }
            states.put(copy, state);
        }
        return state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public static int getId(BlockState state) {
        return state == null ? 0 : state.id();
    }

    public static BlockState stateById(int id) {
        synchronized (BY_ID) {
            return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : Blocks.AIR.defaultBlockState();
        }
    }

    /** Lets a block recompute its connection properties from its current neighbours. */
    public static BlockState updateFromNeighbourShapes(BlockState state, Level level, BlockPos pos) {
        // Minecraft calls updateShape once per direction, passing each neighbour's state; this
        // stub makes a single call and each override reads the neighbours from the level itself.
        return state.getBlock().updateShape(state, level, pos);
    }

    protected BlockState updateShape(BlockState state, Level level, BlockPos pos) {
        return state;
    }

    void setId(Identifier id) {
        this.id = id;
    }

    public Component getName() {
        // Minecraft returns a translatable component, while this stub spells the name from the id
        // path, so "oxeye_daisy" becomes the literal "Oxeye Daisy".
        if (id == null) return Component.literal("Block");
        StringBuilder name = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            if (word.isEmpty()) continue;
            if (!name.isEmpty()) name.append(' ');
            name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    public Item asItem() {
        if (id == null) return Items.AIR;
        // Looks up the item that shares the block's id, where Minecraft uses its block-to-item
        // map.
        Item item = BuiltInRegistries.ITEM.getValue(id);
        return item == null ? Items.AIR : item;
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.hasCollision ? Shapes.block() : Shapes.empty();
    }

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.isAir ? Shapes.empty() : Shapes.block();
    }

    public RenderShape getRenderShape(BlockState state) {
        return properties.isAir || properties.fluid != Fluids.EMPTY ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    public FluidState getFluidState(BlockState state) {
        return properties.fluid.defaultFluidState();
    }

    public float getExplosionResistance() {
        return properties.explosionResistance;
    }

    public Properties properties() {
        return properties;
    }

    @Override
    public String toString() {
        return "Block{" + (id == null ? "?" : id.toString()) + "}";
    }

    /** How a block behaves: air, replaceable, solid, hardness, fluid. */
    public static class Properties {
        boolean isAir;
        boolean replaceable;
        boolean hasCollision = true;
        float destroyTime;
        float explosionResistance;
        Fluid fluid = Fluids.EMPTY;

        public static Properties of() {
            return new Properties();
        }

        public Properties air() {
            this.isAir = true;
            this.replaceable = true;
            this.hasCollision = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties liquid(Fluid fluid) {
            this.fluid = fluid;
            return this;
        }

        public boolean isAir() { return isAir; }
        public boolean isReplaceable() { return replaceable; }
        public float destroyTime() { return destroyTime; }
    }
}
