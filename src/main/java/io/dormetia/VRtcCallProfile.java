/*
 * Collects the settings for one call so native code can read them through its annotated getters.
 * These include the handle id, media direction, enabled media, video size and bitrate, codecs,
 * SDP, sinks, endpoints, session ids and data labels. A Builder holds the defaults and setters,
 * and build() hands its values to the protected constructor. The nested video, audio, URL, session
 * and label objects are passed by reference, not copied. EvneTroImpl.callOrAnswer gives the built
 * profile to native code and also reads its direction, video flag and capture size.
 */
package io.dormetia;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class VRtcCallProfile {

    /**
     * Direction constants are mutable statics, not final. Reassigning one at runtime changes every
     * comparison made against it, including the RECVONLY check in EvneTroImpl.callOrAnswer.
     */
    public static int DIRECTION_SENDONLY = 0;
    public static int DIRECTION_SENDRECV = 1;
    public static int DIRECTION_RECVONLY = 2;

    /**
     * Codec constants share values across kinds: OPUS and VP8 are both 0, so a codec number only
     * has meaning together with whether it is audio or video.
     */
    public static int ACODEC_TYPE_OPUS = 0;

    public static int VCODEC_TYPE_VP8 = 0;
    public static int VCODEC_TYPE_H264 = 1;
    public static int VCODEC_TYPE_H265 = 2;

    /**
     * Unless a setter changes them, the defaults are: receive-only, data, audio and video on,
     * simulcast and screencast off, encryption disabled, stats off with a 5000 ms interval, H264
     * video and Opus audio. The handle id, SDP type and description and both sinks start null.
     */
    public static class Builder {
        private String handle_id;
        private int direction = DIRECTION_RECVONLY;
        private boolean dataEnable = true;
        private boolean audioEnable = true;
        private boolean videoEnable = true;
        private boolean simulcastEnable = false;
        private boolean screencast = false;
        private boolean disableEncryption = true;
        private boolean statsEnable = false;
        private int statsMillisecond = 5000;
        /**
         * videoProfile, audioProfile, urlInfo, sessionInfo and labels are created once per Builder
         * and passed as they are into each profile it builds. Calling a setter after build()
         * therefore also changes profiles already built, and two builds share the same objects.
         */
        private VRtcVideoProfile videoProfile = new VRtcVideoProfile();
        private VRtcAudioProfile audioProfile = new VRtcAudioProfile();
        private String sdpType;
        private String sdpDesc;
        private VideoSink localSink = null;
        private VideoSink remoteSink = null;
        private UrlInfo urlInfo = new UrlInfo();
        private SessionInfo sessionInfo = new SessionInfo();
        private List<String> labels = new ArrayList<String>();

        /**
         * Unlike the other settings, audioCodectype is public, so callers can set it directly as
         * well as through setAudioCodec.
         */
        public int audioCodectype = ACODEC_TYPE_OPUS;
        private int videoCodectype = VCODEC_TYPE_H264;

        /**
         * Any int is stored and reported to native code; nothing checks that it matches a VCODEC
         * constant.
         */
        public Builder setVideoCodec(int vtype) {
            videoCodectype = vtype;
            return this;
        }

        public Builder setAudioCodec(int vtype) {
            audioCodectype = vtype;
            return this;
        }

        /**
         * No null check here; EvneTroImpl.callOrAnswer throws if the built profile has no handle
         * id.
         */
        public Builder setHandleId(String handle_id) {
            this.handle_id = handle_id;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setDataEnable(boolean enable) {
            this.dataEnable = enable;
            return this;
        }

        /**
         * Appends rather than replaces, so repeated calls collect several labels and duplicates
         * are kept. Null or empty labels are ignored.
         */
        public Builder setDataLabel(String label) {
            if (label != null && !TextUtils.isEmpty(label)) {
                labels.add(label);
            }
            return this;
        }

        public Builder setAudioEnable(boolean enable) {
            this.audioEnable = enable;
            return this;
        }

        public Builder setVideoEnable(boolean enable) {
            this.videoEnable = enable;
            return this;
        }

        public Builder setSimulcastEnable(boolean enable) {
            this.simulcastEnable = enable;
            return this;
        }

        public Builder setScreencast(boolean enable) {
            this.screencast = enable;
            return this;
        }

        /**
         * Stored as given. The flag defaults to true, and native code reads it through
         * isDisableEncryption.
         */
        public Builder setDisableEncryption(boolean disable) {
            this.disableEncryption = disable;
            return this;
        }

        /**
         * Both values are stored together, and the interval is kept even when enable is false.
         */
        public Builder setStatsEnable(boolean enable, int millisecond) {
            this.statsEnable = enable;
            this.statsMillisecond = millisecond;
            return this;
        }

        /**
         * Width, height and frame rate are also the values passed to VideoCapturer.startCapture
         * when capture begins in EvneTroImpl.
         */
        public Builder setVideoWidth(int width) {
            this.videoProfile.width = width;
            return this;
        }

        public Builder setVideoHeight(int height) {
            this.videoProfile.height = height;
            return this;
        }

        public Builder setVideoFramerate(int fps) {
            this.videoProfile.frameRate = fps;
            return this;
        }

        /**
         * Both bounds are stored as given, in kbps.
         */
        public Builder setBitrateRange(int min, int max) {
            this.videoProfile.minBitrateKbps = min;
            this.videoProfile.maxBitrateKbps = max;
            return this;
        }

        public Builder setSdpType(String sdpType) {
            this.sdpType = sdpType;
            return this;
        }

        public Builder setSdpDesc(String sdpDesc) {
            this.sdpDesc = sdpDesc;
            return this;
        }

        public Builder setLocalSink(VideoSink sink) {
            this.localSink = sink;
            return this;
        }

        public Builder setRemoteSink(VideoSink sink) {
            this.remoteSink = sink;
            return this;
        }

        /**
         * Each media kind has its own URL and port in the shared UrlInfo. A kind that was never
         * set reports a null URL and port 0.
         */
        public Builder setAudioUrl(String url, int port) {
            urlInfo.audioUrl = url;
            urlInfo.audioPort = port;
            return this;
        }

        public Builder setVideoUrl(String url, int port) {
            urlInfo.videoUrl = url;
            urlInfo.videoPort = port;
            return this;
        }

        public Builder setDataUrl(String url, int port) {
            urlInfo.dataUrl = url;
            urlInfo.dataPort = port;
            return this;
        }

        public Builder setAudioSessionId(String id) {
            this.sessionInfo.aSessionId = id;
            return this;
        }

        public Builder setVideoSessionId(String id) {
            this.sessionInfo.vSessionId = id;
            return this;
        }

        public Builder setDataSessionId(String id) {
            this.sessionInfo.cSessionId = id;
            return this;
        }

        /**
         * Arguments follow the constructor's order, where screencast comes before simulcastEnable.
         * Swapping two booleans here would still compile and quietly mix them up.
         */
        public VRtcCallProfile build() {
            return new VRtcCallProfile(handle_id, direction, dataEnable, audioEnable, videoEnable, screencast,
                    simulcastEnable, disableEncryption, statsEnable, statsMillisecond,
                    videoProfile, audioProfile, sdpType, sdpDesc, urlInfo, sessionInfo,
                    localSink, remoteSink, labels, videoCodectype, audioCodectype);
        }

    }

    /**
     * Plain holders that the Builder fills and the profile reads from. Fields left unset stay null
     * or 0.
     */
    private static class UrlInfo{
        public String audioUrl;
        public int audioPort;
        public String videoUrl;
        public int videoPort;
        public String dataUrl;
        public int dataPort;
    }

    private static class SessionInfo{
        public String aSessionId;
        public String vSessionId;
        public String cSessionId;
    }

    /**
     * The only constructor, and it assigns every field. The initial values on the field
     * declarations below are therefore always replaced by what the Builder passed.
     */
    protected VRtcCallProfile(
            String handle_id, int direction, boolean dataEnable, boolean audioEnable, boolean videoEnable, boolean screencast, boolean simulcastEnable,
            boolean disableEncryption, boolean statsEnable, int statsMillisecond, VRtcVideoProfile videoProfile,
            VRtcAudioProfile audioProfile, String sdpType, String sdpDesc, UrlInfo urlInfo, SessionInfo sessionInfo,
            VideoSink localSink, VideoSink remoteSink, List<String> labels, int vcodectype, int acodectype
    ) {
        this.handle_id = handle_id;
        this.direction = direction;
        this.dataEnable = dataEnable;
        this.audioEnable = audioEnable;
        this.videoEnable = videoEnable;
        this.screencast = screencast;
        this.simulcastEnable = simulcastEnable;
        this.videoProfile = videoProfile;
        this.audioProfile = audioProfile;
        this.sdpType = sdpType;
        this.sdpDesc = sdpDesc;
        this.localSink = localSink;
        this.remoteSink = remoteSink;
        this.disableEncryption = disableEncryption;
        this.statsEnable = statsEnable;
        this.statsMillisecond = statsMillisecond;
        this.urlInfo = urlInfo;
        this.sessionInfo = sessionInfo;
        this.labels = labels;
        this.videoCodectype = vcodectype;
        this.audioCodectype = acodectype;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * CalledByNative marks getters that native code invokes by name. Renaming one or changing its
     * signature breaks the native side even though the Java still compiles.
     */
    private String handle_id;

    @CalledByNative
    public String getHandleId() {
        return handle_id;
    }

    private int direction = DIRECTION_RECVONLY;
    @CalledByNative
    public int getDirection() {
        return direction;
    }

    private boolean dataEnable = true;
    @CalledByNative
    public boolean isDataEnable() {
        return dataEnable;
    }

    private boolean audioEnable = true;
    @CalledByNative
    public boolean isAudioEnable() {
        return audioEnable;
    }

    private boolean videoEnable = true;
    @CalledByNative
    public boolean isVideoEnable() {
        return videoEnable;
    }

    private boolean screencast = false;
    @CalledByNative
    public boolean isScreencastEnable() {
        return screencast;
    }

    private boolean simulcastEnable = false;
    @CalledByNative
    public boolean isSimulcastEnable() {
        return simulcastEnable;
    }

    private boolean disableEncryption = true;

    @CalledByNative
    public boolean isDisableEncryption() {
        return disableEncryption;
    }

    private boolean statsEnable = false;
    @CalledByNative
    public boolean isStatsEnable() {
        return statsEnable;
    }

    private int statsMillisecond = 5000;
    @CalledByNative
    public int getStatsMilliSecond() {
        return statsMillisecond;
    }

    /**
     * Size, frame rate and bitrates are read from the shared videoProfile at call time, so they
     * reflect any later Builder change.
     */
    @CalledByNative
    public int getWidth() {
        return videoProfile.width;
    }

    @CalledByNative
    public int getHeight() {
        return videoProfile.height;
    }

    @CalledByNative
    public int getFrameRate() {
        return videoProfile.frameRate;
    }

    @CalledByNative
    public int getMinBitrateKbps() {
        return videoProfile.minBitrateKbps;
    }

    @CalledByNative
    public int getMaxBitrateKbps() {
        return videoProfile.maxBitrateKbps;
    }

    /**
     * The Builder has no setter for the start bitrate, so this returns whatever a fresh
     * VRtcVideoProfile holds.
     */
    @CalledByNative
    public int getStartBitrateKbps() {
        return videoProfile.startBitrateKbps;
    }

    private String sdpType;
    @CalledByNative
    public String getSdpType() {
        return sdpType;
    }

    private String sdpDesc;
    @CalledByNative
    public String getSdpDesc() {
        return sdpDesc;
    }

    @CalledByNative
    public VideoSink getLocalSink() {
        return localSink;
    }

    private VideoSink localSink;

    @CalledByNative
    public VideoSink getRemoteSink() {
        return remoteSink;
    }

    private VideoSink remoteSink;

    /**
     * Returns the live list the Builder filled, not a copy; it is empty when no label was set.
     */
    private List<String> labels;
    @CalledByNative
    public List<String> getDataLabels() {
        return labels;
    }

    private UrlInfo urlInfo;
    /**
     * URL and port getters read the shared UrlInfo, which the Builder always creates, so an unset
     * endpoint gives null or 0 rather than an exception.
     */
    @CalledByNative
    public String getAudioUrl() {
        return urlInfo.audioUrl;
    }

    @CalledByNative
    public int getAudioPort() {
        return urlInfo.audioPort;
    }

    @CalledByNative
    public String getVideoUrl() {
        return urlInfo.videoUrl;
    }

    @CalledByNative
    public int getVideoPort() {
        return urlInfo.videoPort;
    }

    @CalledByNative
    public String getDataUrl() {
        return urlInfo.dataUrl;
    }

    @CalledByNative
    public int getDataPort() {
        return urlInfo.dataPort;
    }

    private SessionInfo sessionInfo;

    /**
     * Audio, video and data ids are held in aSessionId, vSessionId and cSessionId; an id that was
     * never set comes back null.
     */
    @CalledByNative
    public String getAudioSessionId() {
        return sessionInfo.aSessionId;
    }

    @CalledByNative
    public String getVideoSessionId() {
        return sessionInfo.vSessionId;
    }

    @CalledByNative
    public String getDataSessionId() {
        return sessionInfo.cSessionId;
    }

    private VRtcVideoProfile videoProfile;
    private VRtcAudioProfile audioProfile;

    private  int videoCodectype = VCODEC_TYPE_H264;

    /**
     * Returns the number stored by setVideoCodec, which is H264 (1) by default.
     */
    @CalledByNative
    public int videoCodecType() {
        return videoCodectype;
    }

    private  int audioCodectype = ACODEC_TYPE_OPUS;

    @CalledByNative
    public int audioCodecType() {
        return audioCodectype;
    }
}
