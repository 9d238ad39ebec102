package dev.fulton.motherbase.roster;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Everything persisted about the soldiers of the Mother Base. */
public final class RosterData extends SavedData {

	// Fields have defaults throughout, so records missing any of them still load.
	public boolean built;
	public boolean dummiesPlaced;
	/**
	 * Kept at -1 to match the codec default for a missing "feet" field, so a fresh record and one
	 * loaded without it agree.
	 */
	public int feetY = -1;
	/**
	 * Only ever advanced by nextCodename(), never reset, so each call starts its search at a
	 * different pair.
	 */
	public int nextNumber;
	/** The layout generation the Mother Base was built with. */
	public int layout;
	public final List<Soldier> soldiers = new ArrayList<>();
	public final List<Anchor> anchors = new ArrayList<>();

	/** Who is living aboard, per owner: owner UUID to soldier UUID. */
	public final Map<String, String> transports = new HashMap<>();
	/** Recovery values keyed by owner UUID. */
	public final Map<String, Long> recovery = new HashMap<>();

	/**
	 * The group order must match the parameter order of create(). Swapping two fields of the same
	 * type, such as built and dummies or feet and next, still compiles but loads each value into
	 * the other's field.
	 */
	public static final Codec<RosterData> CODEC = RecordCodecBuilder.create(i -> i.group(
		Codec.BOOL.optionalFieldOf("built", false).forGetter(d -> d.built),
		Codec.BOOL.optionalFieldOf("dummies", false).forGetter(d -> d.dummiesPlaced),
		Codec.INT.optionalFieldOf("feet", -1).forGetter(d -> d.feetY),
		Codec.INT.optionalFieldOf("next", 0).forGetter(d -> d.nextNumber),
		Soldier.CODEC.listOf().optionalFieldOf("soldiers", List.of()).forGetter(d -> d.soldiers),
		Anchor.CODEC.listOf().optionalFieldOf("anchors", List.of()).forGetter(d -> d.anchors),
		Codec.INT.optionalFieldOf("layout", 0).forGetter(d -> d.layout),
		Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("transports", Map.of()).forGetter(d -> d.transports),
		Codec.unboundedMap(Codec.STRING, Codec.LONG).optionalFieldOf("recovery", Map.of()).forGetter(d -> d.recovery)
	).apply(i, RosterData::create));

	/** Built by hand so the fields stay plain, mutable `public` data. */
	private static RosterData create(boolean built, boolean dummies, int feetY, int nextNumber,
		List<Soldier> soldiers, List<Anchor> anchors, int layout,
		Map<String, String> transports, Map<String, Long> recovery) {
		RosterData out = new RosterData();
		out.built = built;
		out.dummiesPlaced = dummies;
		out.feetY = feetY;
		out.nextNumber = nextNumber;
		// Copied into this object's own lists because the decoded or default lists may be
		// immutable. The defaults here are List.of().
		out.soldiers.addAll(soldiers);
		out.anchors.addAll(anchors);
		out.layout = layout;
		out.transports.putAll(transports);
		out.recovery.putAll(recovery);
		// Derived, not stored: whether a soldier is the one living aboard is the transports map's
		// answer, so save and roster can never disagree about it.
		for (Soldier soldier : out.soldiers) {
			// Exact string match on UUID text. A transports entry naming a soldier not in the list
			// marks nobody.
			soldier.transport = soldier.id.toString().equals(out.transports.get(soldier.owner.toString()));
		}
		return out;
	}

	/** The soldier living aboard for this owner, if any. */
	public Soldier transportOf(UUID owner) {
		// Returns null both when the owner has no entry and when the entry names a soldier no
		// longer in the roster.
		String id = transports.get(owner.toString());
		if (id == null) return null;
		for (Soldier soldier : soldiers) {
			if (soldier.id.toString().equals(id)) return soldier;
		}
		return null;
	}

	/**
	 * RosterData::new supplies an empty record with the field defaults when no save exists yet.
	 */
	public static final SavedDataType<RosterData> TYPE = new SavedDataType<>(
		Identifier.fromNamespaceAndPath("fulton", "roster"),
		RosterData::new,
		CODEC,
		DataFixTypes.SAVED_DATA_COMMAND_STORAGE
	);

	public Soldier byId(UUID id) {
		for (Soldier soldier : soldiers) {
			if (soldier.id.equals(id)) return soldier;
		}
		return null;
	}

	/** A codename no soldier already has, if any pair is still free. */
	public String nextCodename() {
		// The counter is persisted even if no free pair is found, so repeated calls never reuse
		// the same start.
		int number = nextNumber++;
		setDirty();
		int combinations = Codenames.ADJECTIVES.length * Codenames.ANIMALS.length;
		// Tries every pair at most once, starting at the counter and wrapping.
		for (int offset = 0; offset < combinations; offset++) {
			// floorMod keeps pick in [0, combinations) even after nextNumber wraps negative. With
			// 10 adjectives and 8 animals there are 80 pairs, and pick 23 gives adjective 3 with
			// animal 2.
			int pick = Math.floorMod(number + offset, combinations);
			String codename = Codenames.ADJECTIVES[pick % Codenames.ADJECTIVES.length]
				+ " " + Codenames.ANIMALS[pick / Codenames.ADJECTIVES.length];
			boolean taken = false;
			for (Soldier soldier : soldiers) {
				if (codename.equals(soldier.codename)) { taken = true; break; }
			}
			if (!taken) return codename;
		}
		// Every pair is taken; fall back to a numbered callsign.
		return Codenames.ADJECTIVES[number % Codenames.ADJECTIVES.length] + " "
			+ Codenames.ANIMALS[number % Codenames.ANIMALS.length] + " " + (number + 1);
	}

	/** Where a player is sent back to. */
	public static final class Anchor {
		public String owner = "";
		public String dimension = "";
		public double x, y, z;
		public float yaw, pitch;

		public static final Codec<Anchor> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.STRING.fieldOf("owner").forGetter(a -> a.owner),
			Codec.STRING.fieldOf("dimension").forGetter(a -> a.dimension),
			Codec.DOUBLE.fieldOf("x").forGetter(a -> a.x),
			Codec.DOUBLE.fieldOf("y").forGetter(a -> a.y),
			Codec.DOUBLE.fieldOf("z").forGetter(a -> a.z),
			Codec.FLOAT.fieldOf("yaw").forGetter(a -> a.yaw),
			Codec.FLOAT.fieldOf("pitch").forGetter(a -> a.pitch)
		).apply(i, Anchor::create));

		private static Anchor create(String owner, String dimension, double x, double y, double z,
			float yaw, float pitch) {
			Anchor anchor = new Anchor();
			anchor.owner = owner; anchor.dimension = dimension;
			anchor.x = x; anchor.y = y; anchor.z = z;
			anchor.yaw = yaw; anchor.pitch = pitch;
			return anchor;
		}
	}

	public void rememberReturn(ServerPlayer player) {
		rememberReturn(player, player.level(), player.getX(), player.getY(), player.getZ(),
			player.getYRot(), player.getXRot());
	}

	/**
	 * Remember where this player should be sent back to, replacing any earlier entry. The caller
	 * supplies the position.
	 */
	public void rememberReturn(ServerPlayer player, Level level, double x, double y, double z,
		float yaw, float pitch) {
		// Keeps at most one anchor per owner, which takeReturn relies on when it stops at the
		// first match.
		anchors.removeIf(anchor -> anchor.owner.equals(player.getUUID().toString()));
		Anchor anchor = new Anchor();
		anchor.owner = player.getUUID().toString();
		anchor.dimension = level.dimension().identifier().toString();
		anchor.x = x; anchor.y = y; anchor.z = z;
		anchor.yaw = yaw; anchor.pitch = pitch;
		anchors.add(anchor);
		setDirty();
	}

	/**
	 * One-shot: the anchor is removed, so a second call returns null. The record is marked dirty
	 * only if something was removed.
	 */
	public Anchor takeReturn(UUID owner) {
		Anchor found = null;
		for (Anchor anchor : anchors) {
			if (anchor.owner.equals(owner.toString())) { found = anchor; break; }
		}
		if (found != null) {
			anchors.remove(found);
			setDirty();
		}
		return found;
	}

	public int countStatus(String status) {
		int count = 0;
		for (Soldier soldier : soldiers) {
			if (status.equals(soldier.status)) count++;
		}
		return count;
	}

	/**
	 * containing() floors each coordinate, so x = -0.5 maps to block -1, not 0.
	 */
	public BlockPos block(Soldier soldier) {
		return BlockPos.containing(soldier.x, soldier.y, soldier.z);
	}

	/**
	 * Returns a copy so that callers' edits never reach the stored tag.
	 */
	public CompoundTag copyTag(Soldier soldier) {
		return soldier.nbt == null ? new CompoundTag() : soldier.nbt.copy();
	}
}
