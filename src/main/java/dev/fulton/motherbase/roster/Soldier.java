/*
 * Holds the record of one enrolled entity: its id and owner, codename, entity type, saved NBT,
 * status, last position and health. CODEC writes the two UUIDs as strings and create parses them
 * back, while most other fields are optional with defaults that match the field initialisers. The
 * transport flag is not in the codec; RosterData recomputes it from its transports map after each
 * load.
 */
package dev.fulton.motherbase.roster;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** One enrolled soldier: enough to recognise the entity and put it back exactly as it was. */
public final class Soldier {
	/**
	 * Status values are saved as these plain strings, so renaming one would leave existing saves
	 * with a value only the default branch of statusLabel matches.
	 */
	public static final String BASE = "base";
	public static final String DEPLOYED = "deployed";
	public static final String TRANSIT = "transit";

	public UUID id;
	public UUID owner;
	public String codename = "";
	public String originalName = "";
	public String typeId = "";
	public String descriptionId = "";
	public String category = "other";
	public String icon = "minecraft:leather";
	public CompoundTag nbt = new CompoundTag();
	public String status = BASE;
	public String dimension = "";
	public double x, y, z;
	public float health = 20f;
	public float maxHealth = 20f;
	/**
	 * Whether the entity is sitting aboard Mother Base right now. Derived from
	 * {@link RosterData#transports} when the save loads, never stored on the soldier itself.
	 */
	public boolean transport;

	/**
	 * The id, owner, codename, type, nbt and status fields have no default, so an entry missing
	 * any of them fails to decode. The id and owner getters call toString, so both must be set
	 * before the data is saved.
	 */
	public static final Codec<Soldier> CODEC = RecordCodecBuilder.create(i -> i.group(
		Codec.STRING.fieldOf("id").forGetter(s -> s.id.toString()),
		Codec.STRING.fieldOf("owner").forGetter(s -> s.owner.toString()),
		Codec.STRING.fieldOf("codename").forGetter(s -> s.codename),
		Codec.STRING.optionalFieldOf("original", "").forGetter(s -> s.originalName),
		Codec.STRING.fieldOf("type").forGetter(s -> s.typeId),
		Codec.STRING.optionalFieldOf("desc", "").forGetter(s -> s.descriptionId),
		Codec.STRING.optionalFieldOf("category", "other").forGetter(s -> s.category),
		Codec.STRING.optionalFieldOf("icon", "minecraft:leather").forGetter(s -> s.icon),
		CompoundTag.CODEC.fieldOf("nbt").forGetter(s -> s.nbt == null ? new CompoundTag() : s.nbt),
		Codec.STRING.fieldOf("status").forGetter(s -> s.status),
		Codec.STRING.optionalFieldOf("dimension", "").forGetter(s -> s.dimension),
		// Coordinates default to 0 so an entry without them still loads.
		Codec.DOUBLE.optionalFieldOf("x", 0.0).forGetter(s -> s.x),
		Codec.DOUBLE.optionalFieldOf("y", 0.0).forGetter(s -> s.y),
		Codec.DOUBLE.optionalFieldOf("z", 0.0).forGetter(s -> s.z),
		Codec.FLOAT.optionalFieldOf("health", 20f).forGetter(s -> s.health),
		Codec.FLOAT.optionalFieldOf("max", 20f).forGetter(s -> s.maxHealth)
	).apply(i, Soldier::create));

	private static Soldier create(String id, String owner, String codename, String original,
		String typeId, String descriptionId, String category, String icon, CompoundTag nbt, String status,
		String dimension, double x, double y, double z, float health, float maxHealth) {
		Soldier soldier = new Soldier();
		// UUID.fromString throws on a malformed string.
		soldier.id = UUID.fromString(id);
		soldier.owner = UUID.fromString(owner);
		soldier.codename = codename;
		soldier.originalName = original;
		soldier.typeId = typeId;
		soldier.descriptionId = descriptionId;
		soldier.category = category;
		soldier.icon = icon;
		// Keeps nbt non-null after load, matching the initialiser.
		soldier.nbt = nbt == null ? new CompoundTag() : nbt;
		soldier.status = status;
		soldier.dimension = dimension;
		soldier.x = x; soldier.y = y; soldier.z = z;
		soldier.health = health;
		soldier.maxHealth = maxHealth;
		return soldier;
	}

	public String statusLabel() {
		return switch (status) {
			case BASE -> "In Mother Base";
			case DEPLOYED -> "Deployed";
			// Covers TRANSIT and any unrecognised status, so a value like "lost" also reads as In
			// Transit.
			default -> "In Transit";
		};
	}
}
