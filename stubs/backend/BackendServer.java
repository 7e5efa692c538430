/*
 * Stand-in for the game's servers, which can't be had: one small server on 127.0.0.1 for everything the
 * client calls. Plain HTTP: cloud config, union apply/release, union queue, quality-report config and
 * report sinks, a vendor's Dx report, log upload, questionnaire report. HTTPS: the LS `/launch` and `/cancel`, with a key made at
 * start. WebSocket: the control link (ControlLink) and the protocol-1 signalling (SignalServer).
 * Replies are computed from what is sent: signatures are checked, ids are handed out and echoed, the
 * queue counts down per poll. Every request is kept per path, so a run can show what arrived.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    public static final String HOST = "127.0.0.1";
    /** ret.code of a successful reply, of a queued apply (AreaApplier), of another game running. */
    static final int OK = 0, QUEUED = 3400034, OTHER_GAME_RUNNING = 3400004;
    /** Bad signature or unknown access key (StreamStatusCode "请求token非法"), and a request naming no known game. */
    static final int BAD_CREDENTIALS = 3400002, BAD_PARAMS = 3400001;
    /** LS retCodes: no game for the flow, and no game id (LaunchController names 1100202 "invalid game id"). */
    static final int LS_NO_GAME = 1100020, LS_BAD_GAME_ID = 1100202;

    /** One request as it arrived; WebSocket messages carry the decoded message. */
    public static final class Received {
        public final String method;
        public final String query;
        public final String body;
        public final Object message;

        Received(String method, String query, String body, Object message) {
            this.method = method;
            this.query = query;
            this.body = body;
            this.message = message;
        }
    }

    /** A game the union handed out, from apply to release. */
    static final class Game {
        int uuid, ugid, gid, roomId, areaType;
        String flowId, devId, token, aSessionId, vSessionId, cSessionId;
        boolean released, hevc, playing;
    }

    /** A union queue: the rank counts down per poll; at 0 the flow is handed out. */
    static final class Queue {
        int rank, total;
        String flowId;
    }

    final Map<String, List<Received>> received = new ConcurrentHashMap<>();
    final Map<String, String> secrets = new ConcurrentHashMap<>();
    final Map<String, Game> games = new ConcurrentHashMap<>();
    final Map<String, Queue> queues = new ConcurrentHashMap<>();
    final AtomicInteger ids = new AtomicInteger(1000);
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;
    private SSLContext sslContext;
    private X509Certificate certificate;
    private File keyDir;
    ControlLink controlLink;
    SignalServer signalServer;

    private volatile int applyRefusal, queueLength;
    volatile int launchRefusal;
    volatile int streamProtocol;
    /** Play-time modes, in seconds from the LS launch; -1 is off. */
    volatile int trialSeconds = -1, idleSeconds = -1, questionnaireSeconds = -1;
    private volatile int questionnaireRefusal;

    /** Binds every listener on 127.0.0.1: HTTP and the WebSockets on free ports, LS on a free port that is a multiple of 100. */
    public BackendServer start() throws Exception {
        executor = Executors.newCachedThreadPool();
        makeKey();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
        // The allocation push carries the LS port divided by 100 (Config.count), so only such ports reach the client.
        SecureRandom random = new SecureRandom();
        for (int tries = 0; https == null; tries++) {
            try {
                https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 100 * (200 + random.nextInt(400))), 0);
            } catch (IOException e) {
                if (tries > 50) throw e;
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        https.start();
        controlLink = new ControlLink(this);
        controlLink.start();
        signalServer = new SignalServer(this, sslContext);
        signalServer.start();
        controlLink.awaitStart();
        signalServer.awaitStart();
        return this;
    }

    public void stop() throws Exception {
        // A proxy set by proxyInJvm goes with the server.
        if (http != null && String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (controlLink != null) controlLink.stop(1000);
        if (signalServer != null) signalServer.stop(1000);
        if (executor != null) executor.shutdownNow();
        if (keyDir != null) {
            // A trust store set by trustInJvm goes with the key, so the JVM falls back to its own.
            if (new File(keyDir, "trust.p12").getAbsolutePath().equals(System.getProperty("javax.net.ssl.trustStore"))) {
                System.clearProperty("javax.net.ssl.trustStore");
                System.clearProperty("javax.net.ssl.trustStoreType");
                System.clearProperty("javax.net.ssl.trustStorePassword");
            }
            for (File f : keyDir.listFiles()) f.delete();
            keyDir.delete();
            keyDir = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int lsPort() {
        return https.getAddress().getPort();
    }

    public int controlPort() {
        return controlLink.getPort();
    }

    public int signalPort() {
        return signalServer.getPort();
    }

    /** What arrived on a path ("/v3/union/apply", "/launch", "/v1/endpoint" for the control link, "/signal"). */
    public List<Received> received(String path) {
        List<Received> list = received.get(path);
        return list == null ? Collections.<Received>emptyList() : new ArrayList<>(list);
    }

    void keep(String path, Received r) {
        received.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<Received>())).add(r);
    }

    // ---- settings and modes --------------------------------------------------------------------

    /**
     * Registers the key pair and writes the cloud config for it to {@code <dir>/config.json}, the cache
     * that CloudConfigHolder reads, so that every address the client takes from it points here.
     */
    public File writeConfig(File dir, String accessKey, String accessSecret) throws IOException {
        secrets.put(accessKey, accessSecret);
        File file = new File(dir, "config.json");
        dir.mkdirs();
        Files.write(file.toPath(), cloudConfig().toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Each apply is refused with this ret.code (0: accepted again). */
    public void refuseApply(int code) {
        applyRefusal = code;
    }

    /** Each apply is queued behind this many players first (0: no queue). */
    public void queueApply(int players) {
        queueLength = players;
    }

    /** The allocation (push 17) names this stream protocol (its payload's priority): 1 RTC, 2 UDP/TCP, 3 RTC Lite; 0 none. */
    public void streamProtocol(int protocol) {
        streamProtocol = protocol;
    }

    /** Each control-link launch (7) and relaunch (31) is refused with this code, in the reply's Tag.count (0: accepted again). */
    public void refuseLaunch(int code) {
        launchRefusal = code;
    }

    /**
     * The trial ends this many seconds after the LS launch: push 29 with the remaining time at once, and with
     * 0 when it is up (the client's status 2011). -1: no trial limit.
     */
    public void endTrialAfter(int seconds) {
        trialSeconds = seconds;
    }

    /** This many seconds after the LS launch, push 17 "input timeout" (the client's status 2006). -1: off. */
    public void idleTimeoutAfter(int seconds) {
        idleSeconds = seconds;
    }

    /** This many seconds after the LS launch, push 29 "play time used up" (the client's status 2501, the questionnaire). -1: off. */
    public void questionnaireAfter(int seconds) {
        questionnaireSeconds = seconds;
    }

    /** Each questionnaire report is refused with this ret.code (0: accepted again). */
    public void refuseQuestionnaire(int code) {
        questionnaireRefusal = code;
    }

    /** Push 15 to every control link: type 1 kick-off, 3 token invalid, 4 pass-through text, 5 terminate, 6 jump-kick. */
    public void notice(int type, String text) {
        controlLink.notice(type, text);
    }

    /** Push 29: kind 1 = the play time is used up; otherwise the remaining seconds (0: ended). */
    public void remainingTime(int kind, long seconds) {
        controlLink.timing(kind, seconds);
    }

    /** Push 39 (assist, battle, free-control and screen-cut events). */
    public void sample(int kind, long userId, long... userIds) {
        controlLink.sample(kind, userId, userIds);
    }

    /** Push 41 (control join, leave, disable). */
    public void controlEvent(int status, long userId, long targetId) {
        controlLink.controlEvent(status, userId, targetId);
    }

    /** Closes every control link with this code (4000 game over, 4001 token invalid, ... 4005 logout). */
    public void close(int code) {
        controlLink.closeAll(code, "closed by the server");
    }

    /** The trust a run gives the LS and signalling key, as a client context. */
    public SSLContext sslContext() {
        return sslContext;
    }

    public X509Certificate certificate() {
        return certificate;
    }

    /**
     * Makes this JVM trust the server's key as the platform's own store would: the default trust store
     * (javax.net.ssl.trustStore, read by TrustManagerFactory.init(null), which HttpClientHolder and
     * RtcWebSocketChannel use) becomes one that holds only this certificate, and the default hostname
     * verifier checks the certificate's names as Android's does (the JDK's own refuses every host).
     */
    public void trustInJvm() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("backend", certificate);
        File file = new File(keyDir, "trust.p12");
        char[] password = "trust".toCharArray();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "trust");
        HttpsURLConnection.setDefaultHostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE);
    }

    /**
     * Makes this server the JVM's HTTP proxy, as a device's proxy setting does: a plain HTTP request to a host
     * that the code names (the quality-report config's, a vendor's report host) comes here, where its path is
     * answered, and never leaves the machine. 127.0.0.1 is not proxied (the JDK's default exceptions).
     */
    public void proxyInJvm() {
        System.setProperty("http.proxyHost", HOST);
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** A key made now by the JDK's keytool, for 127.0.0.1 only; nothing of it is kept in the repository. */
    private void makeKey() throws Exception {
        keyDir = Files.createTempDirectory("backend").toFile();
        File keystore = new File(keyDir, "ls.p12");
        byte[] bytes = new byte[12];
        new SecureRandom().nextBytes(bytes);
        String password = Base64.getEncoder().encodeToString(bytes); // no "-": keytool takes "-J..." as a JVM option
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "ls", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + HOST,
                "-ext", "san=ip:" + HOST, "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", password, "-keypass", password).redirectErrorStream(true).start();
        String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool: " + output);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password.toCharArray());
        }
        certificate = (X509Certificate) store.getCertificate("ls");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keys.getKeyManagers(), null, null);
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] raw = readAll(exchange.getRequestBody());
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            raw = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(raw)));
        }
        String body = new String(raw, StandardCharsets.UTF_8);
        keep(path, new Received(exchange.getRequestMethod(), query, body, null));
        JsonElement reply;
        int status = 200;
        try {
            reply = reply(path, query == null ? "" : query, body);
            if (reply == null) status = 404;
        } catch (RuntimeException e) {
            // A body that is not the JSON the endpoint takes.
            reply = ret(BAD_PARAMS, String.valueOf(e));
            status = 400;
        }
        byte[] out = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement reply(String path, String query, String body) {
        Map<String, String> params = params(query);
        switch (path) {
            case "/v3/union/apply":
                return apply(path, params, body);
            case "/v3/union/release":
                return release(path, params, body);
            case "/v1/uqueue/get_rank_info":
                return rank(params);
            case "/v1/micro/reportwj":
                return questionnaire(body);
            case "/launch":
                return launch(body);
            case "/cancel":
                return cancel(body);
            case "/v1/logger":
            case "/v1/client/report":
            case "/v1/qos/period":
            case "/v1/qos/detail":
            case "/v1/quality/platform":
            case "/v1/quality/detail":
            case "/api/v1.0/user_info/":
                return ret(OK, "");
            default:
                if (path.startsWith("/v1/config/groove/")) {
                    return path.endsWith("/config_release") ? qualityConfig() : cloudConfig();
                }
                return null;
        }
    }

    String base() {
        return "http://" + HOST + ":" + port();
    }

    /** The cloud config: one address entry (and QoS entry) per registered access key, all pointing here. */
    JsonObject cloudConfig() {
        JsonArray address = new JsonArray();
        JsonArray qos = new JsonArray();
        for (Map.Entry<String, String> key : secrets.entrySet()) {
            JsonObject a = new JsonObject();
            a.addProperty("accessKey", key.getKey());
            a.addProperty("accessSecret", key.getValue());
            a.addProperty("isUnion", true);
            a.addProperty("isAuth", false);
            a.addProperty("union_url", HOST + ":" + port());
            a.addProperty("investigate_url", HOST + ":" + port());
            a.addProperty("log_url", base() + "/v1/logger?name=lpa-sdk");
            a.addProperty("water_url", base() + "/v1/client/report");
            address.add(a);
            JsonObject q = new JsonObject();
            q.addProperty("accessKey", key.getKey());
            q.addProperty("periodReportEnable", true);
            q.addProperty("detailReportEnable", true);
            q.addProperty("uuidStart", 0);
            q.addProperty("uuidEnd", Integer.MAX_VALUE);
            q.addProperty("period", 60);
            q.addProperty("periodReportUrl", base() + "/v1/qos/period");
            q.addProperty("detailReportUrl", base() + "/v1/qos/detail");
            qos.add(q);
        }
        JsonObject b = new JsonObject();
        b.add("address", address);
        b.add("qosReportConfig", qos);
        b.add("decoderBlockList", new JsonArray());
        b.add("compatibaleKeyboardCmd", new JsonArray());
        b.addProperty("exchangeResourceTime", 10);
        b.addProperty("maxDecodeBlockTime", 10);
        JsonObject config = ret(OK, "success");
        config.add("body", b);
        return config;
    }

    /** QualityReportDataCenter's config: a JSON text in "body", both reports on for every uuid and IP. */
    JsonObject qualityConfig() {
        JsonObject c = new JsonObject();
        for (String kind : new String[]{"PLATFORM", "DETAIL"}) {
            String url = base() + "/v1/quality/" + kind.toLowerCase();
            c.addProperty(kind + "_SYSTEM_ENABLED", 1);
            c.addProperty(kind + "_UUID_WHITE_LIST", ".*");
            c.addProperty(kind + "_IP_WHITE_LIST", ".*");
            c.addProperty(kind + "_REPORT_URL", url);
            c.addProperty(kind + "_REPORT_URL_DEBUG", url);
            c.addProperty(kind + "_REPORT_FREQ_SEC", 60);
            c.addProperty(kind + "_SENDER_FAIL_MAXCOUNT", 3);
            c.addProperty(kind + "_VERSION", "1");
        }
        c.addProperty("FPS_LOW_MIN_PERCENT", 50);
        c.addProperty("FPS_DROP_MIN_PERCENT", 50);
        c.addProperty("RTT_PING_INTERVAL_MS", 1000);
        c.addProperty("RTT_PING_TIMOUT_MS", 3000);
        c.addProperty("RTT_MIN_MS", 100);
        c.addProperty("VIDEO_KA_MIN_MS", 200);
        c.addProperty("VIDEO_BLACK_MIN_TIME_MS", 1000);
        JsonObject reply = new JsonObject();
        reply.addProperty("body", c.toString());
        return reply;
    }

    /** Union apply: signature, refusal, queue, another game of the device, else a new game at this server. */
    private JsonObject apply(String path, Map<String, String> params, String body) {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        if (!signed(path, params, body)) return ret(BAD_CREDENTIALS, "signature mismatch");
        if (applyRefusal != 0) return ret(applyRefusal, "refused");
        String devId = string(req, "dev_id");
        if (queueLength > 0) {
            Queue done = queues.get(string(req, "queue_session_id"));
            if (done == null || done.rank > 0 || !string(req, "flow_id").equals(done.flowId)) {
                Queue q = new Queue();
                q.rank = q.total = queueLength;
                String session = "q" + ids.incrementAndGet();
                queues.put(session, q);
                JsonObject info = new JsonObject();
                info.addProperty("address", HOST);
                info.addProperty("port", String.valueOf(port()));
                info.addProperty("session_id", session);
                info.addProperty("rank", q.rank);
                info.addProperty("total", q.total);
                info.addProperty("ewtime", q.rank);
                JsonObject b = new JsonObject();
                b.add("queue_info", info);
                return ret(QUEUED, "queued", b);
            }
        }
        for (Game running : games.values()) {
            if (!running.released && running.devId.equals(devId)) {
                JsonObject b = new JsonObject();
                b.addProperty("ugid", running.ugid);
                b.addProperty("uuid", running.uuid);
                return ret(OTHER_GAME_RUNNING, "another game is running", b);
            }
        }
        Game g = new Game();
        g.uuid = number(req, "uuid") > 0 ? number(req, "uuid") : ids.incrementAndGet();
        g.ugid = ids.incrementAndGet();
        g.gid = number(req, "ugid") > 0 ? number(req, "ugid") : ids.incrementAndGet();
        g.roomId = number(req, "roomid");
        g.areaType = number(req, "area_type");
        g.flowId = req.has("flow_id") ? string(req, "flow_id") : "flow" + ids.incrementAndGet();
        g.devId = devId;
        g.token = "t" + ids.incrementAndGet();
        games.put(g.flowId, g);
        JsonObject access = new JsonObject();
        access.addProperty("access_ipv4_address", HOST);
        access.addProperty("access_ipv4_port", controlPort());
        access.addProperty("area_stun_address", HOST);
        access.addProperty("area_stun_port", signalPort());
        access.addProperty("area_type", g.areaType);
        JsonObject gameInfo = new JsonObject();
        gameInfo.addProperty("roomid", g.roomId);
        gameInfo.addProperty("control_info_url", "");
        JsonObject b = new JsonObject();
        b.addProperty("uuid", g.uuid);
        b.addProperty("uid", g.uuid);
        b.addProperty("gid", g.gid);
        b.addProperty("ugid", g.ugid);
        b.addProperty("flow_id", g.flowId);
        b.addProperty("token", g.token);
        b.add("access_info", access);
        b.add("game_info", gameInfo);
        return ret(OK, "", b);
    }

    /** Union release: frees the game named by ugid (or flow_id). */
    private JsonObject release(String path, Map<String, String> params, String body) {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        if (!signed(path, params, body)) return ret(BAD_CREDENTIALS, "signature mismatch");
        Game g = game(number(req, "ugid"), string(req, "flow_id"));
        if (g == null) return ret(BAD_PARAMS, "no such game");
        g.released = true;
        g.playing = false;
        return ret(OK, "");
    }

    Game game(int ugid, String flowId) {
        for (Game g : games.values()) {
            if (g.ugid == ugid && ugid != 0) return g;
        }
        return games.get(flowId);
    }

    /** UnionQueue's poll: one place forward per poll, then the flow id. */
    private JsonObject rank(Map<String, String> params) {
        Queue q = queues.get(String.valueOf(params.get("queue_session_id")));
        if (q == null) return ret(BAD_PARAMS, "no such queue");
        JsonObject b = new JsonObject();
        synchronized (q) {
            if (q.rank > 0) q.rank--;
            if (q.rank > 0) {
                b.addProperty("queue_flag", 0);
                b.addProperty("seg_interval", 1);
                b.addProperty("rank", q.rank);
                b.addProperty("total", q.total);
                b.addProperty("ewtime", q.rank);
            } else {
                if (q.flowId == null) q.flowId = "flow" + ids.incrementAndGet();
                b.addProperty("queue_flag", 1);
                b.addProperty("flow_id", q.flowId);
            }
        }
        return ret(OK, "", b);
    }

    /** The questionnaire answers, for a known flow. */
    private JsonObject questionnaire(String body) {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        if (!games.containsKey(string(req, "flow_id")) || !req.has("wj_ret_list")) return ret(BAD_PARAMS, "unknown flow_id");
        if (questionnaireRefusal != 0) return ret(questionnaireRefusal, "questionnaire refused");
        return ret(OK, "");
    }

    /** LS launch: the flow's game, its session ids (echoed when the client already has them). */
    private JsonObject launch(String body) {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        JsonObject reply = new JsonObject();
        Game g = games.get(string(req, "flowId"));
        int code = g == null || g.released ? LS_NO_GAME : number(req, "gid") > 0 ? OK : LS_BAD_GAME_ID;
        reply.addProperty("retCode", code);
        reply.addProperty("codeDesc", code == OK ? "" : code == LS_NO_GAME ? "no game for flowId" : "invalid game id");
        if (code != OK) return reply;
        g.hevc = number(req, "clientSupportHevc") == 1;
        g.aSessionId = sessionId(req, "aSessionId", g.aSessionId);
        g.vSessionId = sessionId(req, "vSessionId", g.vSessionId);
        g.cSessionId = sessionId(req, "cSessionId", g.cSessionId);
        reply.addProperty("lsVersion", 1);
        reply.addProperty("aSessionId", g.aSessionId);
        reply.addProperty("vSessionId", g.vSessionId);
        reply.addProperty("cSessionId", g.cSessionId);
        reply.addProperty("startupWaitSeconds", 0);
        reply.addProperty("waitSecondsAfterRR1", 0);
        reply.addProperty("gameServerType", 0);
        reply.addProperty("supportInputAudio", 0);
        // The first profile the client offers.
        String profiles = string(req, "supportVideoCodecProfiles").replaceAll("[^0-9]+", " ").trim();
        reply.addProperty("videoCodecProfile", profiles.isEmpty() ? 0 : Integer.parseInt(profiles.split(" ")[0]));
        controlLink.play(g);
        return reply;
    }

    private String sessionId(JsonObject req, String name, String current) {
        String sent = string(req, name);
        return !sent.isEmpty() ? sent : current != null ? current : name.charAt(0) + "s" + ids.incrementAndGet();
    }

    /** LS cancel: ends the streaming session of the flow. */
    private JsonObject cancel(String body) {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        Game g = games.get(string(req, "flowId"));
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", g == null ? LS_NO_GAME : OK);
        if (g != null) g.aSessionId = g.vSessionId = g.cSessionId = null;
        return reply;
    }

    /**
     * Checks RequestSigner's query: Base64(HMAC-SHA1("POST&" + enc(path) + "&" + enc(Base64(MD5(body))) + "&" +
     * enc(sorted query without Signature)), secret + "&")). An unsigned request passes (the client signs
     * only when it has no uuid yet); a signed one needs a known AccessKey and the right signature.
     */
    boolean signed(String path, Map<String, String> params, String body) {
        if (!params.containsKey("Signature")) return true;
        String secret = secrets.get(String.valueOf(params.get("AccessKey")));
        if (secret == null) return false;
        try {
            TreeMap<String, String> sorted = new TreeMap<>(params);
            sorted.remove("Signature");
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> p : sorted.entrySet()) {
                if (query.length() > 0) query.append('&');
                query.append(p.getKey()).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body.getBytes(StandardCharsets.UTF_8)));
            String text = "POST&" + URLEncoder.encode(path, "UTF-8") + "&" + URLEncoder.encode(digest, "UTF-8")
                    + "&" + URLEncoder.encode(query.toString(), "UTF-8");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(params.get("Signature"));
        } catch (Exception e) {
            return false;
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    static JsonObject ret(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.addProperty("request_id", "r" + System.nanoTime());
        JsonObject reply = new JsonObject();
        reply.add("ret", r);
        return reply;
    }

    static JsonObject ret(int code, String msg, JsonObject body) {
        JsonObject reply = ret(code, msg);
        reply.add("body", body);
        return reply;
    }

    static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static int number(JsonObject o, String name) {
        try {
            return o.has(name) ? o.get(name).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static Map<String, String> params(String query) {
        Map<String, String> map = new TreeMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
