package de.sarocesch.sarosmobragdoll.client.skeleton;

public class Bone {
}
