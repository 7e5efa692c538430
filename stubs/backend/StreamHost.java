/*
 * Stand-in for the game host's end of a stream session (the streaming server that the engines connect to), which
 * can't be had. One host per process; the engine stand-ins (MoonBridge, VRtcSdkImpl, EvneTroImpl's natives) open a
 * Session on it. From 300 ms after it opens, a session sends the peer a frame every 1000/fps ms (a grey picture that
 * jcodec encodes as H.264); after the first frame it sends the control notice ready-render, and ready-render-2 with
 * its answer to the client's first time-sync request after that (the client asks once it plays, and listens for that
 * notice only then; a notice sent on a clock could come before). It decodes and counts the control packets that the client sends (received(), count()), echoes
 * time-sync requests from the session's own thread after the send returns (as a reply over the network comes, never
 * once the session is closed), and sends the notices a run asks for: rotate, cursor, ime, rumble; drop() ends the
 * open sessions as a lost connection.
 */
package backend;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StreamHost {
    /** Frame size the host encodes, whatever the client asked for. */
    public static final int WIDTH = 160, HEIGHT = 96;
    /** The game's first frame comes this long after a session opens. */
    static final int START_MS = 300;
    private static final StreamHost host = new StreamHost();
    private final List<Packet> received = new CopyOnWriteArrayList<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();

    /** What a session hands to the engine that opened it. */
    public interface Peer {
        /** An encoded picture (H.264, Annex B), sent at sentMs on the host's clock. */
        void onFrame(byte[] frame, int width, int height, long sentMs);

        void onControl(byte[] packet);

        /** The host ended the session (a lost connection). */
        void onDrop();
    }

    /** One control packet as the host decoded it: its type, its subtype (-1 if it has none) and its payload. */
    public static final class Packet {
        public final int type, subtype;
        public final byte[] payload;

        Packet(byte[] data) {
            ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            type = b.getShort(0) & 0xffff;
            // PacketCreator's wrapped packets: type, length + 4, length, then a big-endian subtype
            boolean wrapped = data.length >= 12 && (b.getShort(2) & 0xffff) == b.getInt(4) + 4;
            subtype = wrapped ? b.order(ByteOrder.BIG_ENDIAN).getInt(8) : -1;
            int from = wrapped ? 12 : 4;
            payload = new byte[Math.max(0, data.length - from)];
            System.arraycopy(data, from, payload, 0, payload.length);
        }

        public ByteBuffer payload() {
            return ByteBuffer.wrap(payload).order(ByteOrder.BIG_ENDIAN);
        }

        @Override
        public String toString() {
            return String.format("%04x/%d (%d bytes)", type, subtype, payload.length);
        }
    }

    public static StreamHost get() {
        return host;
    }

    public Session open(Peer peer, int fps) {
        Session session = new Session(peer, fps <= 0 ? 30 : Math.min(fps, 60));
        sessions.add(session);
        return session;
    }

    public List<Packet> received() {
        return new ArrayList<>(received);
    }

    public int count(int type, int subtype) {
        int n = 0;
        for (Packet p : received) {
            if (p.type == type && p.subtype == subtype) {
                n++;
            }
        }
        return n;
    }

    public void clear() {
        received.clear();
    }

    public int openSessions() {
        return sessions.size();
    }

    public void rotate(int degrees) {
        notice(0x0801, 0x26, (byte) degrees);
    }

    public void cursor(boolean hideLocal) {
        notice(0x0801, 0x25, (byte) (hideLocal ? 1 : 0));
    }

    /** The host's input method: 0 English, 1 Chinese. */
    public void ime(int method) {
        notice(0x0602, 10, (byte) method);
    }

    public void rumble(int controller, int lowMotor, int highMotor) {
        ByteBuffer b = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) controller).putShort((short) lowMotor).putShort((short) highMotor);
        notice(0x0206, 0x1F, b.array());
    }

    public void drop() {
        for (Session s : sessions) {
            s.close();
            s.peer.onDrop();
        }
    }

    private void notice(int type, int code, byte... payload) {
        for (Session s : sessions) {
            s.peer.onControl(packet(type, code, payload));
        }
    }

    /** A host packet: type, size, event code (all little-endian), payload. */
    static byte[] packet(int type, int code, byte... payload) {
        ByteBuffer b = ByteBuffer.allocate(8 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) type).putShort((short) (4 + payload.length)).putInt(code).put(payload);
        return b.array();
    }

    public final class Session {
        final Peer peer;
        final int fps;
        private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
        private final H264Encoder encoder = H264Encoder.createH264Encoder();
        private final Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
        private long frames;
        private boolean render2Sent;

        Session(Peer peer, int fps) {
            this.peer = peer;
            this.fps = fps;
            clock.scheduleAtFixedRate(this::frame, START_MS, 1000 / fps, TimeUnit.MILLISECONDS);
        }

        private void frame() {
            ByteBuffer out = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
            ByteBuffer data = encoder.encodeFrame(picture, out).getData();
            byte[] frame = new byte[data.remaining()];
            data.get(frame);
            peer.onFrame(frame, WIDTH, HEIGHT, System.currentTimeMillis());
            if (frames++ == 0) {
                peer.onControl(packet(0x0801, 0x21));
            }
        }

        /** A control packet from the client. */
        public void send(byte[] data) {
            if (data != null && data.length >= 4) {
                received.add(new Packet(data));
            }
            // A time-sync request (0x0601 with an 8-byte send time) is echoed, as the game does for RTT: on the
            // session's thread, not inside the client's send, whose locks the reply's handling also takes.
            if (data != null && data.length == 16 && data[0] == 0x01 && data[1] == 0x06) {
                byte[] echo = packet(0x0601, 0, java.util.Arrays.copyOfRange(data, 8, 16));
                try {
                    clock.execute(() -> {
                        peer.onControl(echo);
                        if (frames > 0 && !render2Sent) {
                            render2Sent = true;
                            peer.onControl(packet(0x0801, 0x23));
                        }
                    });
                } catch (RejectedExecutionException closed) {
                    // the session is closed: no reply
                }
            }
        }

        public long frames() {
            return frames;
        }

        public void close() {
            clock.shutdownNow();
            sessions.remove(this);
        }
    }
}
