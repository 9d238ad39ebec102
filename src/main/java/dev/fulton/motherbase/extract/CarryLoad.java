package dev.fulton.motherbase.extract;

import dev.fulton.motherbase.net.Net;
import dev.fulton.motherbase.net.Packets;
import dev.fulton.motherbase.travel.Helicopter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.SwingAnimation;

import tschipp.carryon.CarryOnCommon;
import tschipp.carryon.common.carry.CarryOnData;
import tschipp.carryon.common.carry.CarryOnDataManager;

/**
 * Carries tranquilized mobs through CarryOn and hands them to a waiting helicopter for recruitment,
 * keeping CarryOn's carrying slowness applied while a mob is held.
 */
public final class CarryLoad {

   /**
    * Players this class slowed; tick refreshes or clears them.
    */
   private static final Set<UUID> SLOWED = new HashSet<>();
   /**
    * Holds one player only, so a later delivery in the same tick overwrites it.
    */
   private static UUID delivered;
   private static long deliveredTick;

   private CarryLoad() {}

   public static boolean holding(Player player) {
      return CarryOnDataManager.getCarryData(player).isCarrying(CarryOnData.CarryType.ENTITY);
   }

   /** True only during the same tick in which the carried entity was delivered to a crate. */
   public static boolean justDelivered(Player player) {
      // Matching the game time lets the mark expire on the next tick without being cleared.
      return player.getUUID().equals(delivered) && player.level().getGameTime() == deliveredTick;
   }

   /**
    * Recruit the carried entity into the player's own waiting helicopter. Returns true when the
    * delivery was handled or the entity stays held.
    */
   public static boolean deliver(ServerPlayer player, Helicopter heli) {
      // A repeat call in the same tick reports handled instead of delivering twice.
      if (justDelivered(player)) return true;
      if (heli == null || !heli.waiting() || !heli.owner().equals(player.getUUID())) return false;

      CarryOnData carry = CarryOnDataManager.getCarryData(player);
      if (!carry.isCarrying(CarryOnData.CarryType.ENTITY)) return false;

      Entity entity = carry.getEntity(player.level());
      if (!(entity instanceof LivingEntity living) || !BalloonLift.recruit(player, living)) {
         // True keeps the mob held; false if the carry is already gone.
         return holding(player); // not recruited: stay held
      }

      // Tell the client the carried mob was taken, then clear the carry on the server.
      Net.send(player, new Packets.RagdollTakenS2C(living.getUUID()));
      // The cleared data must be written back for the server to drop the carry.
      carry.clear();
      CarryOnDataManager.setCarryData(player, carry);
      releaseSlow(player);
      delivered = player.getUUID();
      deliveredTick = player.level().getGameTime();
      return true;
   }

   /** Pick up a tranquilized, non-player entity with CarryOn. */
   public static boolean take(ServerPlayer player, LivingEntity target) {
      if (player == null || target == null || target instanceof Player || !TranqSleep.isAsleep(target)) return false;

      CarryOnData carry = CarryOnDataManager.getCarryData(player);
      // Any carry, block or entity, blocks a new pickup.
      if (carry.isCarrying()) return false;

      // The leash, vehicle and passengers are detached before the mob is stored in the carry data.
      if (target instanceof Animal animal) animal.dropLeash();
      target.stopRiding();
      target.ejectPassengers();
      carry.setEntity(target);
      carry.setTick(player.tickCount);
      // The carry data now holds the entity, so the live mob leaves the world.
      target.remove(Entity.RemovalReason.DISCARDED);
      CarryOnDataManager.setCarryData(player, carry);

      if (player.level() instanceof ServerLevel level) {
         level.playSound(null, player.getOnPos(), SoundEvents.ARMOR_EQUIP_GENERIC.value(),
            SoundSource.AMBIENT, 1f, 0.5f);
      }
      player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
      slow(player);
      return true;
   }

   /** Reapply CarryOn's configured load slowdown and clear it once the player stops carrying. */
   public static void tick(MinecraftServer server) {
      if (SLOWED.isEmpty()) return;
      Iterator<UUID> it = SLOWED.iterator();
      while (it.hasNext()) {
         UUID id = it.next();
         ServerPlayer player = server.getPlayerList().getPlayer(id);
         // Slowness on an offline player simply runs out its 40 ticks.
         if (player == null) {   // offline: drop our marker
            it.remove();
         } else if (holding(player)) {
            slow(player);        // refresh the carrying slowness
         } else {                // no longer carrying
            // This removes slowness from any source, not just the carrying effect.
            player.removeEffect(MobEffects.SLOWNESS);
            it.remove();
         }
      }
   }

   private static void slow(ServerPlayer player) {
      int level = CarryOnCommon.potionLevel(CarryOnDataManager.getCarryData(player), player);
      // Lasts 40 ticks and is refreshed every tick while carrying, so it fades within 2 seconds
      // once refreshes stop. Ambient and particles are off.
      player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, level, false, false));
      SLOWED.add(player.getUUID());
   }

   private static void releaseSlow(ServerPlayer player) {
      player.removeEffect(MobEffects.SLOWNESS);
      SLOWED.remove(player.getUUID());
   }
}
