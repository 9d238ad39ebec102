// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: a creative inventory tab and its item list.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

import java.util.function.Supplier;

/**
 * Keeps the builder's values but offers no getters and never runs the display-items generator,
 * while Minecraft's tab exposes and builds these.
 */
public class CreativeModeTab {
    private final Row row;
    private final int column;
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;

    private CreativeModeTab(Builder builder) {
        this.row = builder.row;
        this.column = builder.column;
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    public static Builder builder(Row row, int column) {
        return new Builder(row, column);
    }

    public enum Row {
        TOP, BOTTOM
    }

    public record ItemDisplayParameters() {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void accept(Item item) {
            accept(new ItemStack(item));
        }
    }

    public static class Builder {
        private final Row row;
        private final int column;
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> { };

        private Builder(Row row, int column) {
            this.row = row;
            this.column = column;
        }

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
