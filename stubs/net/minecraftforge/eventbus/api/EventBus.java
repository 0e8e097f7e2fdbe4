// Stand-in for Forge's event bus implementation: listeners in priority order, with cancellation.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        if (!(target instanceof Class<?> type)) {
            throw new IllegalArgumentException("Only classes with static listeners are supported: " + target);
        }
        for (Method method : type.getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            // Forge rejects a listener that does not take exactly one parameter; this stub takes
            // the first one without checking.
            Class<?> eventType = method.getParameterTypes()[0];
            add(new Listener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> {
                try {
                    method.invoke(null, event);
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(ex.getCause());
                }
            }));
        }
    }

    /**
     * The listener's event type is erased, so it is found on the first matching call: a lambda
     * casts its argument before anything else, and that cast fails inside the lambda's own hidden
     * frame, which leaves this class at the top of the stack trace. Event classes that do not
     * match are remembered and skipped.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Set<Class<?>> mismatched = ConcurrentHashMap.newKeySet();
        add(new Listener(EventPriority.NORMAL, false, Event.class, event -> {
            if (mismatched.contains(event.getClass())) {
                return;
            }
            try {
                ((Consumer<Event>) listener).accept(event);
            } catch (ClassCastException ex) {
                StackTraceElement[] trace = ex.getStackTrace();
                if (trace.length == 0 || !trace[0].getClassName().startsWith(EventBus.class.getName())) {
                    throw ex;
                }
                mismatched.add(event.getClass());
            }
        }));
    }

    private void add(Listener listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (listener.eventType().isInstance(event) && (!event.isCanceled() || listener.receiveCanceled())) {
                listener.handler().accept(event);
            }
        }
        return event.isCanceled();
    }

    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Consumer<Event> handler) {
    }
}
