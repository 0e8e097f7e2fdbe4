// Stand-in for Forge's net.minecraftforge.network.NetworkEvent: the context a message handler runs in.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The sending player for a client-to-server message; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** This host has one thread, so the work runs at once. */
        public void enqueueWork(Runnable work) {
            work.run();
        }

        /** Every message is handled where it arrives here, so there is nothing to mark. */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
