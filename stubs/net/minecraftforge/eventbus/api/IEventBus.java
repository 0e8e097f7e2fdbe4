// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Subscribes the static @SubscribeEvent methods of a class, each to its parameter's event type. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /** Returns whether the event ended cancelled. */
    boolean post(Event event);
}
