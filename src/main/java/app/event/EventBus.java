package app.event;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's event bus over greenrobot EventBus, registered per event type: a subscriber added for
 * one event class receives only events of that class, through its @Subscribe methods. Delivery is
 * synchronous on the posting thread. A sticky event is kept as the last of its class and is handed
 * on registration only to @Subscribe(sticky = true) methods.
 */
public class EventBus {
    private static EventBus instance;
    /**
     * One greenrobot bus per event class, picked by the event's runtime class, so a subclass event
     * goes to its own bus and not its parent's.
     */
    private final Map<Class<?>, org.greenrobot.eventbus.EventBus> buses = new HashMap<>();

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * Forgets every subscriber and sticky event; the next getInstance starts empty.
     */
    public static synchronized void releaseInstance() {
        instance = null;
    }

    private synchronized org.greenrobot.eventbus.EventBus busFor(Class<?> eventType) {
        org.greenrobot.eventbus.EventBus bus = buses.get(eventType);
        if (bus == null) {
            bus = org.greenrobot.eventbus.EventBus.builder()
                    .logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
            buses.put(eventType, bus);
        }
        return bus;
    }

    public void register(Class<?> eventType, Object subscriber) {
        org.greenrobot.eventbus.EventBus bus = busFor(eventType);
        // greenrobot throws when the same subscriber registers twice, hence this check.
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Class<?> eventType, Object subscriber) {
        busFor(eventType).unregister(subscriber);
    }

    public void post2(Object event) {
        // A null event throws NullPointerException at getClass.
        busFor(event.getClass()).post(event);
    }

    public void postSticky(Object event) {
        busFor(event.getClass()).postSticky(event);
    }
}
