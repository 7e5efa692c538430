/*
 * Stand-in for MoonBridge, the native streaming library of protocol 2 and of the scan-code control link, which
 * can't be had. startConnection opens a session on backend.StreamHost and drives the MediaSink as the library
 * does: a stage starting and complete, flush when the stream has started, then each second setRect (2 delay and
 * loss, 4 remote size, 5 remote frame rate) and pause (the host's ACK). The host's frames go to the video decoder
 * given by setRenders and a block of silence to the audio renderer; its control packets go to writeData, a
 * dropped session to seekTo. Input calls are put on the wire as PacketCreator builds them and sent to the host,
 * which decodes and counts them.
 */
package com.limelight.lightstream.jni;

import app.callback.Logger;
import app.callback.MediaSink;
import app.decoder.api.Decoder;
import app.decoder.base.BaseDecoder;
import backend.StreamHost;
import e.c.b.packet.PacketCreator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MoonBridge {
    private static final int VIDEO = 2, AUDIO = 4;
    private static MediaSink sink;
    private static BaseDecoder videoRenderer;
    private static Decoder audioRenderer;
    private static Logger logListener;
    private static StreamHost.Session session;
    private static ScheduledExecutorService ticker;
    private static final long[] receiveBytes = new long[8];
    private static volatile int delayMs;

    public static void setupBridge(MediaSink listener) {
        sink = listener;
    }

    public static void cleanupBridge() {
        sink = null;
    }

    public static void setRenders(BaseDecoder video, Decoder audio) {
        videoRenderer = video;
        audioRenderer = audio;
    }

    public static void setLogListener(Logger listener) {
        logListener = listener;
    }

    private static void log(String msg) {
        Logger l = logListener;
        if (l != null) {
            l.log(4, "MoonBridge: " + msg);
        }
    }

    /**
     * Blocks until the stream is up; returns 0, or -1 when there is no host to connect to.
     */
    public static synchronized int startConnection(String host, int port, int width, int height, int fps,
            int bitrate, int packetSize, int videoCodec, int bufferSize, int remoteMode, int audioMode,
            boolean enhancedMode, boolean hdr, int bitratePercent, int refreshRate, byte[] aesKey, byte[] aesIv,
            int videoCapabilities, int encryption, long decoderFlags, int hostMode, int mode, int macVersion,
            String option, String extra, String connectMode, int audioCode) {
        log("connect " + host + ":" + port + " " + width + "x" + height + "@" + fps);
        if (host == null || host.isEmpty() || port <= 0) {
            log("no host");
            return -1;
        }
        MediaSink s = sink;
        if (s != null) {
            s.setDataSource("stream");
        }
        if (audioRenderer != null && audioRenderer.dequeueBuffer(audioMode) == 0) {
            audioRenderer.start();
        }
        session = StreamHost.get().open(new StreamHost.Peer() {
            @Override
            public void onFrame(byte[] frame, int w, int h, long sentMs) {
                long now = System.currentTimeMillis();
                delayMs = (int) (now - sentMs);
                receiveBytes[VIDEO] += frame.length;
                if (videoRenderer != null) {
                    videoRenderer.decodeFrame(frame, 0, frame.length, 0, sentMs, now, now, now);
                }
                byte[] silence = new byte[960];
                receiveBytes[AUDIO] += silence.length;
                if (audioRenderer != null) {
                    audioRenderer.queueInput(silence);
                }
            }

            @Override
            public void onControl(byte[] packet) {
                MediaSink s = sink;
                if (s != null) {
                    s.writeData(packet, packet.length);
                }
            }

            @Override
            public void onDrop() {
                log("connection lost");
                stopTicker();
                MediaSink s = sink;
                if (s != null) {
                    s.seekTo(-1);
                }
            }
        }, fps);
        if (s != null) {
            s.setTitle("stream");
            s.flush();
        }
        final StreamHost.Session current = session;
        final long[] counted = {0};
        ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(() -> {
            MediaSink m = sink;
            long frames = current.frames();
            if (m != null) {
                m.setRect(2, delayMs, 0, 0);
                m.setRect(4, StreamHost.WIDTH, StreamHost.HEIGHT, 0);
                m.setRect(5, 0, 0, (int) (frames - counted[0]));
                m.pause();
            }
            counted[0] = frames;
        }, 1, 1, TimeUnit.SECONDS);
        return 0;
    }

    private static synchronized void stopTicker() {
        if (ticker != null) {
            ticker.shutdownNow();
            ticker = null;
        }
    }

    public static void interruptConnection() {
        log("interrupt");
    }

    public static synchronized void stopConnection() {
        stopTicker();
        if (session != null) {
            session.close();
            session = null;
        }
        if (audioRenderer != null) {
            audioRenderer.reset();
        }
        log("stopped");
    }

    public static void unInit() {
        stopConnection();
        videoRenderer = null;
        audioRenderer = null;
    }

    public static int getReceiveBytes(int stream) {
        return (int) receiveBytes[stream];
    }

    private static void send(byte[] packet) {
        StreamHost.Session s = session;
        if (s != null) {
            s.send(packet);
        }
    }

    public static void sendMouseScroll(byte amount) {
        send(PacketCreator.createStreamPacket(amount));
    }

    public static void sendMouseButton(byte action, byte button) {
        send(PacketCreator.createSimplePacket(action, button));
    }

    public static void sendMousePosition(byte a, byte b, byte c, byte d, short x, short y) {
        send(PacketCreator.createInputPacket(a, b, c, d, x, y));
    }

    public static void sendTouchEvent(byte action, byte pointer, byte pressure, short x, short y) {
        send(PacketCreator.createMousePacket(action, pointer, pressure, x, y));
    }

    public static void sendKeyboardInput(short keyCode, byte action, byte modifiers) {
        send(PacketCreator.createKeyPacket(keyCode, action, modifiers));
    }

    public static void sendMouseMove(short x, short y, byte flags) {
        send(PacketCreator.createPositionPacket(x, y, flags));
    }

    public static void sendMultiControllerInput(short controller, short activeMask, short buttons, byte leftTrigger,
            byte rightTrigger, short leftX, short leftY, short rightX, short rightY) {
        send(PacketCreator.createWindowPacket(controller, activeMask, buttons, leftTrigger, rightTrigger, leftX, leftY,
                rightX, rightY));
    }

    public static void sendCommonData(byte[] data, int len) {
        byte[] packet = new byte[Math.min(len, data.length)];
        System.arraycopy(data, 0, packet, 0, packet.length);
        send(packet);
    }
}
