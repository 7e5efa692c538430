/*
 * Checks how CloudConfigManager takes a cloud config payload. One with ret code 0 that lists the
 * app's access key is written to files/config.json and returned; one for another key, with a
 * non-zero code or not JSON leaves the file untouched and returns the cached copy.
 * CloudConfigHolder then reads that file at start for the address entry's secret and union URL,
 * and AppConfig's log server URL points at the same host.
 */
package com.draletro.core.cloudconfigcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.config.AppConfig;
import app.datacenter.DataCenter;
import app.net.FileUtils;
import app.net.RetryHttpClient;
import app.net.StandIn;
import backend.BackendServer;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cloud config: fetched, kept in files/config.json only when it serves the app's key, and read back at start. */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    BackendServer backend;
    Context context;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer().start();
        context = RuntimeEnvironment.getApplication();
        // AppData gets the test key here, so loadConfig and findAddress look for that key's
        // address.
        DataCenter.getInstance().getAppData().init(context, context.getPackageName(), StandIn.KEY, "android", "1.0",
                System.currentTimeMillis(), "test", "1001", "seed", false);
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void fetchedConfigIsCachedAndReadBackAtTheNextStart() throws Exception {
        // Only registers the key with the stand-in; the app's own cache starts empty.
        backend.writeConfig(new File(context.getCacheDir(), "elsewhere"), StandIn.KEY, StandIn.SECRET);
        assertTrue(!FileUtils.hasConfig(context));

        StandIn.Reply reply = new StandIn.Reply();
        // One retry and a 3 s timeout bound the fetch; the reply object is filled asynchronously
        // and waited on.
        new RetryHttpClient.Builder().setMaxRetries(1).setTimeoutSeconds(3).build()
                .getAsync("http://" + BackendServer.HOST + ":" + backend.port() + "/v1/config/groove/20/android-v2", null, reply);
        StandIn.waitFor("config", reply::done);
        // loadConfig both returns the parsed entity and, since the key matches, writes the cache
        // checked next.
        CloudJsonEntity fetched = new CloudConfigManager(context).loadConfig(reply.body);
        assertEquals(StandIn.KEY, fetched.getBody().getAddress().get(0).getAccessKey());
        assertTrue(FileUtils.hasConfig(context));

        // A fresh init reads the cached file, so the secret and host:port seen here come from that
        // write.
        CloudConfigHolder.getInstance().init(context);
        CloudJsonEntity.BodyBean.AddressBean address = CloudConfigHolder.getInstance().findAddress();
        assertEquals(StandIn.SECRET, address.getAccessSecret());
        assertEquals(BackendServer.HOST + ":" + backend.port(), address.getUnion_url());
        assertTrue(AppConfig.instance().getLogServerUrl().startsWith("http://" + BackendServer.HOST + ":" + backend.port() + "/"));
    }

    @Test
    public void aConfigWithoutTheAppsKeyOrWithAnErrorKeepsTheCachedCopy() throws Exception {
        backend.writeConfig(context.getFilesDir(), StandIn.KEY, StandIn.SECRET);
        String cached = FileUtils.readFile(FileUtils.getConfigPath(context));
        CloudConfigManager manager = new CloudConfigManager(context);

        // The three rejects: an address for another key, the right key under ret code 1, and a
        // payload that does not parse.
        String otherKey = "{\"ret\":{\"code\":0},\"body\":{\"address\":[{\"accessKey\":\"other\",\"union_url\":\"elsewhere.invalid:1\"}]}}";
        String error = "{\"ret\":{\"code\":1},\"body\":{\"address\":[{\"accessKey\":\"" + StandIn.KEY + "\",\"union_url\":\"elsewhere.invalid:1\"}]}}";
        for (String payload : new String[]{otherKey, error, "not json"}) {
            CloudJsonEntity kept = manager.loadConfig(payload);
            // Each reject must return the cached address with this back end's host and port and
            // leave the file byte for byte as before.
            assertEquals(BackendServer.HOST + ":" + backend.port(), kept.getBody().getAddress().get(0).getUnion_url());
            assertEquals(cached, FileUtils.readFile(FileUtils.getConfigPath(context)));
        }
    }
}
