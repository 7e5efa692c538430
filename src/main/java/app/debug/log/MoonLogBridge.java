/*
 * Connects the native MoonBridge log callback to the app. Plain log lines go to AppLogger under
 * tag Common-c with the native level, and warnings become status-code reports.
 */
package app.debug.log;

import com.limelight.lightstream.jni.MoonBridge;

import app.callback.Logger;
import app.input.controller.AppInfo;
import app.gameflow.GameState;
import app.gameflow.PlaybackManager;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

public class MoonLogBridge {

    public MoonLogBridge() {
    }

    public void attachLogListener() {
        MoonBridge.setLogListener(new Logger() {

            @Override
            public void log(int logLevel, String msg) {
                if (msg != null) {
                    AppLogger.writeLog(logLevel, "Common-c", msg);
                }
            }

            @Override
            public void logWarning(int id, String msg) {
                // The id is mapped to a StreamStatusCode with a fixed label and reported together
                // with msg; an input-control connect code also starts direct-scan handling when
                // playback has the directScanCode state.
                ErrorReporter.getInstance().reportMessage(StreamStatusCode.getEnum(id, 0, false, "common-c\u4e0a\u62a5"), msg);
                if (id == StreamStatusCode.CODE_IPUT_CONNECT_CONTROL.reportCode()) {
                    if (PlaybackManager.getInstance().hasStatus(GameState.directScanCode)) {
                        AppInfo.getInstance().handleDirectScan();
                    }
                }
            }
        });
    }

    public void detachLogListener() {
        MoonBridge.setLogListener(null);
    }
}
