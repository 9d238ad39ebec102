// Stand-in for the ragdoll mod's BasePhysicsWorld: a real Bullet (Libbulletjme) physics space holding ragdoll bodies and block boxes.
package de.sarocesch.sarosmobragdoll.ragdoll.physics;

import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.math.Vector3f;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class BasePhysicsWorld {
    /** Held so the quieter level sticks: Bullet logs every body it creates at INFO. */
    private static final java.util.logging.Logger BULLET_LOG = java.util.logging.Logger.getLogger("com.jme3");
    private static boolean nativeLoaded;

    private final PhysicsSpace space;
    /** Static unit boxes for solid blocks, by BlockPos.asLong. */
    private final Map<Long, PhysicsRigidBody> blocks = new HashMap<>();

    public BasePhysicsWorld() {
        loadNative();
        space = new PhysicsSpace(PhysicsSpace.BroadphaseType.DBVT);
        space.setGravity(new Vector3f(0f, -9.81f, 0f));
    }

    /** Loads libbulletjme from the SpRelease jar on the class path (x86-64 or Arm). */
    public static synchronized void loadNative() {
        if (nativeLoaded) {
            return;
        }
        BULLET_LOG.setLevel(java.util.logging.Level.WARNING);
        String arch = System.getProperty("os.arch").toLowerCase();
        String dir = arch.contains("aarch64") || arch.contains("arm64") ? "arm64" : "x86_64";
        String resource = "native/linux/" + dir + "/libbulletjme.so";
        try (InputStream in = BasePhysicsWorld.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("Bullet native library not on the class path: " + resource);
            }
            Path file = Files.createTempFile("libbulletjme", ".so");
            file.toFile().deleteOnExit();
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            System.load(file.toAbsolutePath().toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        nativeLoaded = true;
    }

    public PhysicsSpace getDynamicsWorld() {
        return space;
    }

    /** Adds a static unit box for a solid block once. */
    public void addBlock(long key, int x, int y, int z) {
        if (blocks.containsKey(key)) {
            return;
        }
        PhysicsRigidBody box = new PhysicsRigidBody(new BoxCollisionShape(new Vector3f(0.5f, 0.5f, 0.5f)),
                PhysicsRigidBody.massForStatic);
        box.setPhysicsLocation(new Vector3f(x + 0.5f, y + 0.5f, z + 0.5f));
        box.setFriction(0.8f);
        space.addCollisionObject(box);
        blocks.put(key, box);
    }

    /** Advances the simulation by one game tick. */
    public void step(float seconds) {
        space.update(seconds, 4);
    }
}
