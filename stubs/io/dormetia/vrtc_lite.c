/*
 * Stand-in for libvrtc_lite, the native VRTC Lite engine of EvneTroImpl, which can't be had: each native method
 * of io.dormetia.EvneTroImpl hands its arguments on to the static method of the same name in io.dormetia.LiteEngine
 * (found through EvneTroImpl's class loader), where the stand-in engine is. Built by build/native.sh.
 */
#include <jni.h>

#define CALL(result, kind, name, sig, ...) \
    jclass standIn = (*env)->FindClass(env, "io/dormetia/LiteEngine"); \
    jmethodID method = (*env)->GetStaticMethodID(env, standIn, name, sig); \
    result (*env)->CallStatic##kind##Method(env, standIn, method, __VA_ARGS__)

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_io_dormetia_EvneTroImpl_##name

NATIVE(jlong, nativeCreate)(JNIEnv *env, jclass cls, jobject observer, jobject profile, jlong adm, jobject encoders,
        jobject decoders) {
    CALL(return, Long, "nativeCreate", "(Lio/dormetia/VRtcObserver;Lio/dormetia/VRtcProfile;JLio/dormetia/VideoEncoderFactory;"
            "Lio/dormetia/VideoDecoderFactory;)J", observer, profile, adm, encoders, decoders);
}

NATIVE(void, nativeDelete)(JNIEnv *env, jclass cls, jlong engine) {
    CALL(, Void, "nativeDelete", "(J)V", engine);
}

NATIVE(void, nativeCallOrAnswer)(JNIEnv *env, jclass cls, jlong engine, jobject profile) {
    CALL(, Void, "nativeCallOrAnswer", "(JLio/dormetia/VRtcCallProfile;)V", engine, profile);
}

NATIVE(jobject, nativeGetJavaVideoCapturerObserver)(JNIEnv *env, jclass cls, jlong engine) {
    CALL(return, Object, "nativeGetJavaVideoCapturerObserver", "(J)Lio/dormetia/CapturerObserver;", engine);
}

NATIVE(void, nativeSetPlayoutVolume)(JNIEnv *env, jclass cls, jlong engine, jint volume) {
    CALL(, Void, "nativeSetPlayoutVolume", "(JI)V", engine, volume);
}

NATIVE(jint, nativeGetPlayoutVolume)(JNIEnv *env, jclass cls, jlong engine) {
    CALL(return, Int, "nativeGetPlayoutVolume", "(J)I", engine);
}

NATIVE(void, nativeHangup)(JNIEnv *env, jclass cls, jlong engine, jstring handle) {
    CALL(, Void, "nativeHangup", "(JLjava/lang/String;)V", engine, handle);
}

NATIVE(void, nativeDeliverData)(JNIEnv *env, jclass cls, jlong engine, jstring handle, jbyteArray data, jboolean binary) {
    CALL(, Void, "nativeDeliverData", "(JLjava/lang/String;[BZ)V", engine, handle, data, binary);
}

NATIVE(void, nativeSetRemoteStreamVolume)(JNIEnv *env, jclass cls, jlong engine, jstring handle, jint volume) {
    CALL(, Void, "nativeSetRemoteStreamVolume", "(JLjava/lang/String;I)V", engine, handle, volume);
}
