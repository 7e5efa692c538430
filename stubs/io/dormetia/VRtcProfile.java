/* Stand-in for the RTC library's engine settings: scene, log level, console logging, context and EGL base. */
package io.dormetia;

import android.content.Context;

public class VRtcProfile {
    public static final int SCENE_TYPE_CLOUD_GAME = 1;
    public static final int LOG_VERBOSE = VRtcContext.VERBOSE;
    public static final int LOG_INFO = VRtcContext.INFO;
    public static final int LOG_ERROR = VRtcContext.ERROR;
    private int sceneType;
    private int logLevel;
    private boolean logToConsole;
    private Context context;
    private EglBase eglBase;

    public static Builder builder() {
        return new Builder();
    }

    public Context getContext() {
        return context;
    }

    public EglBase getEglBase() {
        return eglBase;
    }

    public static class Builder {
        private final VRtcProfile profile = new VRtcProfile();

        public Builder setSceneType(int sceneType) {
            profile.sceneType = sceneType;
            return this;
        }

        public Builder setLoglevel(int level) {
            profile.logLevel = level;
            return this;
        }

        public Builder setLogToConsole(boolean console) {
            profile.logToConsole = console;
            return this;
        }

        public Builder setContext(Context context) {
            profile.context = context;
            return this;
        }

        public Builder setEglBase(EglBase eglBase) {
            profile.eglBase = eglBase;
            return this;
        }

        public VRtcProfile build() {
            return profile;
        }
    }
}
