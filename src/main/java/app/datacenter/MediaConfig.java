/*
 * Holds audio stream settings built through the nested Builder. The private constructor sets
 * bufferSize 1024 and packetSize 2; fields the builder never sets stay 0 or false.
 */
package app.datacenter;

public class MediaConfig {
    private int sampleRate;
    private int frameSize;
    private int channelCount;
    private int bitrate;
    private boolean enableFlag;
    private boolean sampleFlag;
    private int bufferSize;
    private int packetSize;
    private int channelMode;
    private int audioMode;

    private MediaConfig() {
        this.bufferSize = 1024;
        this.packetSize = 2;
    }

    public int getAudioMode() {
        return this.audioMode;
    }

    public int getChannelCount() {
        return this.channelCount;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    public int getPacketSize() {
        return this.packetSize;
    }

    /**
     * The players store their decoder flags here.
     */
    public int getSampleRate() {
        return this.sampleRate;
    }


    // 音频流配置构造器
    public static class Builder {
        /**
         * The builder writes straight into one MediaConfig and build returns that same object.
         * Setter calls made after build therefore still change the built config, and a second
         * build returns it again.
         */
        private MediaConfig config;

        public Builder() {
            config = new MediaConfig();
        }

        public Builder setSampleRate(int sampleRate) {
            config.sampleRate = sampleRate;
            return this;
        }

        /**
         * Also fixes channelMode and frameSize: mode 0 gives 2 and 3, mode 1 gives 6 and 252. Any
         * other value throws IllegalArgumentException before any field is written.
         */
        public Builder setAudioMode(int audioMode) {
            if (audioMode == 0) {
                config.channelMode = 2;
                config.frameSize = 3;
            } else if (audioMode == 1) {
                config.channelMode = 6;
                config.frameSize = 252;
            } else {
                throw new IllegalArgumentException("Invalid audio configuration");
            }
            config.audioMode = audioMode;
            return this;
        }

        public Builder setEnableFlag(boolean enableFlag) {
            config.enableFlag = enableFlag;
            return this;
        }

        public Builder setSampleFlag(boolean sampleFlag) {
            config.sampleFlag = sampleFlag;
            return this;
        }

        public Builder setChannelCount(int channelCount) {
            config.channelCount = channelCount;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            config.bitrate = bitrate;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            config.bufferSize = bufferSize;
            return this;
        }

        public Builder setPacketSize(int packetSize) {
            config.packetSize = packetSize;
            return this;
        }

        public MediaConfig build() {
            return this.config;
        }
    }
}
