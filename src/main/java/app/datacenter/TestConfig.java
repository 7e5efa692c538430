/*
 * Holds test and debug switches and a short timeline of log lines for display. reset clears only
 * the test flags and counters; startTimeMs, the environment values and the timeline survive it.
 */
package app.datacenter;

import app.debug.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class TestConfig {
    public boolean enabled;
    public boolean testActive;
    public boolean testPassed;
    public boolean testDone;

    /**
     * When the SDK was initialised; reports measure their elapsed time from it.
     */
    public long startTimeMs;
    public long launchSuccessTime;
    public long reportExtra;
    public int areaType;
    public boolean forceH265Test;
    public boolean showDetails;
    public boolean logFrameEvents;
    /**
     * 1 selects the test cloud config and report servers.
     */
    public int configEnv;
    public int serverEnv;
    public int testCount;
    public int testValue;
    public int testLevel;

    public List<String> logLines;
    private int maxLogLines;

    public TestConfig() {
        enabled = false;
        testActive = false;
        testPassed = false;
        testDone = false;
        startTimeMs = 0L;
        launchSuccessTime = 0L;
        testCount = 0;
        testValue = 0;
        testLevel = 0;
        logLines = new ArrayList<>();
        maxLogLines = 20;
    }

    public void reset() {
        this.enabled = false;
        this.testCount = 0;
        this.testActive = false;
        this.testValue = 0;
        this.testPassed = false;
    }

    public void setTestConfig(int configValue) {
        AppLogger.writeLog(9, "DataCenter", "API-> setTestConfig=" + configValue);
        this.testValue = configValue;
    }

    /**
     * Appends the line, then drops the oldest once more than maxLogLines (20) are held, so at most
     * 20 remain: adding the 21st line removes the first.
     */
    public void addTimeline(String lineText) {
        logLines.add(lineText);
        if (logLines.size() > maxLogLines) {
            logLines.remove(0);
        }
    }

    /**
     * Puts a newline before every line, so the text starts with one. Lines "a" and "b" give
     * "\na\nb", and an empty timeline gives an empty string.
     */
    public String getDetails() {
        String logText = "";
        for (int i = 0; i < logLines.size(); i++) {
            logText += "\n" + logLines.get(i);
        }
        return logText;
    }
}
