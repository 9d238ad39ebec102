/*
 * Builds a fixed warehouse room in the home level and keeps display entities in it that mirror the
 * stored crates; players withdraw item crates by using those displays. build writes the floor,
 * walls, roof and columns and then clears shown. tick runs once every 20 ticks while a player is
 * near. It compares a signature of landed crates with shown and calls rebuild, which discards
 * every tagged display and spawns new ones onto precomputed hooks and pallet slots. spawn gives
 * each entity the shared tag and a crate-id tag and records its UUID in LIVE, which onLoad and
 * intact consult. use and take read the crate tag back to remove the crate from storage and hand
 * its stack to the owner.
 */
package dev.fulton.motherbase.base;

import com.mojang.math.Transformation;

import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.extract.CargoLift;
import dev.fulton.motherbase.mixin.ItemFrameAccess;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.RosterData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The warehouse building. Every item crate hangs on a wall hook as an item frame, with a
 * count label when it holds more than one; every placeable crate sits on the pallets as a
 * display of its block.
 *
 * These entities are only displays, never the inventory. The crate list in
 * {@link CargoStorage} stays authoritative; sneak and use an item frame to take goods out.
 *
 * The room is rebuilt when the contents change, and an intact-check every 10 seconds
 * brings back any display that went missing.
 */
public final class Warehouse {
    /**
     * Inclusive block bounds of the room shell, 27 blocks a side; the perimeter ring carries the
     * walls and the interior spans 25 to 49 on both axes.
     */
    public static final int X0 = 24, X1 = 50, Z0 = 46, Z1 = 72;
    /** The floor clearing extends past the door wall up to this z. */
    private static final int APRON = 74;
    /**
     * DOOR0..DOOR1 is the five-block doorway in the z = Z1 wall; HEIGHT is the roof's offset above
     * the floor, so walls fill floor+1 to floor+9.
     */
    private static final int DOOR0 = 35, DOOR1 = 39, HEIGHT = 10;
    /** Four pallet columns by seven rows of 2x2 pallets. */
    private static final int[] ISLAND_X = {27, 30, 43, 46};
    /**
     * Each entry is an island's low corner; pallet and slots both assume the island extends one
     * more block along x and z.
     */
    private static final int[] ISLAND_Z = {49, 52, 55, 58, 61, 64, 67};
    /**
     * Crates per pallet block, so the pallets hold 28 islands times 4 blocks times 3 layers, 336
     * placeable crates.
     */
    private static final int LAYERS = 3;
    /**
     * CRATE is followed by the crate's UUID so that a clicked display can be traced back to its
     * crate.
     */
    private static final String TAG = "fulton_warehouse";
    private static final String CRATE = "fulton_crate:";
    private static final int FLAGS = 2 | 16;
    /** Displays we spawned this session, so a stray entity on disk never doubles up. */
    private static final Set<UUID> LIVE = new HashSet<>();
    /** The contents signature the room currently shows; null forces a rebuild. */
    private static String shown = null;

    private static final BlockState ORANGE =
            Blocks.DYED_TERRACOTTA.orange().defaultBlockState();
    private static final BlockState GRAY =
            Blocks.DYED_TERRACOTTA.cyan().defaultBlockState();
    private static final BlockState STRIPE =
            Blocks.CONCRETE.yellow().defaultBlockState();
    private static final BlockState PALLET =
            Blocks.STRIPPED_SPRUCE_WOOD.defaultBlockState();
    private static final BlockState COLUMN =
            Blocks.CONCRETE.orange().defaultBlockState();

    private Warehouse() {}

    /** Discards warehouse displays that were not spawned in this session. */
    public static void onLoad(Entity e) {
        // LIVE exists only in memory, so after a restart every tagged display loaded from disk is
        // discarded here and the rebuild forced by the null shown replaces it.
        if (e.entityTags().contains(TAG) && !LIVE.contains(e.getUUID())) e.discard();
    }

    public static InteractionResult use(Player player, Level level,
                                        InteractionHand hand, Entity entity) {
        // Each rejected case returns PASS, which leaves the interaction to normal handling; only a
        // server-side, main-hand use on a tagged entity reaches take.
        if (level.isClientSide() || hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (!entity.entityTags().contains(TAG)) return InteractionResult.PASS;
        return take(sp, entity);
    }

    public static int floorY() {
        // build, rebuild, the hooks and the pallet slots all take their heights from this value,
        // and the support columns stop one block below it.
        return 134;
    }

    /** Unconditional rebuild, used when the base itself is set up. */
    public static void build(ServerLevel level) {
        int floor = floorY();
        // Loading the nine chunks first lets the block writes below land in loaded chunks.
        loadChunks(level);
        BlockState air = Blocks.AIR.defaultBlockState();

        // Open the whole warehouse site on top of the grid, yard included.
        for (int x = X0; x <= X1; x++)
            for (int z = Z0; z <= APRON; z++) {
                set(level, x, floor, z, floorBlock(x, z));
                // Twelve blocks are cleared, two above the roof offset, so the roof layer and the
                // space just over it start empty.
                for (int h = 1; h <= 12; h++) set(level, x, floor + h, z, air);
            }

        // The four walls plus a roof, ten blocks up.
        for (int x = X0; x <= X1; x++)
            for (int z = Z0; z <= Z1; z++) {
                boolean perim = x == X0 || x == X1 || z == Z0 || z == Z1;
                // Corners have both flags set, which makes them pillars in wall.
                if (perim) wall(level, x, z, floor, x == X0 || x == X1, z == Z0 || z == Z1);
                BlockState roof;
                // Inside the perimeter a sea lantern goes wherever x mod 4 is 1 and z mod 4 is 3,
                // for example (25,47) and (29,51), which gives a regular grid of lights.
                if (perim) roof = Blocks.IRON_BLOCK.defaultBlockState();
                else if (Math.floorMod(x, 4) == 1 && Math.floorMod(z, 4) == 3)
                    roof = Blocks.SEA_LANTERN.defaultBlockState();
                else roof = GRAY;
                set(level, x, floor + HEIGHT, z, roof);
            }

        // Support columns from y 63 up to the floor.
        int[][] posts = {{X0, Z0}, {X1, Z0}, {X0, Z1}, {X1, Z1}, {(DOOR0 + DOOR1 + 1) / 2, Z0},
                {X0, (Z0 + Z1) / 2}, {X1, (Z0 + Z1) / 2}};
        // Seven posts: the four corners, one at x (35+39+1)/2 = 37 on the z = Z0 wall, and one at
        // z 59 on each side wall.
        for (int[] p : posts)
            for (int y = 63; y < floor; y++) set(level, p[0], y, p[1], COLUMN);

        shown = null;   // next tick fills the shelves for whatever is in storage
        FultonMod.LOG.info("Mother Base warehouse built at x {}..{}, z {}..{}", X0, X1, Z0, Z1);
    }

    /** Striped apron at the door, wooden pallets, and stripes flanking the door aisle. */
    private static BlockState floorBlock(int x, int z) {
        // Not inside means the perimeter ring or the apron rows, z 73 and 74.
        boolean inside = x > X0 && x < X1 && z > Z0 && z < Z1;
        if (!inside) {
            boolean door = x >= DOOR0 && x <= DOOR1 && z >= Z1;
            // In front of the door the stripes form a checkerboard: (36,72) sums to 108, which is
            // even, so it is a stripe, while (35,72) is gray.
            return door && (x + z) % 2 == 0 ? STRIPE : GRAY;
        }
        if (pallet(x, z)) return PALLET;
        // The stripe lines at x 34 and x 40 edge the door aisle from z 48 up to the door wall.
        if ((x == DOOR0 - 1 || x == DOOR1 + 1) && z > Z0 + 1) return STRIPE;
        return GRAY;
    }

    private static boolean pallet(int x, int z) {
        boolean cx = false, cz = false;
        // x counts when it is either column of any island, for example 28 or 30; 29 lies between
        // two islands and is not pallet.
        for (int ix : ISLAND_X) cx |= (x == ix || x == ix + 1);
        for (int iz : ISLAND_Z) cz |= (z == iz || z == iz + 1);
        return cx && cz;
    }

    private static void wall(ServerLevel level, int x, int z, int floor,
                             boolean onX, boolean onZ) {
        // Pillars stand at the corners and at every sixth block from X0 or Z0: z 46, 52 … 70 on
        // the side walls and x 24, 30 … 48 on the other two.
        boolean pillar = (onX && onZ)
                || (onX ? (z - Z0) % 6 == 0 : (x - X0) % 6 == 0);
        boolean inDoor = z == Z1 && x >= DOOR0 && x <= DOOR1;
        boolean doorFrame = z == Z1 && (x == DOOR0 - 1 || x == DOOR1 + 1);
        // The doorway checks come first, so the opening (air up to h 4), the iron lintel and the
        // frame override the pillar and band rules.
        for (int h = 1; h < HEIGHT; h++) {
            BlockState s;
            if (inDoor && h <= 4) s = Blocks.AIR.defaultBlockState();
            else if ((inDoor && h == 5) || (doorFrame && h <= 5)) s = Blocks.IRON_BLOCK.defaultBlockState();
            else if (pillar || h == 1 || h == HEIGHT - 1) s = GRAY;
            else if (h == 8) s = STRIPE;
            else if (h == 6 || h == 7) s = Blocks.GLASS.defaultBlockState();
            else s = ORANGE;
            set(level, x, floor + h, z, s);
        }
    }

    public static void tick(MinecraftServer server) {
        // Runs at ticks 5, 25, 45 and so on.
        if (FultonMod.ticks % 20 != 5) return;
        RosterData d = Roster.get(server);
        if (!d.built || d.layout < 8) return;
        ServerLevel home = MotherBase.level(server);
        // With no player near, shown is left unchanged, so a pending change is applied once
        // someone returns.
        if (home == null || !playerNear(home)) return;

        String sig = signature(server);
        // Every tenth run (ticks 5, 205, 405 …) also confirms that the tracked displays still
        // exist; on other runs only a signature change triggers a rebuild.
        boolean check = FultonMod.ticks % 200 == 5;
        if (sig.equals(shown) && (!check || intact(home))) return;
        rebuild(home, server);
        shown = sig;
    }

    /** Only keep the room up to date while a player is within 64 blocks of it. */
    private static boolean playerNear(ServerLevel home) {
        // The centre is (37.0, 59.0). Only horizontal distance counts, and squared values are
        // compared against 64*64 without taking a square root.
        double cx = (X0 + X1) / 2.0, cz = (Z0 + Z1) / 2.0;
        for (ServerPlayer p : home.players()) {
            double dx = p.getX() - cx, dz = p.getZ() - cz;
            if (dx * dx + dz * dz < 64 * 64) return true;
        }
        return false;
    }

    private static String signature(MinecraftServer server) {
        StringBuilder sb = new StringBuilder();
        for (CargoStorage.Crate c : CargoStorage.get(server).crates)
            if (!CargoLift.isFlying(c.id)) sb.append(c.id).append(c.kind.charAt(0));
        return sb.toString();
    }

    private static boolean intact(ServerLevel home) {
        for (UUID id : LIVE) {
            Entity e = home.getEntity(id);
            // A missing or removed display fails the check; when LIVE is empty the result is true.
            if (e == null || e.isRemoved()) return false;
        }
        return true;
    }

    private static void rebuild(ServerLevel level, MinecraftServer server) {
        int floor = floorY();
        loadChunks(level);
        // The box reaches one block above the roof; every tagged entity in it, whether spawned
        // this session or loaded from disk, is discarded.
        AABB shellBox = new AABB(X0, floor, Z0, X1 + 1, floor + HEIGHT + 1, Z1 + 1);
        for (Entity e : level.getEntitiesOfClass(Entity.class, shellBox,
                candidate -> candidate.entityTags().contains(TAG))) e.discard();
        LIVE.clear();

        List<Hook> hooks = hooks(floor);
        List<BlockPos> slots = slots(floor);
        // hi and si move on only after a successful spawn, so a crate that yields nothing keeps
        // its hook or slot free; crates beyond 332 hooks or 336 slots get no display.
        int hi = 0, si = 0;
        for (CargoStorage.Crate c : CargoStorage.get(server).crates) {
            if (CargoLift.isFlying(c.id)) continue;   // still in flight
            if ("item".equals(c.kind)) {
                if (hi < hooks.size() && hang(level, c, hooks.get(hi))) hi++;
            } else {
                if (si < slots.size() && stack(level, c, slots.get(si))) si++;
            }
        }
    }

    // --- Item crates: one frame each, plus a count label when there is more than one ------

    private record Hook(BlockPos pos, Direction facing) {}

    /** West wall, north wall, east wall, then the door wall with a gap around the door. */
    private static List<Hook> hooks(int floor) {
        List<Hook> out = new ArrayList<>();
        // Hook columns sit one block inside the walls: west z 70 to 48, north x 26 to 48, east z
        // 48 to 70, and the door wall without x 33 to 41. That makes 83 columns of four, or 332
        // hooks.
        for (int z = Z1 - 2; z >= 48; z--) column(out, X0 + 1, z, Direction.EAST, floor);
        for (int x = X0 + 2; x <= 48; x++) column(out, x, Z0 + 1, Direction.SOUTH, floor);
        for (int z = Z0 + 2; z <= Z1 - 2; z++) column(out, X1 - 1, z, Direction.WEST, floor);
        for (int x = X1 - 2; x >= X0 + 2; x--)
            if (x < DOOR0 - 2 || x > DOOR1 + 2)
                column(out, x, Z1 - 1, Direction.NORTH, floor);
        return out;
    }

    private static void column(List<Hook> out, int x, int z, Direction facing, int floor) {
        // Each column fills from floor+5 down to floor+2.
        for (int h = 5; h >= 2; h--)
            out.add(new Hook(new BlockPos(x, floor + h, z), facing));
    }

    // --- Placeable: pallets from the door inward, layers upward --------------------------

    private static List<BlockPos> slots(int floor) {
        List<int[]> islands = new ArrayList<>();
        for (int ix : ISLAND_X) for (int iz : ISLAND_Z) islands.add(new int[]{ix, iz});
        // Islands are sorted by squared distance from their centre to the door point (37.0, 72).
        // Island (30,67) scores 36+16 = 52, so it comes before (43,67) at 49+16 = 65.
        double dx0 = (DOOR0 + DOOR1) / 2.0, dz0 = Z1;
        islands.sort(Comparator.comparingDouble(is -> {
            double dx = is[0] + 1.0 - dx0, dz = is[1] + 1.0 - dz0;
            return dx * dx + dz * dz;
        }));
        List<BlockPos> ground = new ArrayList<>();
        for (int[] is : islands) {
            ground.add(new BlockPos(is[0], floor + 1, is[1]));
            ground.add(new BlockPos(is[0] + 1, floor + 1, is[1]));
            ground.add(new BlockPos(is[0], floor + 1, is[1] + 1));
            ground.add(new BlockPos(is[0] + 1, floor + 1, is[1] + 1));
        }
        List<BlockPos> out = new ArrayList<>();
        // The layer loop is outermost, so every pallet block gets a first crate before any block
        // gets a second.
        for (int l = 0; l < LAYERS; l++)
            for (BlockPos g : ground) out.add(g.above(l));
        return out;
    }

    // --- Spawning -------------------------------------------------------------------------

    private static boolean hang(ServerLevel level, CargoStorage.Crate c, Hook h) {
        ItemStack stack = CargoLift.stack(level, c);
        // Returning false leaves the hook free for the next crate.
        if (stack.isEmpty()) return false;
        ItemFrame frame = new ItemFrame(level, h.pos, h.facing);
        ((ItemFrameAccess) frame).fulton$setFixed(true);
        frame.setItem(stack.copyWithCount(1), false);
        spawn(level, frame, c);
        if (stack.getCount() > 1) {
            Display.TextDisplay tag = EntityTypes.TEXT_DISPLAY.create(level, EntitySpawnReason.EVENT);
            if (tag != null) {
                tag.setText(Component.literal(String.valueOf(stack.getCount())));
                tag.setBillboardConstraints(Display.BillboardConstraints.FIXED);
                tag.setTransformation(new Transformation(new Vector3f(), new Quaternionf(),
                        new Vector3f(0.45f), new Quaternionf()));
                double out = 0.09;   // just past the frame's face
                // The label sits 0.41 from the block centre toward the wall; a hook at x 25 facing
                // east puts it at x 25.09.
                tag.setPos(h.pos.getX() + 0.5 - h.facing.getStepX() * (0.5 - out),
                        h.pos.getY() + 0.04, h.pos.getZ() + 0.5 - h.facing.getStepZ() * (0.5 - out));
                tag.setYRot(h.facing.toYRot());
                spawn(level, tag, c);
            }
        }
        return true;
    }

    private static boolean stack(ServerLevel level, CargoStorage.Crate c, BlockPos slot) {
        BlockState state = CargoLift.state(level, c);
        if (state == null) return false;
        // Deterministic small turn and nudge per crate, so the stacks never look identical.
        long seed = c.id.getLeastSignificantBits();
        // seed mod 9 runs from 0 to 8, so yaw ranges from -6 to 6 degrees; jx and jz range from
        // -0.03 to 0.03. Seed 22 gives no turn, jx -0.02 and jz -0.03.
        float yaw = (float) Math.toRadians((Math.floorMod(seed, 9) - 4) * 1.5);
        double jx = (Math.floorMod(seed >> 4, 7) - 3) * 0.01;
        double jz = (Math.floorMod(seed >> 8, 7) - 3) * 0.01;
        Quaternionf q = new Quaternionf().rotateY(yaw);
        Item item = state.getBlock().asItem();
        Display d;
        // Model blocks without a block entity, and any block whose item is air, get a block
        // display; every other block gets an item display.
        if ((!state.hasBlockEntity() && state.getRenderShape() == RenderShape.MODEL)
                || item == Items.AIR) {
            Display.BlockDisplay bd = EntityTypes.BLOCK_DISPLAY.create(level, EntitySpawnReason.EVENT);
            if (bd == null) return false;
            bd.setBlockState(state);
            // A block display draws from its corner, so the rotated (-0.5, 0, -0.5) offset turns
            // the block about its own centre line.
            Vector3f at = q.transform(new Vector3f(-0.5f, 0f, -0.5f));
            bd.setTransformation(new Transformation(at, q, new Vector3f(1f), new Quaternionf()));
            d = bd;
        } else {
            // Block entities and non-model blocks are shown as their item instead.
            Display.ItemDisplay idp = EntityTypes.ITEM_DISPLAY.create(level, EntitySpawnReason.EVENT);
            if (idp == null) return false;
            idp.setItemStack(new ItemStack(item));
            idp.setItemTransform(ItemDisplayContext.NONE);
            // Raises the item half a block above the slot's base.
            idp.setTransformation(new Transformation(new Vector3f(0f, 0.5f, 0f), q,
                    new Vector3f(1f), new Quaternionf()));
            d = idp;
        }
        // The slot's y is floor+1 plus the layer, and x and z are the block centre plus the
        // jitter.
        d.setPos(slot.getX() + 0.5 + jx, slot.getY(), slot.getZ() + 0.5 + jz);
        spawn(level, d, c);
        return true;
    }

    private static void spawn(ServerLevel level, Entity e, CargoStorage.Crate c) {
        e.addTag(TAG);
        e.addTag(CRATE + c.id);
        // The UUID is recorded before addFreshEntity, so onLoad and intact already know the
        // entity.
        LIVE.add(e.getUUID());
        level.addFreshEntity(e);
    }

    // --- Withdrawal -----------------------------------------------------------------------

    private static InteractionResult take(ServerPlayer player, Entity entity) {
        UUID id = crateOf(entity);
        if (id == null || !(entity.level() instanceof ServerLevel level))
            return InteractionResult.PASS;
        MinecraftServer server = level.getServer();
        // The lookup uses the player's UUID, and a null result is reported as belonging to another
        // commander.
        CargoStorage.Crate c = CargoStorage.find(server, player.getUUID(), id);
        if (c == null) {
            player.sendOverlayMessage(Component.literal("That crate belongs to another commander."));
            return InteractionResult.FAIL;
        }
        if (!"item".equals(c.kind) || CargoLift.isFlying(c.id)) return InteractionResult.PASS;
        ItemStack stack = CargoLift.stack(level, c);
        if (stack.isEmpty()) return InteractionResult.FAIL;
        String where = c.name + (stack.getCount() > 1 ? " x" + stack.getCount() : "");
        // A plain use only shows the name and count; taking the crate requires sneaking.
        if (!player.isShiftKeyDown()) {
            player.sendOverlayMessage(Component.literal(where + "   (sneak + use to take it)"));
            return InteractionResult.SUCCESS;
        }
        // Remove the crate before handing out the stack.
        CargoStorage.remove(server, c.id);
        // Removing the crate changes the signature, so the next run of tick rebuilds the room
        // without its displays.
        player.getInventory().placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
        level.playSound(null, entity.blockPosition(), SoundEvents.ITEM_FRAME_REMOVE_ITEM,
                SoundSource.PLAYERS, 1.0f, 1.0f);
        player.sendOverlayMessage(Component.literal("Took " + where + " from the warehouse."));
        return InteractionResult.SUCCESS;
    }

    private static UUID crateOf(Entity entity) {
        for (String tag : entity.entityTags())
            if (tag.startsWith(CRATE)) {
                try {
                    return UUID.fromString(tag.substring(CRATE.length()));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        return null;
    }

    private static void loadChunks(ServerLevel level) {
        // Chunks x 1..3 and z 2..4 cover blocks 16..63 and 32..79, which contain the shell and
        // apron at x 24..50 and z 46..74.
        for (int cx = 1; cx <= 3; cx++)
            for (int cz = 2; cz <= 4; cz++) level.getChunk(cx, cz);
    }

    private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
        level.setBlock(new BlockPos(x, y, z), state, FLAGS);
    }
}
