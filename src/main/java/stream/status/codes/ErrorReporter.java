package stream.status.codes;

import app.debug.log.AppLogger;
import app.gameflow.GameState;
import app.gameflow.PlaybackManager;
import stream.control.AppListenerHelper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The hub for status and error codes: each reported code is logged with its details, kept so that
 * callers can ask whether it was reported, handed to the app as a status (2000..2999) or an error
 * (1000..1999), and an exit code ends the session by entering the releasing state with the code as
 * its REPORT_CODE param.
 */
public class ErrorReporter {
    private static final String logTag = "ErrorReporter";
    private static ErrorReporter instance;
    private final Set<Integer> reportedCodes = new HashSet<>();

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void report(StreamStatusCode code) {
        report(code, "", 0, 0, "", 0);
    }

    public void report(StreamStatusCode code, String msg) {
        report(code, msg, 0, 0, "", 0);
    }

    /**
     * value1/value2 go to the status listener as its two values, exParams and startMs only into the
     * log line (startMs &gt; 0 adds the time elapsed since it).
     */
    public void report(StreamStatusCode code, String msg, int value1, int value2, String exParams, long startMs) {
        // NONE stands for no code, so it is neither recorded, logged nor dispatched.
        if (code == null || code == StreamStatusCode.NONE) {
            return;
        }
        // The details live on the shared enum constant. The lock keeps one report's five fields
        // together and guards reportedCodes, while the log and dispatch below run outside it.
        synchronized (this) {
            code.mReportCodeDebugMsg = msg;
            code.mAppValue1 = value1;
            code.mAppValue2 = value2;
            code.mAppExParams = exParams;
            code.mStartTimeMS = startMs;
            reportedCodes.add(code.reportCode());
        }
        AppLogger.writeLogWithCode(9, logTag, code.reportCode(), code.reportCodeMsg());
        // A code goes to the app as a status or as an error, never both. A code in neither range
        // is only logged and recorded.
        if (code.isInStatus()) {
            AppListenerHelper.getInstance().dispatchPlayStatus(code.errCode(), value1, value2, code.reportCode(), code.errCodeMsg());
        } else if (code.isInError()) {
            AppListenerHelper.getInstance().dispatchPlayError(code.errCode(), code.reportCode(), code.errCodeMsg());
        }
        // The exit follows the dispatch, so the app hears of the error before the releasing state
        // starts.
        if (code.bExitApp()) {
            exit(code);
        }
    }

    /**
     * Nothing is released before init or while a release runs.
     */
    private void exit(StreamStatusCode code) {
        PlaybackManager manager = PlaybackManager.getInstance();
        // This also makes a second exit code during a release a no-op, so the first code stays the
        // REPORT_CODE.
        if (manager.isStatus(GameState.none) || manager.isReleasing()) {
            return;
        }
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("REPORT_CODE", code);
        manager.switchTo(GameState.releasing, params);
    }

    public void reportCode(StreamStatusCode code) {
        report(code);
    }

    public void reportEvent(StreamStatusCode code) {
        report(code);
    }

    public void reportEvent(StreamStatusCode code, String msg, int value1, int value2, String exParams, long startMs) {
        report(code, msg, value1, value2, exParams, startMs);
    }

    public void reportDetail(StreamStatusCode code, String msg, int value1, int value2, String exParams, long startMs) {
        report(code, msg, value1, value2, exParams, startMs);
    }

    public void reportDetailed(StreamStatusCode code, String msg, int value1, int value2, String exParams, long startMs) {
        report(code, msg, value1, value2, exParams, startMs);
    }

    public void reportMessage(StreamStatusCode code, String msg) {
        report(code, msg);
    }

    public void reportWithData(StreamStatusCode code, String msg, String data) {
        report(code, msg, 0, 0, data, 0);
    }

    /**
     * Marks a code as reported without logging or telling the app.
     */
    public synchronized void record(StreamStatusCode code) {
        reportedCodes.add(code.reportCode());
    }

    public void addCode(StreamStatusCode code) {
        record(code);
    }

    /**
     * Codes are compared by reportCode, so two constants with the same report code count as one.
     */
    public synchronized boolean hasReported(StreamStatusCode code) {
        return reportedCodes.contains(code.reportCode());
    }

    public boolean hasCode(StreamStatusCode code) {
        return hasReported(code);
    }

    public boolean isRecorded(StreamStatusCode code) {
        return hasReported(code);
    }

    public synchronized void clear() {
        // Only the reported set is cleared. Details written by report stay on the constants until
        // StatusCodeRegistry.init.
        reportedCodes.clear();
    }

    public void reset() {
        clear();
    }

    /**
     * Tells the released listeners that the session ended, with the code it ended on.
     */
    public void notifyListeners(AppListenerHelper listenerHelper, StreamStatusCode code) {
        // A null code is reported as NONE, so the released listeners are still called.
        if (code == null) {
            code = StreamStatusCode.NONE;
        }
        AppLogger.writeLog(9, logTag, "notify released:" + code.reportCodeMsg());
        listenerHelper.dispatchPlayReleased(code.errCode(), code.reportCode(), code.isInError(), code.errCodeMsg());
    }
}
