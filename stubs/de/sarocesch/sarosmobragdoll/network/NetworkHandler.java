package de.sarocesch.sarosmobragdoll.network;

public class NetworkHandler {
}
