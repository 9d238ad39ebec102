package dev.fulton.motherbase.client;

import dev.fulton.motherbase.ModSounds;
import dev.fulton.motherbase.extract.WormholePortal;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * The portal's hum. A looping sound that sits on the portal and follows it every client tick
 * until the portal is removed.
 */
public final class WormholeHum extends AbstractTickableSoundInstance {
  /** One hum per portal. Weak both ways: a vanished portal or a hum the engine dropped takes its entry with it. */
  private static final Map<WormholePortal, WeakReference<WormholeHum>> LIVE = new WeakHashMap<>();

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
    // A later call for the same portal plays nothing while its hum still plays; one the sound engine
    // stopped or refused is started again. A removed portal never starts a hum.
    final SoundManager sounds = Minecraft.getInstance().getSoundManager();
    final WormholeHum live = LIVE.containsKey(portal) ? LIVE.get(portal).get() : null;
    if (portal.isRemoved() || live != null && sounds.isActive(live)) return;
    final WormholeHum hum = new WormholeHum(portal);
    LIVE.put(portal, new WeakReference<>(hum));
    sounds.play(hum);
  }

  @Override
  public void tick() {
    if (portal.isRemoved()) {
      // Dropping the portal from the map ends its entry now rather than waiting for garbage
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
