/*
 * Recalls a player's field deployments in one pass. Soldiers are counted first through
 * BalloonLift, then every record from DeployedRecords is resolved to its level and handled by
 * kind: structures go to Wormhole.pull, and blocks and dropped items go to CargoLift. Records that
 * cannot be completed now are gathered in a keep list and written back once the loop ends. The
 * three counts feed a single summary message and sound.
 */
package dev.fulton.motherbase.extract;

import dev.fulton.motherbase.FultonConfig;
import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.base.DeployedRecords;
import dev.fulton.motherbase.roster.Roster;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

/**
 * Bring everything home: every soldier, every wormhole structure, every crate still sitting in the field.
 *
 * The player's deployed records are taken whole and the ones that must stay are put back. Records whose world no
 * longer resolves (or is the home base), occupied structures, cargo that could not be lifted and items in unloaded
 * chunks stay on file.
 */
public final class FieldRecall {

    private FieldRecall() {}

    public static void recallAll(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();

        int soldiers = BalloonLift.recallSoldiers(player);
        int structures = 0;
        int cargo = 0;
        List<DeployedRecords.Entry> keep = new ArrayList<>();

        // takeAll hands over the player's records in one batch; any entry not added to keep is
        // gone from file once putBack runs after the loop.
        for (DeployedRecords.Entry entry : DeployedRecords.takeAll(server, player.getUUID())) {
            Identifier id = Identifier.tryParse(entry.dimension());
            // A dimension string that fails to parse gives a null id and so a null level, which
            // keeps the record instead of throwing.
            ServerLevel level = id == null
                    ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
            // Unknown world, or the home base: keep the record on file.
            if (level == null || MotherBase.isHome(level)) {
                keep.add(entry);
                continue;
            }

            BlockPos pos = new BlockPos(entry.x(), entry.y(), entry.z());

            switch (entry.kind()) {
                case "structure" -> {
                    // Records hold a minimum corner plus a size, so the inclusive far corner is
                    // origin + size - 1; for example x 10 with width 5 spans x 10 to 14.
                    Wormhole.Pull pull = Wormhole.pull(level, player.getUUID(),
                            entry.x(), entry.y(), entry.z(),
                            entry.x() + entry.width() - 1,
                            entry.y() + entry.height() - 1,
                            entry.z() + entry.depth() - 1,
                            entry.name(), entry.homeX(), entry.homeY(), entry.homeZ());
                    if (pull == Wormhole.Pull.STARTED) {
                        structures++;
                    } else if (pull == Wormhole.Pull.OCCUPIED) {
                        keep.add(entry);
                        FultonMod.tell(player, "Someone is standing on " + entry.name() + ". It stays deployed.");
                    }
                    // Any other result drops the record.
                }
                case "block" -> {
                    // A different block now stands there: the record is dropped.
                    String blockId = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString();
                    if (!blockId.equals(entry.block())) {
                        // Leaving the case through break without adding to keep is how a stale
                        // block record is dropped.
                        break;
                    }
                    // A block that is still present but fails to lift stays on file, so a later
                    // recall can try it again.
                    if (CargoLift.extractBlock(player, level, pos, false)) {
                        cargo++;
                    } else {
                        keep.add(entry);
                    }
                }
                case "item" -> {
                    if (!level.isLoaded(pos)) {
                        keep.add(entry);
                        break;
                    }
                    Entity found;
                    try {
                        // A malformed stored UUID cannot ever be found, so the break drops that
                        // record rather than keeping it.
                        found = Roster.find(server, UUID.fromString(entry.entity()));
                    } catch (IllegalArgumentException malformed) {
                        break;
                    }
                    if (found instanceof ItemEntity stack && stack.isAlive()) {
                        if (CargoLift.extractItem(player, stack, false)) {
                            cargo++;
                        } else {
                            keep.add(entry);
                        }
                    }
                    // Missing or dead: the record is dropped.
                }
                // Kinds this switch does not know are never touched and go back on file unchanged.
                default -> keep.add(entry);
            }
        }
        // Must run after the loop, since takeAll already removed everything and keep is the only
        // copy of what survives.
        DeployedRecords.putBack(server, keep);

        List<String> parts = new ArrayList<>();
        if (soldiers > 0) {
            parts.add(soldiers + (soldiers == 1 ? " soldier" : " soldiers"));
        }
        if (structures > 0) {
            parts.add(structures + (structures == 1 ? " structure" : " structures"));
        }
        if (cargo > 0) {
            parts.add(cargo + (cargo == 1 ? " crate" : " crates"));
        }
        if (parts.isEmpty()) {
            FultonMod.tell(player, "Nothing deployed to extract.");
            return;
        }
        FultonMod.tell(player, "Extracting " + join(parts) + ".");
        // The recall sound plays only when something was extracted, because an empty result
        // returns earlier.
        BalloonLift.play(player.level(), player.getX(), player.getY(), player.getZ(),
                FultonConfig.get().sounds.recall);
    }

    /**
     * Builds an English list: one part stands alone, otherwise all but the last are comma-joined
     * and the last follows " and ". For example, "2 soldiers", "1 structure" and "3 crates" become
     * "2 soldiers, 1 structure and 3 crates". The caller never passes an empty list.
     */
    private static String join(List<String> parts) {
        return parts.size() == 1
                ? parts.get(0)
                : String.join(", ", parts.subList(0, parts.size() - 1))
                        + " and " + parts.get(parts.size() - 1);
    }
}
