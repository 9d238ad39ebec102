package dev.fulton.motherbase.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.render.state.pip.PictureInPictureRenderState;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What {@link StructurePreviewRenderer} draws into a GUI rectangle: the sampled cells of a kept structure, its size in
 * samples (for centring), the pan and spin of the view, and the screen rectangle with its scale in GUI pixels per
 * sample.
 */
public record StructureViewState(List<Cell> cells, int width, int height, int depth, float panX, float panY,
                                 float spinX, float spinY, int x0, int y0, int x1, int y1, float scale)
        implements PictureInPictureRenderState {

    /** One sampled block: its sample indices and state. */
    public record Cell(int x, int y, int z, BlockState state) {
    }

    /**
     * Parse the roster's {@code preview} string, {@code "ix,iy,iz,stateId;..."} with sample indices and
     * {@code Block.getId} ids. Malformed entries, negative indices and air are skipped; "" gives no cells.
     */
    public static List<Cell> parse(String preview) {
        List<Cell> cells = new ArrayList<>();
        if (preview == null || preview.isEmpty()) return cells;
        for (String entry : preview.split(";")) {
            String[] f = entry.split(",");
            if (f.length != 4) continue;
            try {
                int x = Integer.parseInt(f[0].trim());
                int y = Integer.parseInt(f[1].trim());
                int z = Integer.parseInt(f[2].trim());
                int id = Integer.parseInt(f[3].trim());
                if (x < 0 || y < 0 || z < 0 || id < 0) continue;
                BlockState state = Block.stateById(id);
                if (state == null || state.isAir()) continue;
                cells.add(new Cell(x, y, z, state));
            } catch (NumberFormatException ignored) {
                // A broken entry is left out; the rest of the preview still shows.
            }
        }
        return cells;
    }

    /**
     * Frame parsed cells in the rectangle (x0, y0)-(x1, y1). The size is the largest sample index + 1 on each axis,
     * and the scale fits the box's diagonal into the shorter side of the rectangle, so any spin stays inside.
     */
    public static StructureViewState framed(List<Cell> cells, int x0, int y0, int x1, int y1,
                                            float panX, float panY, float spinX, float spinY) {
        int width = 0;
        int height = 0;
        int depth = 0;
        for (Cell cell : cells) {
            width = Math.max(width, cell.x() + 1);
            height = Math.max(height, cell.y() + 1);
            depth = Math.max(depth, cell.z() + 1);
        }
        double diagonal = Math.sqrt((double) width * width + (double) height * height + (double) depth * depth);
        int side = Math.min(x1 - x0, y1 - y0);
        float scale = diagonal > 0 ? (float) (side * 0.9 / diagonal) : 1f;
        return new StructureViewState(List.copyOf(cells), width, height, depth, panX, panY, spinX, spinY,
                x0, y0, x1, y1, scale);
    }
}
