/*
 * Defines the custom payloads that carry tablet, ragdoll, dart, cutscene, rename, transport and
 * trader-call data between client and server, and the server-side handlers for the client-sent
 * ones. Each payload is a record with a namespaced type and a stream codec whose encoder and
 * decoder must write and read the same fields in the same order. Handlers mostly forward to
 * roster, storage, structure, extraction and travel code. transport, deploy, rename and action
 * finish by calling sendRoster, which rebuilds a JSON snapshot of the player's structures,
 * soldiers and crates and sends it back as RosterS2C so the tablet shows the new state. deploy
 * turns a comma-separated id list into soldiers, crates and structures and places each group
 * around the chosen point.
 */
package dev.fulton.motherbase.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.travel.Transport;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Network payloads for the iDroid tablet and ragdolls, plus the server-side handlers.
 */
public final class Packets {

    /**
     * The private constructor keeps this holder of static payload types and handlers from being
     * instantiated.
     */
    private Packets() {
    }

    /**
     * Carries the JSON snapshot built by sendRoster as one string; open is passed through
     * unchanged, and the handlers in this class always pass false.
     */
    public record RosterS2C(String json, boolean open) implements CustomPacketPayload {
        public static final Type<RosterS2C> TYPE = new Type<>(Identifier.fromNamespaceAndPath("fulton", "roster"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RosterS2C> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    // The 2,000,000-character cap must match on both sides: a longer snapshot
                    // fails to encode, and a decoder with a smaller cap would reject it.
                    buf.writeUtf(packet.json, 2_000_000);
                    buf.writeBoolean(packet.open);
                },
                buf -> new RosterS2C(buf.readUtf(2_000_000), buf.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * ids holds comma-separated UUID strings that deploy parses; pos is the drop marker the player
     * chose.
     */
    public record DeployC2S(BlockPos pos, String ids) implements CustomPacketPayload {
        public static final Type<DeployC2S> TYPE = new Type<>(Identifier.fromNamespaceAndPath("fulton", "deploy"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DeployC2S> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    BlockPos.STREAM_CODEC.encode(buf, packet.pos);
                    // With a 36-character UUID plus a comma per entry, the 32767 cap fits at most
                    // 885 ids.
                    buf.writeUtf(packet.ids, 32767);
                },
                buf -> new DeployC2S(BlockPos.STREAM_CODEC.decode(buf), buf.readUtf(32767)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Ragdoll pose points for an entity; decoding rejects more than 96 values.
     */
    public record RagdollPoseS2C(int entityId, float[] points) implements CustomPacketPayload {
        public static final Type<RagdollPoseS2C> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("fulton", "ragdoll_pose"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RagdollPoseS2C> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    // Layout is entity id, then the point count, then the floats; the decoder
                    // reads them back in this order.
                    buf.writeVarInt(packet.entityId);
                    buf.writeVarInt(packet.points.length);
                    for (float point : packet.points) {
                        buf.writeFloat(point);
                    }
                },
                buf -> {
                    int entityId = buf.readVarInt();
                    int count = buf.readVarInt();
                    // The count is checked before the array is allocated, so a negative or
                    // oversized count raises an exception instead of sizing the array; senders
                    // must keep points at 96 or fewer for the payload to decode.
                    if (count < 0 || count > 96) {
                        throw new IllegalArgumentException("ragdoll pose");
                    }
                    float[] points = new float[count];
                    for (int i = 0; i < count; i++) {
                        points[i] = buf.readFloat();
                    }
                    return new RagdollPoseS2C(entityId, points);
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Holds only the entity id as a VarInt.
     */
    public record RagdollClearS2C(int entityId) implements CustomPacketPayload {
        public static final Type<RagdollClearS2C> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("fulton", "ragdoll_clear"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RagdollClearS2C> CODEC = StreamCodec.of(
                (buf, packet) -> buf.writeVarInt(packet.entityId),
                buf -> new RagdollClearS2C(buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Holds the mob's UUID, a position and a direction as floats, a kind byte and an ammo string
     * of up to 32 characters.
     */
    public record DartPinS2C(
            java.util.UUID mob, float x, float y, float z,
            float dx, float dy, float dz, byte kind, String ammo) implements CustomPacketPayload {
        /**
         * The kind values are written as a single byte; the decoder does not check that a received
         * byte is one of them.
         */
        public static final byte SYRINGE = 0;
        public static final byte BULLET = 1;
        public static final byte HOLE = 2;
        public static final byte CRATER = 3;
        public static final Type<DartPinS2C> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("fulton", "dart_pin"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DartPinS2C> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    // Field order here must match the constructor argument order in the decoder:
                    // UUID, three position floats, three direction floats, kind, then ammo.
                    buf.writeUUID(packet.mob);
                    buf.writeFloat(packet.x);
                    buf.writeFloat(packet.y);
                    buf.writeFloat(packet.z);
                    buf.writeFloat(packet.dx);
                    buf.writeFloat(packet.dy);
                    buf.writeFloat(packet.dz);
                    buf.writeByte(packet.kind);
                    buf.writeUtf(packet.ammo, 32);
                },
                buf -> new DartPinS2C(buf.readUUID(), buf.readFloat(), buf.readFloat(),
                        buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                        buf.readByte(), buf.readUtf(32)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries only a UUID, written and read as two longs by the buffer.
     */
    public record RagdollTakenS2C(java.util.UUID id) implements CustomPacketPayload {
        public static final Type<RagdollTakenS2C> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("fulton", "ragdoll_taken"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RagdollTakenS2C> CODEC =
                StreamCodec.of((buf, p) -> buf.writeUUID(p.id), buf -> new RagdollTakenS2C(buf.readUUID()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries a single float; no range is enforced when encoding or decoding.
     */
    public record CutsceneS2C(float darkness) implements CustomPacketPayload {
        public static final Type<CutsceneS2C> TYPE = new Type<>(Identifier.fromNamespaceAndPath("fulton", "cutscene"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CutsceneS2C> CODEC =
                StreamCodec.of((buf, packet) -> buf.writeFloat(packet.darkness),
                        buf -> new CutsceneS2C(buf.readFloat()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client asks the server to grab the ragdoll entity at the given point. */
    public record RagdollGrabC2S(int entityId, double x, double y, double z) implements CustomPacketPayload {
        /**
         * The entity id goes as a VarInt and the point as three full doubles.
         */
        public static final Type<RagdollGrabC2S> TYPE = new Type<>(Identifier.fromNamespaceAndPath("fulton", "ragdoll_grab"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RagdollGrabC2S> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    buf.writeVarInt(packet.entityId);
                    buf.writeDouble(packet.x);
                    buf.writeDouble(packet.y);
                    buf.writeDouble(packet.z);
                },
                buf -> new RagdollGrabC2S(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client sends the point the held ragdoll should be carried to. */
    public record RagdollCarryC2S(int entityId, double x, double y, double z) implements CustomPacketPayload {
        /**
         * Same wire layout as RagdollGrabC2S but a separate type id, so the two are decoded and
         * handled separately.
         */
        public static final Type<RagdollCarryC2S> TYPE = new Type<>(Identifier.fromNamespaceAndPath("fulton", "ragdoll_carry"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RagdollCarryC2S> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    buf.writeVarInt(packet.entityId);
                    buf.writeDouble(packet.x);
                    buf.writeDouble(packet.y);
                    buf.writeDouble(packet.z);
                },
                buf -> new RagdollCarryC2S(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Rename a soldier, kept structure, or storage crate. */
    public record RenameC2S(String kind, java.util.UUID id, String name) implements CustomPacketPayload {
        /**
         * kind is limited to 16 characters and name to 32; rename cleans the name again and cuts
         * it to 32 after cleaning.
         */
        public static final Type<RenameC2S> TYPE = new Type<>(Identifier.fromNamespaceAndPath("fulton", "rename"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RenameC2S> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    // rename matches kind against "staff", "structure" and "storage"; any other
                    // value changes nothing.
                    buf.writeUtf(packet.kind, 16);
                    buf.writeUUID(packet.id);
                    buf.writeUtf(packet.name, 32);
                },
                buf -> new RenameC2S(buf.readUtf(16), buf.readUUID(), buf.readUtf(32)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Toggle transport for a roster entry. */
    public record TransportC2S(java.util.UUID id) implements CustomPacketPayload {
        /**
         * Carries only the UUID of the roster entry whose transport flag is flipped.
         */
        public static final Type<TransportC2S> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("fulton", "transport"));
        public static final StreamCodec<RegistryFriendlyByteBuf, TransportC2S> CODEC =
                StreamCodec.of((buf, packet) -> buf.writeUUID(packet.id),
                        buf -> new TransportC2S(buf.readUUID()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The action string, up to 16 characters, goes unchanged to TraderCall.handle together with
     * the id.
     */
    public record CallC2S(java.util.UUID id, String action) implements CustomPacketPayload {
        public static final Type<CallC2S> TYPE = new Type<>(Identifier.fromNamespaceAndPath("fulton", "call"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CallC2S> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    buf.writeUUID(packet.id);
                    buf.writeUtf(packet.action, 16);
                },
                buf -> new CallC2S(buf.readUUID(), buf.readUtf(16)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The reply line is capped at 512 characters on both encode and decode.
     */
    public record CallS2C(java.util.UUID id, boolean answered, boolean canTrade, String line)
            implements CustomPacketPayload {
        public static final Type<CallS2C> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("fulton", "call_reply"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CallS2C> CODEC = StreamCodec.of(
                (buf, packet) -> {
                    buf.writeUUID(packet.id);
                    buf.writeBoolean(packet.answered);
                    buf.writeBoolean(packet.canTrade);
                    buf.writeUtf(packet.line, 512);
                },
                buf -> new CallS2C(buf.readUUID(), buf.readBoolean(), buf.readBoolean(),
                        buf.readUtf(512)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * action() matches the string against "recall", "visit" and "return" and only logs anything
     * else.
     */
    public record ActionC2S(String action) implements CustomPacketPayload {
        public static final Type<ActionC2S> TYPE = new Type<>(Identifier.fromNamespaceAndPath("fulton", "action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ActionC2S> CODEC = StreamCodec.of(
                (buf, packet) -> buf.writeUtf(packet.action, 32),
                buf -> new ActionC2S(buf.readUtf(32)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Forwards straight to TraderCall and, unlike most handlers here, sends no roster refresh.
     */
    public static void call(ServerPlayer player, CallC2S packet) {
        dev.fulton.motherbase.roster.TraderCall.handle(player, packet.id(), packet.action());
    }

    /**
     * The roster is resent after the toggle so the tablet shows the new transport flag.
     */
    public static void transport(ServerPlayer player, TransportC2S packet) {
        Transport.toggle(player, packet.id());
        sendRoster(player, false);
    }

    /**
     * The whole packet goes to SarosBridge, which reads the entity id and point itself.
     */
    public static void grab(ServerPlayer player, RagdollGrabC2S packet) {
        dev.fulton.motherbase.extract.SarosBridge.grab(player, packet);
    }

    public static void carry(ServerPlayer player, RagdollCarryC2S packet) {
        dev.fulton.motherbase.extract.SarosBridge.carry(player, packet);
    }

    /** Fill the tablet roster and every owned storage item. */
    public static void sendRoster(ServerPlayer player, boolean open) {
        // Three arrays are filled, then wrapped in one root object under "staff", "structures" and
        // "storage".
        JsonArray staff = new JsonArray();
        JsonArray structures = new JsonArray();
        for (dev.fulton.motherbase.base.StructureYard.Kept k
                : dev.fulton.motherbase.base.StructureYard.list(player.level().getServer())) {
            // Structures with no owner, owned by someone else, or currently busy in a drop are
            // left out of the list.
            if (k.owner == null || !k.owner.equals(player.getUUID())
                    || dev.fulton.motherbase.extract.StructureDrop.isBusy(k.id)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", k.id.toString());
            o.addProperty("name", k.name);
            o.addProperty("blocks", k.blocks);
            o.addProperty("width", k.width);
            o.addProperty("height", k.height);
            o.addProperty("depth", k.depth);
            o.addProperty("x", k.x);
            o.addProperty("z", k.z);
            // A preview is computed for every listed structure each time the roster is rebuilt.
            o.addProperty("preview", dev.fulton.motherbase.base.StructureYard.preview(
                    player.level().getServer(), k));
            structures.add(o);
        }
        var roster = dev.fulton.motherbase.roster.Roster.get(player.level().getServer());
        for (dev.fulton.motherbase.roster.Soldier s : roster.soldiers) {
            if (!s.owner.equals(player.getUUID())) {
                continue;
            }
            // When the soldier is found as a living entity, its current health and max health
            // replace the stored values; otherwise the stored values are sent.
            var entity = dev.fulton.motherbase.roster.Roster.find(player.level().getServer(), s.id);
            float health = s.health;
            float max = s.maxHealth;
            if (entity instanceof net.minecraft.world.entity.LivingEntity live) {
                health = live.getHealth();
                max = live.getMaxHealth();
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id.toString());
            o.addProperty("name", s.codename);
            o.addProperty("original", s.originalName);
            o.addProperty("desc", s.descriptionId);
            o.addProperty("category", s.category);
            o.addProperty("status", s.status);
            o.addProperty("heal", dev.fulton.motherbase.ally.AllyGuard.secondsLeft(
                    player.level().getServer(), s));
            o.addProperty("transport", s.transport);
            o.addProperty("health", health);
            // The max is never sent below 1; a stored max of 0 goes out as 1.
            o.addProperty("max", Math.max(1f, max));
            o.addProperty("icon", s.icon);
            o.addProperty("type", s.typeId);
            // A soldier with no stored NBT is sent an empty string rather than a JSON null.
            o.addProperty("nbt", s.nbt == null ? "" : s.nbt.toString());
            staff.add(o);
        }
        JsonArray crates = new JsonArray();
        var level = player.level();
        for (var c : dev.fulton.motherbase.base.CargoStorage.get(level.getServer()).crates) {
            // Crates currently flying in a cargo lift are left out, as are crates of other owners.
            if (c.owner.equals(player.getUUID()) && !dev.fulton.motherbase.extract.CargoLift.isFlying(c.id)) {
                crates.add(describe(level, c));
            }
        }
        JsonObject root = new JsonObject();
        root.add("staff", staff);
        root.add("structures", structures);
        root.add("storage", crates);
        // The whole tree becomes one string, so its length is bounded by the RosterS2C codec cap.
        dev.fulton.motherbase.net.Net.send(player, new RosterS2C(root.toString(), open));
    }

    /** Describe a crate for the tablet: icon, name and what is stored inside. */
    private static JsonObject describe(
            ServerLevel level,
            dev.fulton.motherbase.base.CargoStorage.Crate c) {
        // The icon defaults to a chest and the count to 1; both are replaced only when a usable
        // stack or block item is found.
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id.toString());
        o.addProperty("name", c.name);
        o.addProperty("kind", c.kind);
        String icon = "minecraft:chest";
        int count = 1;
        // Only the kind "item" reads an item stack; every other kind is treated as a block state.
        if ("item".equals(c.kind)) {
            net.minecraft.world.item.ItemStack stack = dev.fulton.motherbase.extract.CargoLift.stack(level, c);
            if (!stack.isEmpty()) {
                icon = net.minecraft.core.registries.BuiltInRegistries.ITEM
                        .getKey(stack.getItem()).toString();
                count = stack.getCount();
            }
        } else {
            net.minecraft.world.level.block.state.BlockState state
                    = dev.fulton.motherbase.extract.CargoLift.state(level, c);
            // A block with no item form keeps the chest icon, but its block id is still sent when
            // the state exists.
            if (state != null && state.getBlock().asItem() != net.minecraft.world.item.Items.AIR) {
                icon = net.minecraft.core.registries.BuiltInRegistries.ITEM
                        .getKey(state.getBlock().asItem()).toString();
            }
            if (state != null) {
                o.addProperty("block", net.minecraft.core.registries.BuiltInRegistries.BLOCK
                        .getKey(state.getBlock()).toString());
            }
        }
        o.addProperty("icon", icon);
        o.addProperty("count", count);

        // Crate tag: item inventories and spawner contents.
        net.minecraft.nbt.CompoundTag tag = c.data.getCompoundOrEmpty("tag");
        java.util.Map<String, Integer> total = new java.util.LinkedHashMap<>();
        net.minecraft.nbt.ListTag items = tag.getListOrEmpty("Items");
        for (int i = 0; i < items.size(); i++) {
            net.minecraft.nbt.CompoundTag it = items.getCompoundOrEmpty(i);
            String id = it.getStringOr("id", "");
            if (!id.isEmpty()) {
                // A missing count counts as 1, and slots with the same id are summed in first-seen
                // order; counts of 64 and 10 for one id give a single entry of 74.
                total.merge(id, it.getIntOr("count", 1), Integer::sum);
            }
        }
        JsonArray contents = new JsonArray();
        for (java.util.Map.Entry<String, Integer> e : total.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", e.getKey());
            item.addProperty("count", e.getValue());
            contents.add(item);
        }
        o.add("contents", contents);
        // Reads the spawner's entity id from SpawnData.entity.id, or an empty string if any level
        // is absent.
        String spawn = tag.getCompoundOrEmpty("SpawnData").getCompoundOrEmpty("entity").getStringOr("id", "");
        o.addProperty("spawns", spawn);
        // data is true whenever the crate tag has any key, even one not read above.
        o.addProperty("data", !tag.isEmpty());
        return o;
    }

    /** Parse Staff/Storage record ids and drop them around the chosen point. */
    public static void deploy(ServerPlayer player, DeployC2S packet) {
        // A null or blank id list stops here with a prompt before any lookup.
        if (packet.ids == null || packet.ids.isBlank()) {
            FultonMod.tell(player, "Mark soldiers or storage on the iDroid first.");
            return;
        }
        // If the player is not in a server level, the method returns without a message.
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // The squared distance is compared with 80 squared (6400), so any marker more than 80
        // blocks from the player is refused without taking a square root.
        if (player.distanceToSqr(packet.pos.getX(), packet.pos.getY(), packet.pos.getZ()) > 80.0 * 80.0) {
            FultonMod.tell(player, "That drop point is too far away.");
            return;
        }
        List<dev.fulton.motherbase.roster.Soldier> soldiers = new java.util.ArrayList<>();
        List<dev.fulton.motherbase.base.CargoStorage.Crate> crates = new java.util.ArrayList<>();
        List<dev.fulton.motherbase.base.StructureYard.Kept> structures = new java.util.ArrayList<>();
        // Each comma-separated piece is trimmed and parsed; a malformed piece is skipped. A parsed
        // id is tried as a soldier first, then as a crate, then as a structure.
        for (String part : packet.ids.split(",")) {
            java.util.UUID id;
            try {
                id = java.util.UUID.fromString(part.trim());
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            var soldier = dev.fulton.motherbase.roster.Roster.findSoldier(player.level().getServer(), id);
            if (soldier != null) {
                // A soldier that belongs to someone else or whose status is not "base" is skipped
                // silently; the continue below stops it from also being tried as a crate or
                // structure.
                if (soldier.owner.equals(player.getUUID()) && "base".equals(soldier.status)) {
                    if (dev.fulton.motherbase.ally.AllyGuard.isRecovering(player.level().getServer(), soldier)) {
                        FultonMod.tell(player, soldier.codename + " is still in the infirmary.");
                    } else {
                        soldiers.add(soldier);
                    }
                }
                continue;
            }
            // The crate lookup is keyed by the player's UUID as well as the crate id.
            var crate = dev.fulton.motherbase.base.CargoStorage.find(level.getServer(), player.getUUID(), id);
            if (crate != null) {
                // A crate already flying is neither deployed nor looked up as a structure.
                if (!dev.fulton.motherbase.extract.CargoLift.isFlying(crate.id)) {
                    crates.add(crate);
                }
                continue;
            }
            var kept = dev.fulton.motherbase.base.StructureYard.find(level.getServer(), player.getUUID(), id);
            if (kept != null && !dev.fulton.motherbase.extract.StructureDrop.isBusy(kept.id)) {
                structures.add(kept);
            }
        }
        // Structures go first, placed in the order their ids appeared in the packet.
        int structuresPlaced = 0;
        int structureOffset = 0;
        for (var kept : structures) {
            // The target x offset uses integer division of the width, so a width of 6 targets +3
            // past the running offset.
            if (dev.fulton.motherbase.extract.StructureDrop.deploy(
                    player, level, kept, packet.pos.offset(structureOffset + kept.width / 2, 0, 0))) {
                structuresPlaced++;
            }
            // Structures are laid out along +x with a 3-block gap (StructureDrop centres each on its
            // target, so the target is the middle of its footprint), and the offset advances even
            // when a deploy fails. Widths 5 and 7 cover +0..+4 and +8..+14.
            structureOffset += kept.width + 3;
        }
        // Arrange the squad in a small circle around the marker.
        int index = 0;
        // One soldier lands at the block centre; n soldiers sit evenly on a 1.6-block circle. With
        // four soldiers the angles are 0, 90, 180 and 270 degrees, giving offsets (1.6, 0), (0,
        // 1.6), (-1.6, 0) and (0, -1.6) from the centre.
        for (dev.fulton.motherbase.roster.Soldier soldier : soldiers) {
            double angle = soldiers.size() == 1 ? 0
                    : index * (Math.PI * 2.0 / soldiers.size());
            double radius = soldiers.size() == 1 ? 0 : 1.6;
            double x = packet.pos.getX() + 0.5 + Math.cos(angle) * radius;
            double z = packet.pos.getZ() + 0.5 + Math.sin(angle) * radius;
            dev.fulton.motherbase.extract.BalloonLift.deploy(player, soldier, level, x, packet.pos.getY(), z);
            index++;
        }
        int droppedCrates = 0;
        // Spiral index 0 is the marker tile itself; it is skipped for crates whenever any soldier
        // is being deployed.
        int ring = soldiers.isEmpty() ? 0 : 1;
        for (var crate : crates) {
            // Spiral outward from the marker so each crate gets its own landing spot.
            BlockPos spot = cargoSpot(level, packet.pos, ring);
            // The index advances until a spot is found or index 40 is reached; then ring++ moves
            // the next crate past the used index. If index 0 fails and index 1 fits, the crate
            // lands at index 1 and the next crate starts at index 2.
            while (spot == null && ring < 40) {
                spot = cargoSpot(level, packet.pos, ++ring);
            }
            ring++;
            if (spot != null
                    && dev.fulton.motherbase.extract.CargoLift.drop(player, level, crate, spot)) {
                droppedCrates++;
            }
        }
        // Nothing placed and no structures marked gives the "nothing waiting" message; if
        // structures were marked but none were placed and nothing else moved, no message is sent
        // here.
        if (soldiers.isEmpty() && droppedCrates == 0 && structuresPlaced == 0) {
            if (structures.isEmpty()) {
                FultonMod.tell(player, "Nothing marked is waiting at Mother Base.");
            }
        } else if (!soldiers.isEmpty() || droppedCrates > 0) {
            // The summary names only soldiers and dropped crates, singular or plural; placed
            // structures are not counted in it.
            List<String> loads = new java.util.ArrayList<>();
            if (!soldiers.isEmpty()) {
                loads.add(soldiers.size() + (soldiers.size() == 1 ? " soldier" : " soldiers"));
            }
            if (droppedCrates > 0) {
                loads.add(droppedCrates + (droppedCrates == 1 ? " crate" : " crates"));
            }
            FultonMod.tell(player, "Deploying " + String.join(" and ", loads) + '.');
        }
        // Past the early returns, the roster is always resent so deployed entries disappear from
        // the tablet.
        sendRoster(player, false);
    }

    /** Return the Nth spiral tile with space above and a real floor below. */
    private static BlockPos cargoSpot(
            ServerLevel level, BlockPos center, int index) {
        // Walks a square spiral index steps, turning left after each segment ((dx, dz) becomes
        // (-dz, dx)) and lengthening segments every second turn: 1, 1, 2, 2, 3, 3 and so on. Index
        // 0 is (0, 0), 1 is (1, 0), 2 is (1, 1), 3 is (0, 1), 4 is (-1, 1) and 5 is (-1, 0).
        int x = 0;
        int z = 0;
        int dx = 1;
        int dz = 0;
        int segmentLength = 1;
        int completed = 0;
        int turnsAtLength = 0;
        for (int i = 0; i < index; i++) {
            x += dx;
            z += dz;
            completed++;
            if (completed == segmentLength) {
                completed = 0;
                int turnedDx = -dz;
                dz = dx;
                dx = turnedDx;
                if (++turnsAtLength % 2 == 0) {
                    segmentLength++;
                }
            }
        }
        BlockPos column = center.offset(x, 0, z);
        // Scans the column from 3 above down to 4 below and returns the first position that is
        // replaceable, has a non-replaceable block under it and a replaceable one over it; if none
        // of the eight fits, it returns null.
        for (int y = 3; y >= -4; y--) {
            BlockPos pos = column.above(y);
            if (level.getBlockState(pos).canBeReplaced()
                    && !level.getBlockState(pos.below()).canBeReplaced()
                    && level.getBlockState(pos.above()).canBeReplaced()) {
                return pos;
            }
        }
        return null;
    }

    public static void rename(ServerPlayer player, RenameC2S packet) {
        // The name is cleaned before the emptiness check, so input of only spaces or tabs gets the
        // prompt.
        String name = cleanName(packet.name);
        if (name.isEmpty()) {
            FultonMod.tell(player, "Type a name first.");
            return;
        }
        // The kind picks the store; an unknown kind yields false and gets the same "not yours"
        // message as a failed ownership check.
        boolean changed = switch (packet.kind) {
            case "staff" -> dev.fulton.motherbase.roster.Roster.rename(
                    player.level().getServer(), player.getUUID(), packet.id, name);
            case "structure" -> dev.fulton.motherbase.base.StructureYard.rename(
                    player.level().getServer(), player.getUUID(), packet.id, name);
            case "storage" -> dev.fulton.motherbase.base.CargoStorage.rename(
                    player.level().getServer(), player.getUUID(), packet.id, name);
            default -> false;
        };
        if (!changed) {
            FultonMod.tell(player, "That record is not yours.");
            return;
        }
        sendRoster(player, false);
    }

    /**
     * Null becomes an empty string. The section sign, which Minecraft uses for formatting codes,
     * and CR, LF and tab become spaces; the result is trimmed and runs of spaces collapse, so
     * "a\t\tb " becomes "a b".
     */
    private static String cleanName(String raw) {
        if (raw == null) {
            return "";
        }
        String result = raw.replace('\u00A7', ' ')
                .replaceAll("[\\r\\n\\t]", " ")
                .trim()
                .replaceAll(" +", " ");
        // Cutting to 32 characters can end on a space, so the result is trimmed again and may end
        // up shorter than 32.
        if (result.length() > 32) {
            result = result.substring(0, 32).trim();
        }
        return result;
    }

    public static void action(ServerPlayer player, String action) {
        // "visit" and "return" both depart when the player is already home; away from home,
        // "visit" summons the taxi and "return" calls MotherBase.leave. Unknown actions are only
        // logged, but still reach the refresh below.
        switch (action) {
            case "recall" -> dev.fulton.motherbase.extract.FieldRecall.recallAll(player);
            case "visit" -> {
                if (dev.fulton.motherbase.MotherBase.isHome(player.level())) {
                    dev.fulton.motherbase.travel.HeliTaxi.departFromBase(player);
                } else {
                    dev.fulton.motherbase.travel.HeliTaxi.summon(player);
                }
            }
            case "return" -> {
                if (dev.fulton.motherbase.MotherBase.isHome(player.level())) {
                    dev.fulton.motherbase.travel.HeliTaxi.departFromBase(player);
                } else {
                    dev.fulton.motherbase.MotherBase.leave(player);
                }
            }
            default -> FultonMod.LOG.info("unknown tablet action {}", action);
        }
        // Refresh the tablet if the player is still on the server.
        if (player.level().getServer().getPlayerList().getPlayer(player.getUUID()) != null) {
            sendRoster(player, false);
        }
    }
}
