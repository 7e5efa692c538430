/* Stand-in for the RTC library's (a WebRTC fork's) EGL context holder; there is no GL here, only the handle. */
package io.dormetia;

public interface EglBase {
    int[] CONFIG_PLAIN = {};

    interface Context {
    }

    static EglBase create(Context sharedContext, int[] configAttributes) {
        Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
