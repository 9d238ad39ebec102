package de.sarocesch.sarosmobragdoll.client;

public class ClientMobRagdoll {
}
