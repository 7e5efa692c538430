/*
 * Stand-in for the game's control-link server (ACC WebSocket), which can't be had; part of BackendServer.
 * Binary frames: a Checksum {sequence = cmd, version, payload = the app.proto message}. Each request is
 * answered with cmd + 1, its Record header echoed (the client matches replies by the header's label) and a
 * Tag (index = error, count = code, key = text). A launch (7) or relaunch (31) of the device's game is
 * followed by push 17, a Report that allocates it at this server's LS. Notices 15/29/39/41 and closes are
 * pushed when a run asks (BackendServer), and the play-time modes push theirs once the LS launch succeeds.
 * Fields whose meaning the client's code leaves open are chosen here, one constant each (see the report).
 */
package backend;

import app.proto.Checksum;
import app.proto.Config;
import app.proto.Envelope2;
import app.proto.Event;
import app.proto.Event2;
import app.proto.FrameHeader;
import app.proto.Label;
import app.proto.Marker;
import app.proto.Measurement;
import app.proto.Options;
import app.proto.ProgressEvent;
import app.proto.Range2;
import app.proto.Record;
import app.proto.Report;
import app.proto.Request2;
import app.proto.ResultMessage;
import app.proto.Sample;
import app.proto.Snapshot;
import app.proto.StatusResponse;
import app.proto.SyncRecord;
import app.proto.Tag;
import app.proto.Tally;
import app.proto.Timing;
import app.proto.VideoInfo;
import app.proto.VideoStats;
import app.proto.Wrapper;

import com.google.gson.JsonParser;
import com.google.protobuf.nano.MessageNano;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class ControlLink extends WebSocketServer {
    /** The next hello interval the client re-arms its timers with (StatusResponse.status). */
    static final int HELLO_INTERVAL_MS = 5000;
    /** Launch refused when the device holds no game (StreamStatusCode "登录游戏token失效"). */
    static final int NO_GAME = 200004;
    /** Report.type values the client acts on: allocated, input timeout. */
    static final int ALLOCATED = 1, INPUT_TIMEOUT = 9;
    static final int MAX_PADS = 4;
    /** Pad results (StreamStatusCode): every slot taken, and a pad id that holds no slot. */
    static final int PADS_FULL = 3800012, NO_SUCH_PAD = 3800005;

    private final BackendServer backend;
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor();
    /** Virtual pads by id, with their slot. */
    private final Map<Long, Integer> pads = new TreeMap<>();

    ControlLink(BackendServer backend) {
        super(new InetSocketAddress(BackendServer.HOST, 0));
        this.backend = backend;
        setReuseAddr(true);
    }

    void awaitStart() throws InterruptedException {
        started.await();
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        timers.shutdownNow();
        super.stop(timeout);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String descriptor = conn.getResourceDescriptor();
        int q = descriptor.indexOf('?');
        backend.keep("/v1/endpoint", new BackendServer.Received("OPEN", q < 0 ? "" : descriptor.substring(q + 1), null, null));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        byte[] data = new byte[bytes.remaining()];
        bytes.get(data);
        try {
            Checksum frame = MessageNano.mergeFrom(new Checksum(), data);
            answer(conn, frame.sequence, frame.version, frame.payload);
        } catch (Exception e) {
            conn.close(4002, "bad frame: " + e);
        }
    }

    private void answer(WebSocket conn, int cmd, int version, byte[] payload) throws Exception {
        MessageNano request;
        MessageNano reply;
        BackendServer.Game game = gameOf(conn);
        BackendServer.Game allocate = null;
        switch (cmd) {
            case 5: {
                Wrapper hello = MessageNano.mergeFrom(new Wrapper(), payload);
                StatusResponse r = new StatusResponse();
                r.record = echo(hello.header);
                r.tag = new Tag();
                r.status = HELLO_INTERVAL_MS;
                request = hello;
                reply = r;
                break;
            }
            case 7: {
                SyncRecord launch = MessageNano.mergeFrom(new SyncRecord(), payload);
                int refusal = backend.launchRefusal != 0 ? backend.launchRefusal : game == null ? NO_GAME : 0;
                ResultMessage r = new ResultMessage();
                r.item = echo(launch.meta);
                r.info = tag(refusal);
                if (refusal == 0) {
                    game.hevc = hevc(launch.owner);
                    r.timestamp = game.gid;
                    r.label = game.flowId;
                    allocate = game;
                }
                request = launch;
                reply = r;
                break;
            }
            case 9: {
                Marker exit = MessageNano.mergeFrom(new Marker(), payload);
                if (game != null) game.playing = false;
                request = exit;
                reply = headed(exit.header, 0);
                break;
            }
            case 21: {
                Measurement rank = MessageNano.mergeFrom(new Measurement(), payload);
                // The device's game waits behind no one, so rank and total are 0 and no further poll is asked for.
                VideoStats r = new VideoStats();
                r.header = echo(rank.detail);
                r.body = tag(game == null ? NO_GAME : 0);
                request = rank;
                reply = r;
                break;
            }
            case 31: {
                Envelope2 relaunch = MessageNano.mergeFrom(new Envelope2(), payload);
                int refusal = backend.launchRefusal != 0 ? backend.launchRefusal : game == null ? NO_GAME : 0;
                request = relaunch;
                reply = headed(relaunch.head, refusal);
                allocate = refusal == 0 ? game : null;
                break;
            }
            case 33: {
                Event2 alloc = MessageNano.mergeFrom(new Event2(), payload);
                request = alloc;
                reply = allocPad(alloc);
                break;
            }
            case 35: {
                Range2 free = MessageNano.mergeFrom(new Range2(), payload);
                ProgressEvent r = new ProgressEvent();
                r.record = echo(free.header);
                synchronized (pads) {
                    r.tag = tag(pads.remove(free.start) != null ? 0 : NO_SUCH_PAD);
                }
                request = free;
                reply = r;
                break;
            }
            case 37: {
                FrameHeader status = MessageNano.mergeFrom(new FrameHeader(), payload);
                VideoInfo r = new VideoInfo();
                r.header = echo(status.header);
                r.body = tag(game == null ? NO_GAME : 0);
                request = status;
                reply = r;
                break;
            }
            default:
                backend.keep("/v1/endpoint", new BackendServer.Received("WS", "cmd=" + cmd, null, payload));
                return;
        }
        backend.keep("/v1/endpoint", new BackendServer.Received("WS", "cmd=" + cmd, null, request));
        send(conn, cmd + 1, version, MessageNano.toByteArray(reply));
        if (allocate != null) {
            send(conn, 17, version, allocation(allocate));
        }
    }

    /** The stream info JSON of the launch asks for H.265 when clientSupportHevc is 1. */
    private static boolean hevc(String streamInfo) {
        try {
            return BackendServer.number(JsonParser.parseString(streamInfo).getAsJsonObject(), "clientSupportHevc") == 1;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A virtual pad gets the lowest free slot, its token, and this server's LS address. */
    private Snapshot allocPad(Event2 alloc) {
        Snapshot r = new Snapshot();
        r.info = echo(alloc.header);
        int slot = 0;
        synchronized (pads) {
            Integer held = pads.get(alloc.timestamp);
            if (held != null) {
                slot = held;
            } else {
                for (int s = 1; s <= MAX_PADS && slot == 0; s++) {
                    if (!pads.containsValue(s)) slot = s;
                }
                if (slot != 0) pads.put(alloc.timestamp, slot);
            }
        }
        r.config = tag(slot == 0 ? PADS_FULL : 0);
        if (slot == 0) return r;
        r.start = alloc.timestamp;
        r.stop = slot;
        Config c = new Config();
        c.title = BackendServer.HOST;
        c.count = backend.lsPort() / 100;
        c.note = "pad" + alloc.timestamp + "-" + slot;
        Tally t = new Tally();
        t.first = slot;
        t.second = alloc.timestamp;
        t.label = c.note;
        c.entries = new Tally[]{t};
        r.extra = c;
        return r;
    }

    /** Push 17: the game allocated at this server's LS (IPv4 host and port / 100, no IPv6), with its ids and the player's virtual pad. */
    private byte[] allocation(BackendServer.Game game) throws Exception {
        Report r = new Report();
        r.header = new Record();
        r.header.id = System.currentTimeMillis();
        r.type = ALLOCATED;
        Config d = new Config();
        d.title = BackendServer.HOST;
        d.count = backend.lsPort() / 100;
        d.kind = 1;
        d.size = game.ugid;
        d.created = game.gid;
        d.region = game.token;
        d.token = BackendServer.HOST;
        // the player's own virtual pad: vPad 0 in slot 0
        Tally pad = new Tally();
        pad.label = "pad0";
        d.entries = new Tally[]{pad};
        r.detail = d;
        Options codec = new Options();
        codec.kind = game.hevc ? 1 : 0;
        codec.priority = backend.streamProtocol;
        r.payload = codec;
        r.flowId = game.flowId;
        return MessageNano.toByteArray(r);
    }

    // ---- pushes asked for by a run, and the play-time modes -----------------------------------------

    /** The LS launched the game: the modes' notices are timed from here. */
    void play(final BackendServer.Game game) {
        if (game.playing) return;
        game.playing = true;
        final int trial = backend.trialSeconds, idle = backend.idleSeconds, questionnaire = backend.questionnaireSeconds;
        if (trial >= 0) {
            timing(0, trial);
            later(game, trial, () -> timing(0, 0));
        }
        if (idle >= 0) later(game, idle, () -> inputTimeout(idle));
        if (questionnaire >= 0) later(game, questionnaire, () -> timing(1, 0));
    }

    private void later(final BackendServer.Game game, int seconds, final Runnable push) {
        timers.schedule(() -> {
            if (game.playing) push.run();
        }, seconds, TimeUnit.SECONDS);
    }

    /** Push 15: Label {priority = notice type, text}. */
    void notice(int type, String text) {
        Label l = new Label();
        l.header = new Record();
        l.priority = type;
        l.text = text;
        push(15, l);
    }

    /** Push 29: Timing {kind 1 = the given play time is used up; else remaining seconds (endTime), 0 = ended}. */
    void timing(int kind, long remainingSeconds) {
        Timing t = new Timing();
        t.header = new Record();
        t.kind = kind;
        t.endTime = remainingSeconds;
        push(29, t);
    }

    /** Push 39: Sample {kind, timestamp = user id, values = user ids}. */
    void sample(int kind, long userId, long[] userIds) {
        Sample s = new Sample();
        s.header = new Record();
        s.kind = kind;
        s.timestamp = userId;
        s.values = userIds;
        push(39, s);
    }

    /** Push 41: Event {status = sub-command, startedAt = user id, endedAt = target id}. */
    void controlEvent(int status, long userId, long targetId) {
        Event e = new Event();
        e.header = new Record();
        e.status = status;
        e.startedAt = userId;
        e.endedAt = targetId;
        push(41, e);
    }

    /** Push 17: Report {type 9 = input timeout, the timeout in seconds (count)}. */
    void inputTimeout(int seconds) {
        Report r = new Report();
        r.header = new Record();
        r.type = INPUT_TIMEOUT;
        r.count = seconds;
        r.payload = new Options();
        push(17, r);
    }

    void closeAll(int code, String reason) {
        for (WebSocket conn : getConnections()) conn.close(code, reason);
    }

    private void push(int cmd, MessageNano message) {
        for (WebSocket conn : getConnections()) send(conn, cmd, 0, MessageNano.toByteArray(message));
    }

    // ---- framing ------------------------------------------------------------------------------------

    private static void send(WebSocket conn, int cmd, int version, byte[] payload) {
        Checksum frame = new Checksum();
        frame.sequence = cmd;
        frame.version = version;
        frame.payload = payload;
        conn.send(MessageNano.toByteArray(frame));
    }

    private static Tag tag(int code) {
        Tag t = new Tag();
        if (code != 0) {
            t.index = 1;
            t.count = code;
            t.key = "refused";
        }
        return t;
    }

    /** The request's header, which the client matches the reply by (an empty one if none came). */
    private static Record echo(Record header) {
        return header != null ? header : new Record();
    }

    /** A reply that carries only the header and the result. */
    private static Request2 headed(Record header, int code) {
        Request2 r = new Request2();
        r.header = echo(header);
        r.body = tag(code);
        return r;
    }

    /** The device's game: the unreleased one of the dev_id in the socket's URL, else the newest unreleased. */
    private BackendServer.Game gameOf(WebSocket conn) {
        String descriptor = conn.getResourceDescriptor();
        int q = descriptor.indexOf('?');
        String devId = BackendServer.params(q < 0 ? "" : descriptor.substring(q + 1)).get("dev_id");
        BackendServer.Game found = null;
        for (BackendServer.Game g : backend.games.values()) {
            if (g.released) continue;
            if (g.devId.equals(devId)) return g;
            if (found == null || g.ugid > found.ugid) found = g;
        }
        return found;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        started.countDown();
    }
}
