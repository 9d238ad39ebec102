package dev.fulton.motherbase.client;

import dev.fulton.motherbase.ModSounds;
import dev.fulton.motherbase.extract.WormholePortal;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * The portal's hum. A looping sound that sits on the portal and follows it every client tick
 * until the portal is removed.
 */
public final class WormholeHum extends AbstractTickableSoundInstance {
  /** One hum per portal. A weak set: a vanished portal takes its hum with it. */
  private static final Set<WormholePortal> LIVE =
      Collections.newSetFromMap(new WeakHashMap<>());

  private final WormholePortal portal;

  private WormholeHum(final WormholePortal portal) {
    // Each hum gets its own random source.
    super(ModSounds.WORMHOLE_LOOP, SoundSource.BLOCKS, RandomSource.create());
    this.portal = portal;
    this.looping = true;
    this.volume = 0.9f;
    this.pitch = 1.0f;
    this.x = portal.getX();
    this.y = portal.getY();
    this.z = portal.getZ();
  }

  /** Starts following a portal. Safe to call every tick. */
  static void follow(final WormholePortal portal) {
    // A second call for the same portal finds it already in the set and plays nothing. A removed
    // portal never starts a hum.
    if (portal.isRemoved() || !LIVE.add(portal)) return;
    Minecraft.getInstance().getSoundManager().play(new WormholeHum(portal));
  }

  @Override
  public void tick() {
    if (portal.isRemoved()) {
      // Dropping the portal from the set ends its entry now rather than waiting for garbage
      // collection.
      LIVE.remove(portal);
      stop();
      return;
    }
    // The sound is moved every tick, so the hum travels with the portal.
    x = portal.getX();
    y = portal.getY();
    z = portal.getZ();
  }
}
