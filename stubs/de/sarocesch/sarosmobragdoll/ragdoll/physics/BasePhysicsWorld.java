package de.sarocesch.sarosmobragdoll.ragdoll.physics;

public class BasePhysicsWorld {
}
