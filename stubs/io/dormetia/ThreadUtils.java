/* Stand-in for the RTC library's (a WebRTC fork's) thread checker: every call on one thread, bound on first check. */
package io.dormetia;

public class ThreadUtils {
    public static class ThreadChecker {
        private Thread thread = Thread.currentThread();

        public void checkIsOnValidThread() {
            if (thread == null) {
                thread = Thread.currentThread();
            }
            if (thread != Thread.currentThread()) {
                throw new IllegalStateException("Wrong thread");
            }
        }

        public void detachThread() {
            thread = null;
        }
    }
}
