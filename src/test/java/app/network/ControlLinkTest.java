package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.AppConfig;
import app.datacenter.DataCenter;
import app.net.StandIn;
import app.proto.Report;
import app.proto.ResultMessage;
import app.proto.VideoStats;
import backend.BackendServer;
import com.google.protobuf.nano.MessageNano;
import net.renvatec.NetConfig;
import net.renvatec.Request;
import stream.control.AppListenerHelper;
import stream.control.RequestBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The control link through NetworkManager against the stand-in: requests and replies, pushes, hello, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class ControlLinkTest {
    BackendServer backend;
    String flowId;
    /**
     * Reply bodies keyed by request id. Concurrent maps are used because the listener is called
     * off the test thread while waitFor reads.
     */
    final Map<String, Object> replies = new ConcurrentHashMap<>();
    final Map<String, Integer> replyCmds = new ConcurrentHashMap<>();
    /**
     * Request ids passed to onData. The expiry test treats this as the request having timed out
     * with no reply.
     */
    final List<String> expired = new CopyOnWriteArrayList<>();
    /**
     * Each data object pushed on the ACC link, in arrival order.
     */
    final List<Object> pushes = new CopyOnWriteArrayList<>();

    final NetworkService.ResponseListener listener = new NetworkService.ResponseListener() {
        @Override
        public void onResponse(int rspCmd, Object rspBody, Request request) {
            replyCmds.put(request.reqId, rspCmd);
            replies.put(request.reqId, rspBody);
        }

        @Override
        public void onData(Request request) {
            expired.add(request.reqId);
        }
    };

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer().start();
        StandIn.configure(backend);
        // The union apply's reply, as AreaApplier keeps it: the link's address and the game's token and flow.
        StandIn.Reply apply = new StandIn.Reply();
        StandIn.apply(StandIn.applyBody(null), StandIn.SECRET, apply);
        StandIn.waitFor("apply", apply::done);
        JSONObject body = new JSONObject(apply.body).getJSONObject("body");
        flowId = body.getString("flow_id");
        // The link's open request must carry this token; the first test finds it in the query.
        DataCenter.getInstance().getAppData().setToken(body.getString("token"));
        AppConfig.instance().setAccessIp(body.getJSONObject("access_info").getString("access_ipv4_address"));
        AppConfig.instance().setAccessPort(body.getJSONObject("access_info").getInt("access_ipv4_port"));
        // Hello from the first half second (the stand-in's replies then ask for 5 s).
        NetConfig.pingIntervalMs = 500;
        NetworkManager.getInstance().addStateListener(NetConfig.LogicType.ACC, (type, event, data) -> pushes.add(data));
    }

    @After
    public void tearDown() throws Exception {
        AppListenerHelper.releaseInstance();
        NetworkManager.destroyInstance();
        // pingIntervalMs is a static field, so it is put back to 5000 before the next test.
        NetConfig.pingIntervalMs = 5000;
        backend.stop();
    }

    void send(String id, int cmd, app.proto.Checksum request, int timeoutMs) {
        NetworkManager.getInstance().sendRequestWithType(id, cmd, MessageNano.toByteArray(request), listener, timeoutMs);
    }

    /**
     * Counts how many times the link was opened against the endpoint; a reconnect adds one.
     */
    int opens() {
        int count = 0;
        for (BackendServer.Received r : backend.received("/v1/endpoint")) {
            if (r.method.equals("OPEN")) count++;
        }
        return count;
    }

    /**
     * Counts endpoint records whose query is exactly the given text, such as "cmd=5".
     */
    int received(String what) {
        int count = 0;
        for (BackendServer.Received r : backend.received("/v1/endpoint")) {
            if (what.equals(r.query)) count++;
        }
        return count;
    }

    @Test
    public void launchQueueRankAndExitAreAnsweredAndTheAllocationIsPushed() throws Exception {
        send("launch1", 7, RequestBuilder.createLaunchGame("launch1", RequestBuilder.buildStreamInfo(false)), 10000);
        StandIn.waitFor("launch reply and allocation", () -> replies.containsKey("launch1") && !pushes.isEmpty());
        ResultMessage launched = (ResultMessage) replies.get("launch1");
        // A launch, command 7, is answered under command 8, and an exit, command 9, under 10.
        assertEquals(8, (int) replyCmds.get("launch1"));
        assertEquals(0, launched.info.index);
        assertEquals(flowId, launched.label);
        Report allocation = (Report) pushes.get(0);
        assertEquals(1, allocation.type);
        assertEquals(flowId, allocation.flowId);
        assertEquals(backend.lsPort() / 100, allocation.detail.count);
        // The trailing "&" makes sure the token is the whole parameter value, not the start of a
        // longer one.
        assertTrue(backend.received("/v1/endpoint").get(0).query.contains("token=" + DataCenter.getInstance().getAppData().token + "&"));

        send("rank1", 21, RequestBuilder.createLaunchRank("rank1"), 10000);
        send("exit1", 9, RequestBuilder.createExitGame("exit1", 0), 10000);
        StandIn.waitFor("rank and exit replies", () -> replies.containsKey("rank1") && replies.containsKey("exit1"));
        assertEquals(0, ((VideoStats) replies.get("rank1")).body.index);
        assertEquals(10, (int) replyCmds.get("exit1"));
    }

    @Test
    public void helloKeepsTheLinkUpAndADroppedLinkIsReconnected() throws Exception {
        send("rank1", 21, RequestBuilder.createLaunchRank("rank1"), 10000);
        StandIn.waitFor("rank reply", () -> replies.containsKey("rank1"));
        // Unanswered hellos would time the link out after two intervals (1 s) and reopen it.
        long until = System.currentTimeMillis() + 2000;
        StandIn.waitFor("two seconds", () -> System.currentTimeMillis() > until);
        // At least one hello went out in two seconds, and the link was still opened only once, so
        // the hellos were answered in time.
        assertTrue(received("cmd=5") >= 1);
        assertEquals(1, opens());

        // The back end drops the link with close code 4004; the manager must open it again on its
        // own.
        backend.close(4004);
        StandIn.waitFor("reconnect", () -> opens() == 2);
        // A request after the reconnect is still answered, so the new link carries traffic.
        send("rank2", 21, RequestBuilder.createLaunchRank("rank2"), 10000);
        StandIn.waitFor("rank reply after reconnect", () -> replies.containsKey("rank2"));
    }

    @Test
    public void aRefusedLaunchCarriesItsCodeAndAnUnansweredRequestExpires() throws Exception {
        backend.refuseLaunch(200004);
        send("launch1", 7, RequestBuilder.createLaunchGame("launch1", RequestBuilder.buildStreamInfo(false)), 10000);
        StandIn.waitFor("refusal", () -> replies.containsKey("launch1"));
        ResultMessage refused = (ResultMessage) replies.get("launch1");
        assertEquals(1, refused.info.index);
        assertEquals(200004, refused.info.count);
        assertTrue(pushes.isEmpty());

        // The stand-in does not answer cmd 43.
        app.proto.Checksum silent = RequestBuilder.createLaunchRank("silent1");
        // The sequence is set to match the command number used for sending.
        silent.sequence = 43;
        // A 1000 ms timeout, so the request expires well inside waitFor's limit.
        send("silent1", 43, silent, 1000);
        StandIn.waitFor("expiry", () -> expired.contains("silent1"));
        assertTrue(!replies.containsKey("silent1"));
    }

    @Test
    public void theBackEndsNoticesReachTheListenersAsTheirCodes() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        AppListenerHelper.getInstance().addStatusListener((status, value1, value2, reportCode, msg) -> heard.add(status + " " + value1 + " " + msg));
        AppListenerHelper.getInstance().addErrorListener((code, action, msg) -> heard.add("error " + code + " " + msg));
        send("rank1", 21, RequestBuilder.createLaunchRank("rank1"), 10000);
        StandIn.waitFor("rank reply", () -> replies.containsKey("rank1"));

        backend.notice(4, "pass-through");
        backend.notice(1, "");
        // A battle join that names no user is only logged.
        backend.sample(6, 5);
        backend.sample(1, 77);
        backend.controlEvent(6, 0, 0);
        backend.remainingTime(0, 300);
        // All six notices arrive as pushes, but the battle join calls no listener. So at most five
        // entries reach heard, and the wait is for five.
        StandIn.waitFor("six notices", () -> pushes.size() == 6);
        StandIn.waitFor("their codes", () -> heard.size() >= 5);

        // The listeners get five entries in this order. The second one's message is filled in
        // although its notice was sent with an empty text.
        assertEquals(List.of("2015 0 pass-through", "2009 0 游戏被踢下线", "2026 77 通知被协助者开始协助", "2085 0 同实例手柄被禁用",
                "2010 300 余额不足提醒"), heard);
        // Besides its status code, the control event also sets the app's controlDisabled flag.
        assertTrue(DataCenter.getInstance().getAppData().controlDisabled);
    }
}
