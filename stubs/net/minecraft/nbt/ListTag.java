// Stand-in for Minecraft's net.minecraft.nbt.ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    public ListTag(List<Tag> list) {
        this.list = list;
    }

    public byte getId() {
        return TAG_LIST;
    }

    public ListTag copy() {
        List<Tag> copy = new ArrayList<>();
        for (Tag tag : list) copy.add(tag.copy());
        return new ListTag(copy);
    }

    public int size() {
        return list.size();
    }

    public Tag get(int index) {
        return list.get(index);
    }

    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    public Tag remove(int index) {
        return list.remove(index);
    }

    public Optional<CompoundTag> getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return getCompound(index).orElseGet(CompoundTag::new);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (Tag tag : list) sb.append(sb.length() > 1 ? "," : "").append(tag);
        return sb.append(']').toString();
    }
}
