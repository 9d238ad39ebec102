// Stand-in for the ragdoll mod's ClientRagdollManager: the client's ragdolls, their physics world, spawning and ticking.
package de.sarocesch.sarosmobragdoll.client;

import com.jme3.math.Vector3f;
import com.mojang.blaze3d.vertex.PoseStack;

import de.sarocesch.sarosmobragdoll.client.skeleton.MobSkeleton;
import de.sarocesch.sarosmobragdoll.client.skeleton.VanillaModelSkeletonProvider;
import de.sarocesch.sarosmobragdoll.ragdoll.physics.BasePhysicsWorld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ClientRagdollManager {
    private static final float TICK_SECONDS = 1f / 20f;
    private static ClientRagdollManager instance;

    private List<ClientMobRagdoll> ragdolls;
    /** Entity id -> ticks its dead mob stays hidden while the ragdoll shows. */
    private Map<Integer, Integer> hiddenDeaths;
    private BasePhysicsWorld world;
    /** The client level the ragdolls and the physics ground belong to. */
    private ClientLevel shown;
    private final VanillaModelSkeletonProvider skeletons = new VanillaModelSkeletonProvider();

    public ClientRagdollManager() {
        this.ragdolls = new ArrayList<>();
        this.hiddenDeaths = new HashMap<>();
        this.world = new BasePhysicsWorld();
    }

    public static ClientRagdollManager get() {
        if (instance == null) {
            instance = new ClientRagdollManager();
        }
        return instance;
    }

    /** Builds the mob's skeleton and adds its ragdoll at the given place, yaw and velocity, living {@code deathAge} ticks. */
    public void spawn(EntityType<?> type, int id, double x, double y, double z, float yaw, float vx, float vy, float vz,
            boolean baby, int deathAge) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        follow(level);
        MobSkeleton skeleton = skeletons.build(type, level, baby);
        if (skeleton == null) {
            return;
        }
        ragdolls.add(new ClientMobRagdoll(world, skeleton, x, y, z, yaw, new Vector3f(vx, vy, vz), deathAge));
        hiddenDeaths.put(id, deathAge);
    }

    /** A new client level (the player changed dimension) starts with no ragdolls and no ground. */
    private void follow(ClientLevel level) {
        if (level != shown) {
            shown = level;
            ragdolls.clear();
            hiddenDeaths.clear();
            world = new BasePhysicsWorld();
        }
    }

    /** Solid blocks next to a body become static boxes it can land on. */
    private void addGround(ClientLevel level, BlockPos center) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir() && !state.getCollisionShape(level, pos).isEmpty()) {
                        world.addBlock(pos.asLong(), pos.getX(), pos.getY(), pos.getZ());
                    }
                }
            }
        }
    }

    /** One client tick: count down hidden deaths, add the ground around each body, step physics, tick ragdolls, drop the removed ones. */
    public void clientTick() {
        hiddenDeaths.replaceAll((id, ticks) -> ticks - 1);
        hiddenDeaths.values().removeIf(ticks -> ticks <= 0);
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            follow(level);
            for (ClientMobRagdoll ragdoll : ragdolls) {
                for (int i = 0; i < ragdoll.bodyCount() && !ragdoll.isRemoved(); i++) {
                    Vector3f at = ragdoll.body(i).getPhysicsLocation(null);
                    addGround(level, BlockPos.containing(at.x, at.y, at.z));
                }
            }
        }
        world.step(TICK_SECONDS);
        for (Iterator<ClientMobRagdoll> it = ragdolls.iterator(); it.hasNext();) {
            ClientMobRagdoll ragdoll = it.next();
            ragdoll.tick();
            if (ragdoll.isRemoved()) {
                it.remove();
            }
        }
    }

    /** Draws every ragdoll for the frame (hooked to the loader's level-render event). */
    public void render(SubmitNodeCollector collector, PoseStack pose, double camX, double camY, double camZ, float delta) {
        for (ClientMobRagdoll ragdoll : List.copyOf(ragdolls)) ragdoll.submit(collector, pose, camX, camY, camZ, delta);
    }

    public List<ClientMobRagdoll> ragdolls() {
        return ragdolls;
    }
}
