package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The union apply: signed with the config's secret, posted through the shared HTTP stack. */
@RunWith(RobolectricTestRunner.class)
public class UnionApplyTest {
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
    public void signedApplyIsAcceptedWithTheControlLinkAddress() throws Exception {
        StandIn.Reply reply = new StandIn.Reply();
        // The area type sent here is the one the reply must echo back.
        StandIn.apply(StandIn.applyBody("{\"area_type\":2}"), StandIn.SECRET, reply);
        StandIn.waitFor("apply reply", reply::done);

        JSONObject answer = new JSONObject(reply.body);
        assertEquals(0, answer.getJSONObject("ret").getInt("code"));
        JSONObject access = answer.getJSONObject("body").getJSONObject("access_info");
        assertEquals(BackendServer.HOST, access.getString("access_ipv4_address"));
        assertEquals(backend.controlPort(), access.getInt("access_ipv4_port"));
        assertEquals(2, access.getInt("area_type"));
        assertTrue(backend.received("/v3/union/apply").get(0).query.contains("Signature="));
    }

    @Test
    public void applyToABackEndThatIsDownFailsAfterItsRetries() throws Exception {
        // Stopped before the apply, so every attempt, retries included, fails to connect.
        backend.stop();
        StandIn.Reply reply = new StandIn.Reply();
        StandIn.apply(StandIn.applyBody(null), StandIn.SECRET, reply);
        StandIn.waitFor("apply failure", reply::done);

        // The failure text is the assertion's message, so a stray body shows why the test failed.
        assertTrue(reply.failure, reply.body == null && reply.failure != null);
    }
}
