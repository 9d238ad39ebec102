// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityType: the id and factory of a block entity kind.
package net.minecraft.world.level.block.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    private static final Map<Identifier, BlockEntityType<?>> BY_ID = new LinkedHashMap<>();

    /**
     * Only the chest kind is registered, so byId gives null for every other id; Minecraft's
     * registry holds every block entity kind.
     */
    public static final BlockEntityType<ChestBlockEntity> CHEST = register("chest", ChestBlockEntity::new);

    private final Identifier id;
    private final Factory<? extends T> factory;

    private BlockEntityType(Identifier id, Factory<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String path, Factory<? extends T> factory) {
        Identifier id = Identifier.withDefaultNamespace(path);
        BlockEntityType<T> type = new BlockEntityType<>(id, factory);
        BY_ID.put(id, type);
        return type;
    }

    public static BlockEntityType<?> byId(Identifier id) {
        return BY_ID.get(id);
    }

    public static Identifier getKey(BlockEntityType<?> type) {
        return type.id;
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
