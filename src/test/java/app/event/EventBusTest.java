/*
 * Tests the app's EventBus wrapper. A subscriber registered for one event type receives only that
 * type and stops receiving after unregister. A sticky event posted before registration is not
 * replayed to it, while one posted afterwards is delivered.
 */
package app.event;

import static org.junit.Assert.assertEquals;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    public static class Subscriber {
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void onEvent(StateEvent event) {
            received.add(event);
        }

        @Subscribe
        public void onEvent(SimpleEvent event) {
            received.add(event);
        }
    }

    @After
    public void tearDown() {
        // Drop the shared instance so registrations and sticky events do not carry into the next
        // test.
        EventBus.releaseInstance();
    }

    @Test
    public void deliversOnlyTheRegisteredTypeAndNothingAfterUnregister() {
        Subscriber subscriber = new Subscriber();
        EventBus.getInstance().register(StateEvent.class, subscriber);

        StateEvent prepare = new StateEvent(StateEvent.Stage.PREPARE);
        EventBus.getInstance().post2(prepare);
        // Subscriber also has a SimpleEvent handler, so this post checks that registration is per
        // event type rather than per subscriber object.
        EventBus.getInstance().post2(new SimpleEvent());
        assertEquals(1, subscriber.received.size());
        assertEquals(prepare, subscriber.received.get(0));

        EventBus.getInstance().unregister(StateEvent.class, subscriber);
        EventBus.getInstance().post2(new StateEvent(StateEvent.Stage.STARTPLAY));
        assertEquals(1, subscriber.received.size());
    }

    @Test
    public void stickyEventIsNotReplayedToALaterPlainSubscriber() {
        EventBus.getInstance().postSticky(new SimpleEvent());
        Subscriber late = new Subscriber();
        EventBus.getInstance().register(SimpleEvent.class, late);
        assertEquals(0, late.received.size());

        SimpleEvent next = new SimpleEvent();
        EventBus.getInstance().postSticky(next);
        assertEquals(1, late.received.size());
        assertEquals(next, late.received.get(0));
    }
}
