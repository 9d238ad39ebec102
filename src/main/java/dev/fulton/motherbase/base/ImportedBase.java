/*
 * Reads a binary Mother Base design from the classpath and writes its blocks into the given level.
 * After a four-byte header the file holds a palette of block-state strings, each prefixed by an
 * unsigned-short length, and then an int count of records. Each record is three signed-short
 * coordinates plus an unsigned-short palette index. resolve turns each palette string into a
 * state.
 */
package dev.fulton.motherbase.base;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.fulton.motherbase.FultonMod;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

// Places the bundled Mother Base design as real blocks.
public final class ImportedBase {
    private ImportedBase() {}

    // Places the structure and returns how many blocks it laid.
    public static int paste(ServerLevel level) throws IOException {
        // try-with-resources closes the stream on every path; getResourceAsStream gives null when
        // the resource is absent.
        try (InputStream raw = ImportedBase.class.getResourceAsStream(
                "/data/fulton/structures/mother_base.bin")) {
            if (raw == null) {
                throw new IOException("missing mother_base.bin");
            }
            DataInputStream in = new DataInputStream(raw);

            byte[] magic = new byte[4];
            in.readFully(magic);
            if (magic[0] != 'M' || magic[1] != 'B' || magic[2] != 'S' || magic[3] != '1') {
                throw new IOException("bad mother base structure");
            }

            // The palette can hold from 0 to 65535 entries.
            int paletteCount = in.readUnsignedShort();
            BlockState[] states = new BlockState[paletteCount];
            Registry<Block> blocks = level.registryAccess().lookupOrThrow(Registries.BLOCK);
            for (int i = 0; i < paletteCount; i++) {
                int length = in.readUnsignedShort();
                byte[] text = new byte[length];
                in.readFully(text);
                // resolve may return null, and records that point at a null slot are skipped
                // later.
                states[i] = resolve(blocks, new String(text, StandardCharsets.UTF_8));
            }

            int count = in.readInt();
            // Flags 2 (send to clients) + 16 (skip neighbour shape updates).
            int flags = 2 | 16;
            int placed = 0;
            for (int i = 0; i < count; i++) {
                // Coordinates are absolute positions, not offsets from any origin. For example,
                // record (10, 64, -5, 3) puts states[3] at 10, 64, -5.
                int x = in.readShort();
                int y = in.readShort();
                int z = in.readShort();
                int index = in.readUnsignedShort();
                // An index past the palette, a null slot or air is skipped, so the block already
                // in that cell stays. placed counts only the setBlock calls.
                BlockState state = index < states.length ? states[index] : null;
                if (state == null || state.isAir()) {
                    continue;
                }
                level.setBlock(new BlockPos(x, y, z), state, flags);
                placed++;
            }
            return placed;
        }
    }

    // Parses a saved block state. If it no longer parses, the block's default
    // state is used instead, or null when the block is unknown.
    private static BlockState resolve(HolderLookup<Block> blocks, String spec) {
        try {
            // false means the spec may not carry block-entity data.
            return BlockStateParser.parseForBlock(blocks, spec, false).blockState();
        } catch (CommandSyntaxException exception) {
            String id = spec;
            // Strips the properties, so "ns:id[a=b]" falls back to the id "ns:id".
            int bracket = spec.indexOf('[');
            if (bracket > 0) {
                id = spec.substring(0, bracket);
            }
            Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
            // An unknown id comes back as air from the block registry, so the air test catches it.
            if (block == null || block.defaultBlockState().isAir()) {
                FultonMod.LOG.warn("Skipped unknown Mother Base block {}", spec);
                return null;
            }
            FultonMod.LOG.warn("Used the plain form of {}", spec);
            return block.defaultBlockState();
        }
    }
}
