// Stand-in for Fabric API's PacketSender: the type of a connection's reply channel, which the mod never sends through.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
