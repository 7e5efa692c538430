/*
 * Checks how the error reporter routes codes. A status code goes to status listeners with its two
 * values, report code and message. An error code goes to error listeners. An exit code moves the
 * playback manager into its releasing state carrying that code, but only after the manager has
 * been initialised. Several singletons take part, so after each test tearDown clears the
 * reporter's record and releases or clears each one.
 */
package stream.status.codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.event.EventBus;
import app.gameflow.BaseApplyState;
import app.gameflow.GameState;
import app.gameflow.PlaybackManager;
import com.draletro.play.api.ErrorListener;
import com.draletro.play.api.StatusListener;
import e.c.b.d.timeout.TimeoutManager;
import stream.control.AppListenerHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {

    /**
     * Registered for GameState.releasing in the second test. onCreate copies the REPORT_CODE
     * parameter into a static field, so the test can read what the state received after the
     * instance is gone.
     */
    public static class ReleasingState extends BaseApplyState {
        static Object reportCode;

        @Override
        public void onCreate() {
            reportCode = getParam("REPORT_CODE");
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onTick(long time) {
        }
    }

    @After
    public void tearDown() {
        ErrorReporter.getInstance().clear();
        AppListenerHelper.releaseInstance();
        PlaybackManager.releaseInstance();
        EventBus.releaseInstance();
        TimeoutManager.getInstance().clearTimers();
    }

    @Test
    public void statusCodeGoesToStatusListenersAndErrorCodeToErrorListeners() {
        final List<String> heard = new ArrayList<>();
        AppListenerHelper.getInstance().addStatusListener(new StatusListener() {
            @Override
            public void onStatus(int status, int value1, int value2, int reportCode, String msg) {
                heard.add("status " + status + " " + value1 + "/" + value2 + " " + reportCode + " " + msg);
            }
        });
        AppListenerHelper.getInstance().addErrorListener(new ErrorListener() {
            @Override
            public void onError(int code, int action, String message) {
                heard.add("error " + code + " " + action + " " + message);
            }
        });

        // The status listener is expected to get the code's own message text, not the "detail"
        // argument, and to get 3 and 7 as its two values.
        ErrorReporter.getInstance().reportDetailed(StreamStatusCode.CODE_GAME_FRAME_DISPLAY, "detail", 3, 7, "", 0);
        ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_ACCESSKEY_ERROR);
        // This code produces no listener call, since only two entries are heard, yet hasReported
        // must still record it.
        ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_APP_RELEASE);

        assertEquals(List.of("status 2040 3/7 1700002 游戏画面出现成功", "error 1009 4800000 accessKey错误，未授权"), heard);
        assertTrue(ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_APP_RELEASE));
        // A code that was never reported must read as not reported.
        assertFalse(ErrorReporter.getInstance().hasReported(StreamStatusCode.CODE_APP_LAUNCH_FAILED));
    }

    @Test
    public void exitCodeEntersReleasingWithItsCodeOnlyOnceTheFlowRuns() {
        PlaybackManager.getInstance().register(GameState.releasing, ReleasingState.class);
        // Before onInit the manager must stay in none, so this report changes nothing.
        ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_INIT_TOKEN_INVAID);
        assertTrue(PlaybackManager.getInstance().isStatus(GameState.none));

        PlaybackManager.getInstance().onInit();
        // The same code reported a second time still takes effect, so the earlier report made
        // before the flow ran does not block it.
        ErrorReporter.getInstance().reportCode(StreamStatusCode.CODE_INIT_TOKEN_INVAID);

        assertTrue(PlaybackManager.getInstance().isReleasing());
        // The releasing state must receive the reported code as its REPORT_CODE parameter.
        assertEquals(StreamStatusCode.CODE_INIT_TOKEN_INVAID, ReleasingState.reportCode);
    }
}
