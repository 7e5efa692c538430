/*
 * Gives native code the class loader that loaded this class, and throws a RuntimeException when
 * that loader is null.
 */
package io.dormetia;

class VRtcClassLoader {
    @CalledByNative
    static Object getClassLoader() {
        final Object loader = VRtcClassLoader.class.getClassLoader();
        if (loader == null) {
            throw new RuntimeException("Failed to get WebRTC class loader.");
        }
        return loader;
    }
}
