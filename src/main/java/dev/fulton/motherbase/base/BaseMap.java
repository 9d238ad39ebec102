package dev.fulton.motherbase.base;

import dev.fulton.motherbase.roster.Soldier;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The Mother Base layout: fixed landing spots, the deck where soldiers walk,
 * and the animal pens. Each soldier follows its own shuffled route through
 * the deck waypoints or through the points of its pen.
 */
public final class BaseMap {
    private BaseMap() {
    }

    /** Visitor landing spot. */
    public static final double VISIT_X = 6.5D;
    public static final double VISIT_Z = 95.5D;
    public static final float VISIT_YAW = -90.0F;
    /** Pad position. */
    public static final double PAD_X = VISIT_X;
    public static final double PAD_Z = VISIT_Z;
    public static final float PAD_YAW = 180.0F;
    /** Arrival position and view. */
    public static final double ARRIVE_X = PAD_X;
    public static final double ARRIVE_Z = 87.8D;
    public static final float ARRIVE_YAW = 0.0F;
    public static final float ARRIVE_PITCH = -18.0F;
    /** Where soldiers in transport are placed. */
    public static final double TRANSPORT_X = 24.5D;
    public static final double TRANSPORT_Z = 93.5D;
    public static final float TRANSPORT_YAW = 90.0F;

    /** A circular area around a centre. */
    public record Zone(String id, int x, int z, int radius) {
    }

    /** The deck where non-animal soldiers walk; they stand at the feet height. */
    public static final Zone DECK = new Zone("deck", 45, 110, 55);

    /** The animal pen area. */
    public static final Zone PENS = new Zone("pens", 150, 120, 70);

    // ---- holding pens ------------------------------------------------------
    // Slot i of the {x, z, w, d} table is pen category i. Slot 0 is the
    // water pen, flying kinds get pens in two columns, the rest get land
    // plots in rows of LAND_COLUMNS.
    private static final int LAND_COLUMNS = 5;
    private static final int BY_X = 160;
    private static final int BY_Z = 82;
    /** Land plot size. */
    private static final int LAND_W = 11;
    private static final int LAND_D = 9;

    /**
     * Pen categories by entity path. Slot 0 takes every water creature and
     * the last entry is the catch-all for anything not listed.
     */
    private static final String[] PENS_BY_KIND = {
        "water", "cow", "pig", "sheep", "chicken", "goat",
        "rabbit", "mooshroom", "horse", "llama",
        "wolf", "cat", "fox", "parrot", "panda", "bee",
        "turtle", "frog", "hoglin", "strider",
        "sniffer", "armadillo", "polar_bear", "ocelot",
        "other",
    };

    // Walkable deck waypoints, {x, z} in block coordinates.
    public static final int[][] DECK_WALK = {
            {6, 96},
            {17, 93},
            {30, 99},
            {42, 85},
            {45, 144},
            {53, 130},
            {59, 113},
            {65, 80},
            {66, 138},
            {74, 116},
            {83, 83},
            {89, 122},
    };

    /** Pen plots as {x, z, w, d}, computed once from the category order. */
    private static final int[][] PEN_BOX = new int[PENS_BY_KIND.length][4];

    static {
        // This must stay below PENS_BY_KIND and PEN_BOX, because static initialisers run in text
        // order.
        layoutPens();
    }

    /** Fills {@link #PEN_BOX}: the water pen first, then flyer pens and land plots. */
    private static void layoutPens() {
        // The table order sets the layout, so adding or moving a category shifts every plot after
        // it.
        PEN_BOX[0] = new int[] {116, 82, 40, 28};
        int fly = 0;
        int land = 0;
        for (int i = 1; i < PENS_BY_KIND.length; i++) {
            // The flyer categories are chicken, parrot, bee and other. "other" is the fourth
            // flyer, giving column 1, row 1: {176, 98, 13, 13}.
            if (flies(PENS_BY_KIND[i])) {
                // Flyer pens: two columns.
                int column = fly % 2;
                int row = fly / 2;
                PEN_BOX[i] = new int[] {BY_X + column * 16, BY_Z + row * 16, 13, 13};
                fly++;
            } else {
                int column = land % LAND_COLUMNS;
                int row = land / LAND_COLUMNS;
                // Plots step 15 in x and 12 in z, which leaves 4- and 3-block gaps. cow is {116,
                // 120, 11, 9}, and mooshroom, the sixth land kind, starts a new row at {116, 132,
                // 11, 9}.
                PEN_BOX[i] = new int[] {116 + column * (LAND_W + 4), 120 + row * (LAND_D + 3),
                        LAND_W, LAND_D};
                land++;
            }
        }
    }

    /** Pen categories laid out as flyer pens. */
    private static boolean flies(String kind) {
        return kind.equals("chicken") || kind.equals("parrot") || kind.equals("bee")
                || kind.equals("other");
    }

    public static Zone zoneFor(Soldier s) {
        if (s == null) {
            return DECK;
        }
        // Water creatures go to the pens even when their category is not "animal".
        if ("animal".equals(s.category) || isWater(s.typeId)) {
            return PENS;
        }
        return DECK;
    }

    /** The pen category for an entity type. */
    public static int penOf(String typeId) {
        String path = path(typeId);
        if (isWater(typeId)) {
            return 0; // the water pen takes every water creature
        }
        // All horse-like mounts share the horse pen.
        int horse = kind("horse");
        if (path.equals("horse") || path.equals("donkey") || path.equals("mule")
                || path.equals("camel") || path.equals("skeleton_horse")
                || path.equals("zombie_horse")) {
            return horse;
        }
        // Slot 0 and the catch-all are never matched by name. The first match wins, and a suffix
        // counts, so "trader_llama" goes to the llama pen.
        for (int i = 1; i < PENS_BY_KIND.length - 1; i++) {
            String kind = PENS_BY_KIND[i];
            if (path.equals(kind) || path.endsWith("_" + kind)
                    || kind.equals("mooshroom") && path.contains("mooshroom")) {
                return i;
            }
        }
        // Not listed: the catch-all pen.
        return PENS_BY_KIND.length - 1;
    }

    public static int penCount() {
        return PENS_BY_KIND.length;
    }

    /** {x, z, w, d} for a category; out-of-range slots map to the catch-all. */
    public static int[] penBox(int slot) {
        // Negative and too-large slots both fall back to the catch-all.
        int index = slot >= 0 && slot < PEN_BOX.length ? slot : PEN_BOX.length - 1;
        return PEN_BOX[index];
    }

    /** The {x, z} corner of a category's plot. */
    public static int[] penCorner(int slot) {
        int[] b = penBox(slot);
        // penBox returns the table's own row, which must not be written to, so a new pair is
        // returned here.
        return new int[] {b[0], b[1]};
    }

    /** Where a soldier currently stands. */
    public static Vec3 spot(Soldier s, int feet) {
        return aim(s, feet, false);
    }

    /**
     * The soldier's current waypoint: the transport spot, a point in its
     * pen, or a deck waypoint with a small per-soldier offset. The
     * {@code advance} flag is not used.
     */
    public static Vec3 aim(Soldier s, int feet, boolean advance) {
        if (s.transport) {
            return new Vec3(TRANSPORT_X, feet, TRANSPORT_Z);
        }
        // The cursor lives only in memory, so every soldier restarts at index 0 after a server
        // restart. floorMod keeps any count in range.
        int n = CURSOR.getOrDefault(s.id, 0);
        if (zoneFor(s) == PENS) {
            return penPoint(s, feet, n);
        }
        int[] route = deckRoute(s.id);
        int[] here = DECK_WALK[route[Math.floorMod(n, route.length)]];
        // A per-waypoint scatter keeps the crew from standing in one column.
        long h = s.id.getLeastSignificantBits() ^ 42470972311L * n;
        double jx = (Math.floorMod(h, 5) - 2) * 0.7D;
        double jz = (Math.floorMod(h >> 4, 5) - 2) * 0.7D;
        return new Vec3(here[0] + 0.5D + jx, feet, here[1] + 0.5D + jz);
    }

    /** Moves the soldier on to its next waypoint once it is close to the current one. */
    public static void advanceIfClose(Soldier s, double x, double y, double z, int feet) {
        Vec3 p = aim(s, feet, false);
        double dx = x - p.x;
        double dy = y - p.y;
        double dz = z - p.z;
        // Squared horizontal reach: 1.5 blocks in the pens, 3 on the deck.
        double reach = zoneFor(s) == PENS ? 2.25D : 9.0D;
        // The height check stops a mob on another level directly above or below from counting as
        // arrived.
        if (dx * dx + dz * dz < reach && Math.abs(dy) < 3.0D) {
            // One cursor serves both the deck route and the pen route, so a soldier that changes
            // zone keeps its index.
            CURSOR.put(s.id, CURSOR.getOrDefault(s.id, 0) + 1);
        }
    }

    /** Current waypoint index per soldier. */
    private static final Map<UUID, Integer> CURSOR = new HashMap<>();

    /** A soldier's deck circuit, shuffled the first time they walk it. */
    private static final Map<UUID, int[]> DECK_ROUTES = new HashMap<>();

    /** A soldier's pen circuit, shuffled the first time they walk it. */
    private static final Map<UUID, int[]> PEN_ROUTES = new HashMap<>();

    private static int[] deckRoute(UUID id) {
        int[] route = DECK_ROUTES.get(id);
        if (route != null) {
            return route;
        }
        // The route depends only on the id, so it is the same after a restart. The halves are
        // mixed differently from the pen seed so the two shuffles differ.
        long seed = id.getMostSignificantBits()
                ^ Long.rotateLeft(id.getLeastSignificantBits(), 17);
        route = shuffle(seed, DECK_WALK.length);
        DECK_ROUTES.put(id, route);
        return route;
    }

    /** Whether the soldier has fallen below the base or left its pen or the deck area. */
    public static boolean offTheBase(Soldier s, double x, double y, double z, int feet) {
        // Anything more than 8 blocks below the deck counts as fallen, in any zone.
        if (y < feet - 8.0D) {
            return true; // fallen below the deck
        }
        // A pen animal belongs inside its plot; the margin covers the fence.
        if (zoneFor(s) == PENS) {
            int[] box = penBox(penOf(s.typeId));
            return x < box[0] - 1.5D || x > box[0] + box[2] + 1.5D
                    || z < box[1] - 1.5D || z > box[1] + box[3] + 1.5D;
        }
        double dx = x - DECK.x;
        double dz = z - DECK.z;
        // This allows 79 blocks from (45, 110), compared as squares (6241) to avoid a square root.
        double reach = DECK.radius + 24.0D;
        return dx * dx + dz * dz > reach * reach;
    }

    /**
     * A point inside the soldier's pen, taken from a 3x3 grid inset from the
     * fence and walked in the soldier's own shuffled order. Swimmers and
     * flyers are raised above the feet height.
     */
    private static Vec3 penPoint(Soldier s, int feet, int n) {
        int[] plot = penBox(penOf(s.typeId));
        int[] order = penRoute(s.id);
        int spot = order[Math.floorMod(n, order.length)];
        // Inset a fifth of the plot, at least two blocks.
        int border = Math.max(2, Math.min(plot[2], plot[3]) / 5);
        int cols = 3;
        int xi = spot % cols;
        int zi = spot / cols;
        // Plots too small for the inset get a span of 0, so all nine points collapse onto the
        // inset corner.
        double spanX = Math.max(0, plot[2] - 2 * border - 1) / 2.0D;
        double spanZ = Math.max(0, plot[3] - 2 * border - 1) / 2.0D;
        double px = plot[0] + border + 0.5D + xi * spanX;
        double pz = plot[1] + border + 0.5D + zi * spanZ;
        double py = feet;
        if (isWater(s.typeId)) {
            // spot % 3 is the column, so swimmers sit 0.4, 1.4 or 2.4 above the feet and flyers 2,
            // 3 or 4.
            py = feet + 0.4D + spot % 3;
        } else if (isFlying(s.typeId)) {
            py = feet + 2.0D + spot % 3;
        }
        return new Vec3(px, py, pz);
    }

    /** A soldier's route over the nine pen points. */
    private static int[] penRoute(UUID id) {
        int[] route = PEN_ROUTES.get(id);
        if (route != null) {
            return route;
        }
        long seed = id.getLeastSignificantBits()
                ^ Long.rotateLeft(id.getMostSignificantBits(), 11);
        // 9 is the 3x3 grid of pen points.
        route = shuffle(seed, 9);
        PEN_ROUTES.put(id, route);
        return route;
    }

    public static boolean isWater(String typeId) {
        String path = path(typeId);
        // Substring matches catch variants such as "tropical_fish", "pufferfish" and "glow_squid".
        return path.contains("fish") || path.contains("squid") || path.equals("dolphin")
                || path.equals("axolotl") || path.equals("tadpole") || path.contains("nautilus");
    }

    /** Entity types that hover above their pen. */
    public static boolean isFlying(String typeId) {
        String path = path(typeId);
        return path.equals("parrot") || path.endsWith("_parrot") || path.equals("bee")
                || path.equals("bat") || path.equals("allay") || path.equals("vex")
                || path.equals("phantom") || path.equals("happy_ghast");
    }

    /** The category name of a pen, clamped to the table. */
    public static String penKind(int pen) {
        return PENS_BY_KIND[Math.max(0, Math.min(PENS_BY_KIND.length - 1, pen))];
    }

    /** Whether a pen (other than the water pen) is laid out as a flyer pen. */
    public static boolean penFlies(int pen) {
        // The water pen is never a flyer pen, and out-of-range pens give false.
        return pen > 0 && pen < PENS_BY_KIND.length && flies(PENS_BY_KIND[pen]);
    }

    /** Index of a category, or the catch-all if not listed. */
    private static int kind(String kind) {
        for (int i = 0; i < PENS_BY_KIND.length; i++) {
            if (PENS_BY_KIND[i].equals(kind)) {
                return i;
            }
        }
        return PENS_BY_KIND.length - 1;
    }

    /** Deterministic permutation of 0..length-1. */
    private static int[] shuffle(long seed, int length) {
        int[] route = new int[length];
        for (int i = 0; i < length; i++) {
            route[i] = i;
        }
        // A seeded Fisher-Yates shuffle, so the same seed always gives the same permutation.
        // Lengths 0 and 1 come back unchanged.
        RandomSource rng = RandomSource.create(seed);
        for (int i = length - 1; i > 0; i--) {
            int j = rng.nextInt(i + 1);
            int tmp = route[i];
            route[i] = route[j];
            route[j] = tmp;
        }
        return route;
    }

    private static String path(String typeId) {
        // A null type id matches no category and ends up in the catch-all pen.
        if (typeId == null) {
            return "";
        }
        int colon = typeId.indexOf(':');
        // The namespace is dropped, so "minecraft:cow" and a cow from another namespace share the
        // cow pen.
        return colon >= 0 ? typeId.substring(colon + 1) : typeId;
    }
}
