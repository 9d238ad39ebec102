/*
 * Draws a structure's blocks into an off-screen GUI picture. renderToTexture walks the view
 * state's cells, resolves each block state's model parts, render type and tints, and submits each
 * block model at full brightness. Results are cached by the block's numeric state id, with a
 * shared empty marker for states whose model yields no parts, so each state is resolved once per
 * renderer instance. Tint lookup fetches the plains biome the first time it is needed and records
 * that it tried, so if no level existed then, later tints keep using each source's level-free
 * color.
 */
package dev.fulton.motherbase.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;

/**
 * Renders a parsed structure for the GUI, centered, panned and spun by the view state. The model
 * parts and tints of each block state are looked up once and cached by state id.
 */
public final class StructurePreviewRenderer extends PictureInPictureRenderer<StructureViewState> {
  /** Full brightness for every block in the preview. */
  private static final int FULL_BRIGHT = 0xF000F0;

  /** A state's look: the model parts it draws and the tints its pixels are multiplied by. */
  private record Look(List<BlockStateModelPart> parts, RenderType type, int[] tints) {
    /**
     * Cached for states whose model has no parts, so an empty result is told apart from a cache
     * miss; look hands it back as null.
     */
    private static final Look NONE = new Look(List.of(), null, new int[0]);
  }

  /**
   * Keyed by Block.getId; entries are only ever added, one per distinct state drawn.
   */
  private final Map<Integer, Look> looks = new HashMap<>();
  private Holder<Biome> plains;
  /**
   * Set on the first tint lookup whether or not a level exists, so the biome is never looked up a
   * second time.
   */
  private boolean plainsChecked;

  @Override
  public Class<StructureViewState> getRenderStateClass() {
    return StructureViewState.class;
  }

  @Override
  protected String getTextureLabel() {
    return "structure";
  }

  @Override
  protected float getTranslateY(final int height, final int guiScale) {
    return height / 2f;
  }

  @Override
  protected void renderToTexture(
      final StructureViewState view, final PoseStack poses, final SubmitNodeCollector collector) {
    poses.pushPose();
    // The pan is applied before the spin, so panning moves the picture without moving the point
    // the structure turns about.
    poses.translate(view.panX(), -view.panY(), 0f);
    poses.rotate(new Quaternionf().rotateX(view.spinX()).rotateY(view.spinY()));
    // A half turn about X turns the structure's Y and Z axes over before centring; the view spin
    // is applied on top of it.
    poses.rotate(new Quaternionf().rotateX((float) Math.PI));
    // Moves the middle of the structure's box to the origin, e.g. a 4-wide structure shifts by -2
    // on X, so both rotations pivot around its centre.
    poses.translate(-view.width() * 0.5f, -view.height() * 0.5f, -view.depth() * 0.5f);

    for (final StructureViewState.Cell cell : view.cells()) {
      final Look look = look(cell.state());
      // Null means the state has nothing to draw, so the cell is skipped.
      if (look == null) continue;
      poses.pushPose();
      poses.translate(cell.x(), cell.y(), cell.z());
      collector.submitBlockModel(
          poses,
          look.type(),
          look.parts(),
          look.tints(),
          FULL_BRIGHT,
          OverlayTexture.NO_OVERLAY,
          0);
      poses.popPose();
    }
    poses.popPose();
  }

  private Look look(final BlockState state) {
    final int id = Block.getId(state);
    final Look cached = looks.get(id);
    // A cached NONE is turned back into null, so callers get the same answer from a fresh or a
    // cached empty result.
    if (cached != null) return cached == Look.NONE ? null : cached;

    final Minecraft minecraft = Minecraft.getInstance();
    final BlockStateModel model = minecraft.getModelManager().getBlockStateModelSet().get(state);

    final List<BlockStateModelPart> parts = new ArrayList<>();
    // The random is seeded from the state's seed at BlockPos.ZERO, so a model with random variants
    // picks the same parts on every call rather than varying per position.
    model.collectParts(RandomSource.create(state.getSeed(BlockPos.ZERO)), parts);
    if (parts.isEmpty()) {
      looks.put(id, Look.NONE);
      return null;
    }

    // One render type covers every part of the state: translucent when the model reports material
    // flag 1, cutout otherwise.
    final RenderType type =
        model.hasMaterialFlag(1)
            ? RenderTypes.translucentMovingBlock()
            : RenderTypes.cutoutMovingBlock();

    // Tints are taken as if the block stood in a plains biome when a level is loaded; otherwise
    // the source's default color is used. Untinted slots stay white.
    final List<BlockTintSource> sources = minecraft.getBlockColors().getTintSources(state);
    // At least one slot, so a state with no tint sources still gets a single white tint.
    final int[] tints = new int[Math.max(1, sources.size())];
    Arrays.fill(tints, 0xFFFFFFFF);
    final MovingBlockRenderState level = tintLevel();
    for (int i = 0; i < sources.size(); i++) {
      final BlockTintSource source = sources.get(i);
      if (source == null) continue;
      int color;
      try {
        // If colorInWorld throws, the catch below falls back to the source's level-free color.
        color = level == null ? source.color(state) : source.colorInWorld(state, level, BlockPos.ZERO);
      } catch (final RuntimeException ignored) {
        color = source.color(state);
      }
      // A color with zero alpha gets full alpha, e.g. 0x00FF00 becomes 0xFF00FF00, so a tint given
      // as plain RGB does not zero the alpha of the pixels it multiplies.
      if ((color & 0xFF000000) == 0) color |= 0xFF000000;
      tints[i] = color;
    }

    final Look look = new Look(List.copyOf(parts), type, tints);
    looks.put(id, look);
    return look;
  }

  private MovingBlockRenderState tintLevel() {
    if (!plainsChecked) {
      plainsChecked = true;
      final Minecraft minecraft = Minecraft.getInstance();
      if (minecraft.level != null) {
        plains =
            minecraft
                .level
                .registryAccess()
                .lookupOrThrow(Registries.BIOME)
                .getOrThrow(Biomes.PLAINS);
      }
    }
    if (plains == null) return null;
    // A new render state with only its biome set is built on each call and passed as the level to
    // colorInWorld.
    final MovingBlockRenderState level = new MovingBlockRenderState();
    level.biome = plains;
    return level;
  }
}
