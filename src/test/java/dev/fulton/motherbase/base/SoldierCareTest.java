/*
 * Follows two recruited zombies and two villagers through the care rules of the base on one Fabric
 * game. Deployed soldiers do not burn. A soldier cannot be killed: it stops at 1 health and is
 * lifted home. A soldier downed while its owner is offline is moved to base at once. Soldiers at
 * base rest, gain fire resistance and heal over time, and a recruited villager keeps its
 * profession when others change. The helpers spawn, tranquilize and recruit, run the game until a
 * condition holds, and look for an exact chat line.
 */
package dev.fulton.motherbase.base;

import static org.junit.jupiter.api.Assertions.*;

import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.extract.BalloonLift;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.Soldier;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.npc.villager.*;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class SoldierCareTest {
    @TempDir static Path dir;
    static Launcher game;
    static ServerLevel field;

    @BeforeAll static void start() throws Exception { field = (game = Launcher.start("fabric", false, dir)).server.overworld(); }

    /**
     * Places the mob relative to the player's position in the overworld, at the same height.
     */
    private static <T extends Mob> T mob(EntityType<T> type, double dx, double dz) {
        return mob(type, field, game.player.position().add(dx, 0, dz));
    }

    private static <T extends Mob> T mob(EntityType<T> type, ServerLevel level, Vec3 at) {
        T mob = type.create(level, EntitySpawnReason.EVENT);
        mob.setPos(at);
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * The mob is tranquilized before recruiting, and the Soldier is looked up afterwards by the
     * mob's UUID.
     */
    private static Soldier enrol(Mob mob) {
        TranqSleep.hit(mob, Vec3.ZERO);
        BalloonLift.recruit(game.player, mob);
        return Roster.findSoldier(game.server, mob.getUUID());
    }

    private static void tickUntil(BooleanSupplier done, String what) {
        // Stops on the first tick the condition holds or after 3100 ticks, then asserts once so
        // that a timeout fails with the given text.
        for (int i = 0; i < 3100 && !done.getAsBoolean(); i++) game.tick();
        assertTrue(done.getAsBoolean(), what);
    }

    private static boolean told(Soldier s, String text) {
        // Matches whole messages only, formed as the codename followed directly by text, so the
        // text passed in starts with its own leading space.
        return game.player.systemMessages.stream().anyMatch(m -> m.getString().equals(s.codename + text));
    }

    @Test void downedSoldiersGoHomeHealAndAreKeptWell() {
        var server = game.server;
        var p = game.player;
        Soldier a = enrol(mob(EntityTypes.ZOMBIE, 3, 0)), b = enrol(mob(EntityTypes.ZOMBIE, -3, 0));
        BalloonLift.deploy(p, a, field, p.getX() + 4, p.getY(), p.getZ());
        BalloonLift.deploy(p, b, field, p.getX() - 4, p.getY(), p.getZ());
        // Both lifts must finish before the status check, because a soldier still in a lift is
        // reported busy.
        tickUntil(() -> !BalloonLift.isBusy(a.id) && !BalloonLift.isBusy(b.id), "landed");
        assertTrue("deployed".equals(a.status) && "deployed".equals(b.status), "deployed");
        Mob plain = mob(EntityTypes.ZOMBIE, 0, 6);
        game.tick(3);
        LivingEntity bodyA = (LivingEntity) Roster.find(server, a.id);
        // plain is an ordinary zombie spawned after deployment; after three ticks it must be
        // burning while the soldier's body is not.
        assertTrue(plain.isOnFire() && !bodyA.isOnFire(), "no sun burn for soldiers");

        // A hit of 100 is far more than a zombie's health, yet the body must stay alive at exactly
        // 1 health.
        bodyA.hurtServer(field, field.damageSources().generic(), 100);
        assertTrue(bodyA.isAlive() && !bodyA.isRemoved() && bodyA.getHealth() == 1, "cannot die");
        assertTrue(told(a, " is at 1 health. Fulton home."), "evacuation told");
        tickUntil(() -> "base".equals(a.status), "lifted home");
        assertTrue(told(a, " is in the infirmary for 5 minutes."), "infirmary told");
        LivingEntity homeA = (LivingEntity) Roster.find(server, a.id);
        assertTrue(MotherBase.isHome(homeA.level()), "at base");

        // Owner offline.
        server.getPlayerList().remove(p);
        ((LivingEntity) Roster.find(server, b.id)).hurtServer(field, field.damageSources().generic(), 100);
        // The player is taken out of the list before b is hurt and put back after, so b is downed
        // with no owner online. It must already be at base, alive and with a recovery entry, on
        // the very next read.
        server.getPlayerList().placeNewPlayer(p);
        LivingEntity homeB = (LivingEntity) Roster.find(server, b.id);
        assertTrue("base".equals(b.status) && MotherBase.isHome(homeB.level()) && homeB.isAlive()
                && Roster.get(server).recovery.containsKey(b.id.toString()), "moved to base, recovering");

        // 2999 ticks plus the one below make 3000. A soldier at base must drop a target set on it,
        // and its health must have risen part way, strictly between 5 and 16.
        game.tick(2999);
        ((Mob) homeA).setTarget(mob(EntityTypes.ZOMBIE, (ServerLevel) homeA.level(), homeA.position()));
        game.tick();
        assertTrue(((Mob) homeA).getTarget() == null && homeA.getHealth() > 5 && homeA.getHealth() < 16, "resting, half healed");
        assertTrue(homeA.hasEffect(MobEffects.FIRE_RESISTANCE), "fire resistance at base");
        // b was downed later, so its recovery is waited out separately; the entry disappearing
        // marks the end of healing.
        tickUntil(() -> !Roster.get(server).recovery.containsKey(b.id.toString()), "healed");
        assertEquals(homeB.getMaxHealth(), homeB.getHealth(), "full health");
        assertTrue(told(a, " is ready to deploy.") && told(b, " is ready to deploy."), "ready told");

        var farmer = VillagerProfession.holder(VillagerProfession.FARMER);
        var none = VillagerProfession.holder(VillagerProfession.NONE);
        Villager[] vs = {mob(EntityTypes.VILLAGER, 0, -6), mob(EntityTypes.VILLAGER, 2, -6)};
        // Both villagers start as farmers and only vs[1] is recruited. Both are then set to no
        // profession, and the soldier must stay a farmer while the plain villager changes.
        for (Villager v : vs) v.setVillagerData(v.getVillagerData().withProfession(farmer));
        enrol(vs[1]);
        for (Villager v : vs) v.setVillagerData(v.getVillagerData().withProfession(none));
        assertEquals(List.of(none, farmer), List.of(vs[0].getVillagerData().profession(),
                vs[1].getVillagerData().profession()), "soldier keeps its job");
    }
}
