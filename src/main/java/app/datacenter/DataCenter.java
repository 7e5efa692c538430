/*
 * Serves as one process-wide access point for the session's data holders. Each holder is created
 * lazily on first request, and the same object is returned after that. The holder getters and
 * clearAll lock on the instance, and getInstance and releaseInstance lock on the class.
 */
package app.datacenter;

import app.debug.log.AppLogger;

public class DataCenter {
    private static DataCenter instance;
    private CoreData coreData;
    private AppData appData;
    private TestConfig testConfig;
    private StreamStats streamData;
    private HostData hostData;
    private InputState inputState;

    public static synchronized DataCenter getInstance() {
        if (instance == null) {
            AppLogger.writeLog(3, "DataCenter", "API-> createInstance");
            instance = new DataCenter();
        }
        return instance;
    }

    /**
     * Resets the holders before dropping the instance. The next getInstance builds a new
     * DataCenter with fresh holders.
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            AppLogger.writeLog(3, "DataCenter", "API-> releaseInstance");
            instance.clearAll();
            instance = null;
        }
    }

    public synchronized AppData getAppData() {
        if (appData == null) {
            appData = new AppData();
        }
        return appData;
    }

    public synchronized HostData getHostData() {
        if (hostData == null) {
            hostData = new HostData();
        }
        return hostData;
    }

    public synchronized InputState getInputState() {
        if (inputState == null) {
            inputState = new InputState();
        }
        return inputState;
    }

    public synchronized CoreData getCoreData() {
        if (coreData == null) {
            coreData = new CoreData();
        }
        return coreData;
    }

    public synchronized TestConfig getTestConfig() {
        if (testConfig == null) {
            testConfig = new TestConfig();
        }
        return testConfig;
    }

    public synchronized StreamStats getStreamData() {
        if (streamData == null) {
            streamData = new StreamStats();
        }
        return streamData;
    }

    /**
     * Resets through the getters, so a holder never requested before is created just to be reset.
     */
    public synchronized void clearAll() {
        getCoreData().resetState();
        getHostData().reset();
        getAppData().reset();
        getInputState().reset();
        getStreamData().reset();
        getTestConfig().reset();
    }
}
