package dev.fulton.motherbase.test;

import dev.fulton.motherbase.FultonMod;
import dev.fulton.motherbase.MotherBase;
import dev.fulton.motherbase.extract.BalloonLift;
import dev.fulton.motherbase.extract.TranqSleep;
import dev.fulton.motherbase.roster.Roster;
import dev.fulton.motherbase.roster.Soldier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/**
 * Drives an extraction and a deployment end to end from inside the game when
 * {@code -Dfulton.autotest=true} is set, logs the result and exits with it.
 *
 * Every entity operation here comes from the same classes a real extraction uses.
 */
public final class Autotest {
	/** Ticks to wait before starting, so the world and its chunks are settled. */
	private static final int WAIT = 40;
	/** Tick count after which the run gives up waiting. */
	private static final int LIMIT = 1_400;

	/**
	 * Phases run 0, then 3, then 1, then the else branch (2). The state is static and never reset,
	 * so the test runs once per JVM.
	 */
	private static int phase = 0;
	private static boolean finished = false;

	private Autotest() {}

	public static void tick(MinecraftServer server) {
		if (finished || !Boolean.getBoolean("fulton.autotest")) return;
		// All timeouts compare against this global tick count, not the time spent in the current
		// phase.
		if (FultonMod.ticks < WAIT) return;

		ServerLevel overworld = server.overworld();

		if (phase == 0) {
			ServerLevel base = MotherBase.level(server);
			if (base == null) {
				fail(server, "Mother Base dimension did not load");
				return;
			}
			BlockPos respawn = overworld.getRespawnData().pos();
			// A radius of 2 forces a 5×5 chunk square. Below, a radius of 6 forces 13×13 around
			// the base origin.
			force(overworld, respawn.getX(), respawn.getZ(), 2);
			force(base, 0, 0, 6);
			// Forced chunks load asynchronously; the next phase waits until they tick entities.
			phase = 3;
			FultonMod.LOG.info("autotest forcing chunks around {}, {}", respawn.getX(), respawn.getZ());
			return;

		} else if (phase == 3) {
			ServerLevel base = MotherBase.level(server);
			BlockPos respawn = overworld.getRespawnData().pos();
			// ">> 4" floors to the chunk coordinate, so block -1 falls in chunk -1, not 0.
			ChunkPos spawnChunk = new ChunkPos(respawn.getX() >> 4, respawn.getZ() >> 4);
			boolean notYet = !overworld.areEntitiesActuallyLoadedAndTicking(spawnChunk)
				|| base == null || !base.areEntitiesActuallyLoadedAndTicking(new ChunkPos(0, 0));
			if (notYet) {
				if (FultonMod.ticks > LIMIT) fail(server, "forced chunks never started ticking entities");
				return;
			}

			LivingEntity dummy = carryable(overworld, respawn.getX() + 2.5, respawn.getY(), respawn.getZ() + 0.5);
			if (dummy == null) {
				fail(server, "could not create a zombie");
				return;
			}
			// Keeps the test mob from burning in daylight during the run.
			dummy.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 3_600, 0, false, false));
			// The result is kept and reported in the failure message rather than aborting here.
			boolean spawned = overworld.addFreshEntity(dummy);

			// Tranquillise the mob the way a hit does, then extract it straight away.
			TranqSleep.hit(dummy, new Vec3(0.2, 0.05, 0.0));
			if (spawned && TranqSleep.isAsleep(dummy) && BalloonLift.extract(null, dummy)) {
				phase = 1;
				FultonMod.LOG.info("autotest extraction started at {}", dummy.position());
			} else {
				fail(server, "extract() rejected the test zombie (added=" + spawned + ")");
			}
			return;

		} else if (phase == 1) {
			Soldier soldier = soldier(server);
			if (soldier == null) { fail(server, "soldier record missing"); return; }
			Entity entity = Roster.find(server, soldier.id);
			// Both the record status and the entity's actual level must agree before deploying.
			if (!Soldier.BASE.equals(soldier.status) || entity == null || !MotherBase.isHome(entity.level())) {
				if (FultonMod.ticks > LIMIT) fail(server, "timed out waiting for Mother Base, status=" + soldier.status);
				return;
			}
			// Advanced before deploy() so the next tick checks for deployment instead of deploying
			// again.
			phase = 2;
			BlockPos respawn = overworld.getRespawnData().pos();
			BalloonLift.deploy(null, soldier, overworld, respawn.getX() + 4.5, respawn.getY(), respawn.getZ() + 0.5);
			FultonMod.LOG.info("autotest {} arrived, deploying", soldier.codename);

		} else {
			Soldier soldier = soldier(server);
			if (soldier == null) { fail(server, "soldier record missing"); return; }
			Entity entity = Roster.find(server, soldier.id);
			// Same value as Soldier.DEPLOYED.
			if ("deployed".equals(soldier.status) && entity != null && entity.level() == overworld) {
				ok(server, soldier.codename);
			} else if (FultonMod.ticks > LIMIT + 800) {
				fail(server, "timed out waiting for deployment, status=" + soldier.status);
			}
		}
	}

	/** Force-loads a square of chunks around a block position. */
	private static void force(ServerLevel level, int blockX, int blockZ, int radius) {
		int chunkX = blockX >> 4, chunkZ = blockZ >> 4;
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				level.setChunkForced(chunkX + dx, chunkZ + dz, true);
			}
		}
	}

	/** Creates the test zombie at the given position, or null if it could not be created. */
	private static LivingEntity carryable(ServerLevel level, double x, double y, double z) {
		// The entity is only created here. The caller adds it to the level.
		var entity = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
		if (entity == null) return null;
		entity.setPos(x, y, z);
		return entity;
	}

	private static Soldier soldier(MinecraftServer server) {
		// The newest one enrolled by the test, not the first.
		Soldier found = null;
		for (Soldier candidate : Roster.get(server).soldiers) {
			if (BalloonLift.TEST_OWNER.equals(candidate.owner)) found = candidate;
		}
		return found;
	}

	private static void ok(MinecraftServer server, String codename) {
		// Set first so ticks that run before the exit thread fires return early and never report
		// twice.
		finished = true;
		FultonMod.LOG.info("FULTON_AUTOTEST_OK {}", codename);
		exit(server, 0);
	}

	private static void fail(MinecraftServer server, String reason) {
		finished = true;
		FultonMod.LOG.error("FULTON_AUTOTEST_FAIL {}", reason);
		exit(server, 1);
	}

	// Halts the server from a daemon thread after a short delay, then ends the JVM with the code.
	private static void exit(MinecraftServer server, int code) {
		// Runs off the calling thread because tick() runs inside the server loop that halt()
		// stops.
		Thread thread = new Thread(() -> {
			// Re-flags the interrupt but still proceeds to halt and exit.
			try { Thread.sleep(500); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
			server.halt(false);
			System.exit(code);
		}, "fulton-autotest-exit");
		thread.setDaemon(true);
		thread.start();
	}
}
