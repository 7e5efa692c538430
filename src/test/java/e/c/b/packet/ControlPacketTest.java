/*
 * Exercises the control-packet path through a shared dispatcher. The first test starts a probe
 * through the RTT sender and builds its send time into a timestamp packet. It feeds that packet
 * back through the dispatcher's parser, which must yield exactly one delay. The second test parses
 * hand-built notices, which must reach every registered control-stream listener. Both singletons
 * keep state between tests, so the sender is stopped and the dispatcher reset after each one.
 */
package e.c.b.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telemetry.timing.RttSender;

/** Control-stream packets: the time-sync probe echoed back, and the host's notices fanned out to listeners. */
@RunWith(RobolectricTestRunner.class)
public class ControlPacketTest {

    @After
    public void tearDown() {
        // The sender is a singleton holding a listener. If it were left running, probes from one
        // test could leak into the next.
        RttSender.getInstance().stop();
        PacketDispatcher.getInstance().reset();
    }

    @Test
    public void timeSyncProbeEchoedByTheHostGivesTheRoundTrip() {
        final long[] sentAt = {0};
        final List<Integer> delays = new ArrayList<>();
        // The reported delay is later checked to be below the second argument, 3000.
        RttSender.getInstance().start(1000, 3000, new RttSender.RttSenderListener() {
            @Override
            public void onTimeout() {
            }

            @Override
            public void onSend(long now) {
                sentAt[0] = now;
            }

            @Override
            public void onDelay(long now, int delayMs) {
                delays.add(delayMs);
            }
        });
        // A probe is expected to go out right after start. onSend records its time, and the
        // positive check confirms the probe was sent.
        RttSender.getInstance().sendIfDue();
        assertTrue(sentAt[0] > 0);

        // The echo carries the exact time passed to onSend, so the parser can match it to the
        // outstanding probe.
        byte[] echo = PacketCreator.createTimestampPacket(sentAt[0]);
        PacketDispatcher.getInstance().getParser().parse(echo, echo.length);
        // A second echo of the same probe counts once.
        PacketDispatcher.getInstance().getParser().parse(echo, echo.length);

        // Exactly one delay is expected, and it must lie in the range from 0 up to, but not
        // including, 3000.
        assertEquals(1, delays.size());
        assertTrue(delays.get(0) >= 0 && delays.get(0) < 3000);
    }

    /**
     * The length field counts only the event int and its extra bytes, not the 4-byte type and
     * length header. For example, hostNotice(0x26, 1) gives 9 bytes with a length field of 5.
     */
    private static byte[] hostNotice(int event, byte... extra) {
        // Type and length, then the event and its argument, little-endian.
        ByteBuffer buffer = ByteBuffer.allocate(8 + extra.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) 0x0801).putShort((short) (4 + extra.length)).putInt(event).put(extra);
        return buffer.array();
    }

    @Test
    public void hostNoticesReachEveryControlStreamListenerInOrder() {
        final List<String> heard = new ArrayList<>();
        // Two listeners are registered, a and then b, and each tags its entries with its own name.
        for (final String name : new String[]{"a", "b"}) {
            PacketDispatcher.getInstance().addListener(new ControlStreamListener() {
                @Override
                public void onReadyRender() {
                    heard.add(name + " ready");
                }

                @Override
                public void onRotate(int rotate) {
                    heard.add(name + " rotate " + rotate);
                }

                @Override
                public void onStreamEnd() {
                    heard.add(name + " end");
                }
            });
        }
        PacketListener parser = PacketDispatcher.getInstance().getParser();
        // These calls pass 0 as the length, unlike the echo test, yet the notices are still
        // expected to arrive.
        parser.parse(hostNotice(0x21), 0);
        parser.parse(hostNotice(0x26, (byte) 1), 0);
        parser.parse(hostNotice(0x22), 0);
        // Idling the main looper before asserting lets any delivery posted to the main thread run.
        shadowOf(Looper.getMainLooper()).idle();
        // Each notice must reach a and then b before the next notice is delivered, in the order
        // the notices were parsed.
        assertEquals(List.of("a ready", "b ready", "a rotate 1", "b rotate 1", "a end", "b end"), heard);
    }
}
