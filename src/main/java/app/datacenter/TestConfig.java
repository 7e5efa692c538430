package app.datacenter;

import app.debug.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class TestConfig {
    public boolean testEnabled;
    public boolean testActive;
    public boolean testPassed;
    public boolean testDone;

    public long testStartTime;
    public long testEndTime;
    public int testCount;
    public int testValue;
    public int testLevel;

    public List<String> logLines;
    private int maxLogLines;

    public TestConfig() {
        testEnabled = false;
        testActive = false;
        testPassed = false;
        testDone = false;
        testStartTime = 0L;
        testEndTime = 0L;
        testCount = 0;
        testValue = 0;
        testLevel = 0;
        logLines = new ArrayList<>();
        maxLogLines = 20;
    }

    /**
     * Leaves the start and end times, testLevel, testDone and the collected log lines untouched.
     */
    public void reset() {
        this.testEnabled = false;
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
     * Keeps only the newest 20 lines by dropping the oldest once the limit is exceeded.
     */
    public void addLogLine(String lineText) {
        logLines.add(lineText);
        if (logLines.size() > maxLogLines) {
            logLines.remove(0);
        }
    }

    /**
     * Each line is prefixed by a newline, so a non-empty result starts with "\n". An empty list
     * yields "".
     */
    public String getLogText() {
        String logText = "";
        for (int i = 0; i < logLines.size(); i++) {
            logText += "\n" + logLines.get(i);
        }
        return logText;
    }
}
