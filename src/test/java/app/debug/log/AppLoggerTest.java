package app.debug.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.debug.DebugFlags;
import app.net.FileUtils;
import app.net.StandIn;
import backend.BackendServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The log: lines at the upload level go in batches to the config's log URL and, with showLogs, to a dated file. */
@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer().start();
    }

    @After
    public void tearDown() throws Exception {
        // Shut the logger down and reset the shared flag, so the next test starts with no running
        // logger and no file writing.
        AppLogger.shutdown();
        DebugFlags.showLogs = false;
        backend.stop();
    }

    String uploaded() {
        StringBuilder all = new StringBuilder();
        for (BackendServer.Received r : backend.received("/v1/logger")) {
            all.append(r.body);
        }
        return all.toString();
    }

    String written(File dir) {
        StringBuilder all = new StringBuilder();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            // Only files whose names end in _1.log are read; any other file in the directory is
            // ignored.
            if (f.getName().endsWith("_1.log")) {
                all.append(FileUtils.readFile(f.getPath()));
            }
        }
        return all.toString();
    }

    @Test
    public void linesAtTheUploadLevelAreUploadedAndWrittenToTheDayFile() throws Exception {
        Context context = StandIn.configure(backend);
        DebugFlags.showLogs = true;
        File dir = new File(context.getCacheDir(), "lplogs");
        AppLogger.init(dir.getPath());

        AppLogger.writeLog(3, "NetTest", "below the upload level");
        AppLogger.writeLog(6, "NetTest", "first line to keep");
        AppLogger.writeLogWithCode(9, "NetTest", 1201, "second line to keep");
        // Upload and file writing do not finish within the writeLog calls, so the test polls until
        // the last line shows up in both places before asserting.
        StandIn.waitFor("upload and file", () -> uploaded().contains("second line to keep") && written(dir).contains("second line to keep"));

        String sent = uploaded();
        assertTrue(sent, sent.contains("first line to keep") && sent.contains("Tag=NetTest") && sent.contains("Code=1201"));
        assertFalse(sent.contains("below the upload level"));
        assertTrue(written(dir).contains("first line to keep"));
    }
}
