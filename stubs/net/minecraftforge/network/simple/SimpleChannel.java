// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel: messages by id, encoded and decoded on each send.
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

/**
 * Delivers each message in-process, encoding it with its registered id, decoding it straight back
 * and running its handler on the calling thread, unlike Forge, which sends it over a connection.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Integer> idsByType = new ConcurrentHashMap<>();
    private final Map<Integer, Codec<?>> codecsById = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        idsByType.put(type, id);
        codecsById.put(id, new Codec<>(type, encoder, decoder, handler));
    }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = NetworkRegistry.connection();
        if (sender == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        deliver(message, sender);
    }

    /** The only client is this host's own, so a message reaches it when it targets the connected player. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Messages aimed at any other player are dropped silently, whereas Forge sends them to
        // that player.
        if (target.target() != null && target.target() == NetworkRegistry.connection()) {
            deliver(message, null);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        Integer id = idsByType.get(message.getClass());
        if (id == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(id);
        ((Codec<M>) codecsById.get(id)).encoder().accept(message, buf);
        Codec<Object> codec = (Codec<Object>) codecsById.get(buf.m_130242_());
        Object decoded = codec.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        codec.handler().accept(decoded, () -> context);
    }

    private record Codec<M>(Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }
}
