// Stand-in for Forge's net.minecraftforge.network.NetworkRegistry: creates channels; holds this client's connection.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    /** The version a peer without the channel reports. */
    public static final String ABSENT = "ABSENT";
    private static ServerPlayer connection;

    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAcceptedVersions,
                                                 Predicate<String> serverAcceptedVersions) {
        // Version and predicates are ignored here; Forge checks them to refuse mismatched peers.
        return new SimpleChannel(name);
    }

    public static Predicate<String> acceptMissingOr(Predicate<String> accepted) {
        return version -> ABSENT.equals(version) || accepted.test(version);
    }

    /** The integrated server's player that this client is connected as; null when not connected. */
    public static void connect(ServerPlayer player) {
        connection = player;
    }

    public static ServerPlayer connection() {
        return connection;
    }
}
