/*
 * Ends the session through SdkManager.destroyAll with a status code. The code comes from the
 * REPORT_CODE parameter read in onCreate, and falls back to StreamStatusCode.NONE when that
 * parameter is absent.
 */
package app.launch.area;

import app.debug.log.AppLogger;
import app.gameflow.BaseApplyState;
import app.sdk.SdkManager;
import stream.status.codes.StreamStatusCode;

public class ReportState extends BaseApplyState {
    StreamStatusCode reportCode = null;
    @Override
    public void onTick(long time) {

    }

    @Override
    public void onCreate() {
        // The parameter is cast directly. A value that is not a StreamStatusCode throws
        // ClassCastException.
        reportCode = (StreamStatusCode) getParam("REPORT_CODE");
        if (reportCode == null){
            AppLogger.writeLog(6,getTag(),"params is null!!!!!");
        }

        // The fallback keeps onStart from dereferencing null.
        if (reportCode == null) {
            reportCode = StreamStatusCode.NONE;
        }
    }

    @Override
    public void onStart() {
        // Data is kept only for errCode 2009. For example, 2009 gives clearData false, and any
        // other code, NONE included, gives true.
        boolean clearData = reportCode.errCode() != 2009;
        SdkManager.getInstance().destroyAll(clearData, reportCode);
    }

    @Override
    public void onStop() {

    }
}
