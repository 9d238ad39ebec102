// Stand-in for CarryOn's tschipp.carryon.common.carry.CarryOnData: what a player carries, kept as an NBT compound.
package tschipp.carryon.common.carry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public class CarryOnData {
    public enum CarryType {
        BLOCK,
        ENTITY,
        INVALID
    }

    private CompoundTag nbt;

    public CarryOnData(CompoundTag nbt) {
        this.nbt = nbt.copy();
    }

    public CarryType getType() {
        return CarryType.valueOf(nbt.getStringOr("type", CarryType.INVALID.name()));
    }

    public boolean isCarrying() {
        return getType() != CarryType.INVALID;
    }

    public boolean isCarrying(CarryType type) {
        return getType() == type;
    }

    /** Saves the entity (with its id, so it can be rebuilt) as the carried thing. */
    public void setEntity(Entity entity) {
        ProblemReporter.Collector reporter = new ProblemReporter.Collector();
        TagValueOutput out = TagValueOutput.createWithContext(reporter, entity.level().registryAccess());
        if (!entity.save(out)) {
            entity.saveWithoutId(out);
        }
        CompoundTag tag = out.buildResult();
        Identifier key = EntityType.getKey(entity.getType());
        tag.putString("id", key.toString());
        nbt.put("entity", tag);
        nbt.putDouble("volume", entity.getBbWidth() * entity.getBbWidth() * entity.getBbHeight());
        nbt.putString("type", CarryType.ENTITY.name());
    }

    /** A new entity built from the saved tag, not yet added to the level; null when none is carried. */
    public Entity getEntity(Level level) {
        if (!isCarrying(CarryType.ENTITY)) {
            return null;
        }
        ProblemReporter.Collector reporter = new ProblemReporter.Collector();
        return EntityType.loadEntityRecursive(
                TagValueInput.create(reporter, level.registryAccess(), getContentNbt()), level,
                EntitySpawnReason.LOAD, loaded -> loaded);
    }

    public void setTick(int tick) {
        nbt.putInt("tick", tick);
    }

    public void clear() {
        nbt = new CompoundTag();
    }

    public CompoundTag getNbt() {
        return nbt;
    }

    /** The carried entity's own saved tag (holds its "UUID"), empty when nothing is carried. */
    public CompoundTag getContentNbt() {
        return nbt.getCompoundOrEmpty("entity");
    }
}
