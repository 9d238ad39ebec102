package de.sarocesch.sarosmobragdoll.fabric;

public class SarosRagdollFabric {
}
