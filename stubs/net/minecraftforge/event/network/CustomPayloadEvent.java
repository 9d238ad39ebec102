// Stand-in for Forge's CustomPayloadEvent: its Context tells a payload handler who sent it and runs work on the main thread.
package net.minecraftforge.event.network;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public final class CustomPayloadEvent {
    private CustomPayloadEvent() {
    }

    public static final class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** {@code sender} is the player for serverbound payloads and null on the client. */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the receiving side's main thread (the server, or the client). */
        public void enqueueWork(Runnable work) {
            if (sender != null) {
                sender.level().getServer().execute(work);
            } else {
                Minecraft.getInstance().execute(work);
            }
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }
    }
}
