package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import backend.BackendServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A queued union apply: the rank is polled until the queue hands out a flow id, which a second apply uses. */
@RunWith(RobolectricTestRunner.class)
public class UnionQueueTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer().start();
        StandIn.configure(backend);
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void queueIsPolledToAFlowIdThatTheNextApplyIsAcceptedWith() throws Exception {
        backend.queueApply(2);
        StandIn.Reply queued = new StandIn.Reply();
        StandIn.apply(StandIn.applyBody(null), StandIn.SECRET, queued);
        StandIn.waitFor("queued apply", queued::done);
        JSONObject info = new JSONObject(queued.body).getJSONObject("body").getJSONObject("queue_info");

        final List<String> ranks = new CopyOnWriteArrayList<>();
        // A final array, so the anonymous listener can store the flow id at index 0 and the
        // session id at index 1.
        final String[] flow = new String[2];
        UnionQueue queue = new UnionQueue();
        queue.setListener(new UnionQueue.QueueListener() {
            @Override
            public void onRankInfo(int rank, int total, int ewtime) {
                ranks.add(rank + "/" + total);
            }

            @Override
            public void onFlow(String flowId, String sessionId) {
                flow[0] = flowId;
                flow[1] = sessionId;
            }
        });
        // The queue is started with the address, port and session id taken from the queued reply.
        queue.init("7", info.getString("session_id"), info.getString("address"), info.getString("port"));
        queue.start();
        // The wait ends only once onFlow has stored a flow id; rank callbacks alone do not end it.
        StandIn.waitFor("flow id", () -> flow[0] != null);
        // Exactly one rank report, rank 1 of 2, arrives before the flow id.
        assertEquals(List.of("1/2"), ranks);
        assertEquals(info.getString("session_id"), flow[1]);

        StandIn.Reply accepted = new StandIn.Reply();
        // The second apply carries both the flow id and the queue's session id from onFlow.
        JSONObject again = new JSONObject().put("flow_id", flow[0]).put("queue_session_id", flow[1]);
        StandIn.apply(StandIn.applyBody(again.toString()), StandIn.SECRET, accepted);
        StandIn.waitFor("apply with the flow", accepted::done);
        JSONObject answer = new JSONObject(accepted.body);
        assertEquals(0, answer.getJSONObject("ret").getInt("code"));
        // The accepted reply echoes the flow id that the queue handed out.
        assertEquals(flow[0], answer.getJSONObject("body").getString("flow_id"));
        assertNotNull(answer.getJSONObject("body").getJSONObject("access_info"));
    }
}
