/*
 * Plays decoded 16-bit PCM audio at 48000 Hz through an Android AudioTrack. dequeueBuffer must run
 * first: it maps the quality value to stereo or 5.1 and tries up to four track setups, low-latency
 * ones first, keeping the first that builds and starts playing. start and stop only toggle a flag
 * that queueInput checks, along with shared pause, exit, playback and mute state, before writing
 * each buffer. reset stops writes and releases an initialized track, leaving the field null.
 */
package app.core.platform.hardware.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import app.datacenter.DataCenter;
import app.debug.log.LimeLog;
import app.gameflow.PlaybackManager;
import app.decoder.api.Decoder;

public class AndroidAudioRenderer implements Decoder {
    /**
     * Created by dequeueBuffer and cleared by reset; while null, queueInput drops every buffer.
     */
    private AudioTrack audioTrack;
    /**
     * Starts true, so nothing is written until start is called, even once a track exists.
     */
    private boolean stopped = true;

    /**
     * Builds a 48000 Hz, 16-bit PCM streaming track with the given channel mask and byte size,
     * using the constructor the running API level offers; only connectedOverUsb turns on the
     * low-latency hints.
     */
    private AudioTrack createAudioTrack(int channelConfig, int bufferSize, boolean connectedOverUsb) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop only the stream-type constructor exists, so no usage or latency hint
            // can be given.
            return new AudioTrack(AudioManager.STREAM_MUSIC,
                    48000,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM);
        } else {
            AudioAttributes.Builder attribsBuilder = new AudioAttributes.Builder();

            attribsBuilder.setUsage(AudioAttributes.USAGE_GAME);

            AudioFormat format = new AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(48000)
                    .setChannelMask(channelConfig)
                    .build();

            // Before Oreo low latency is asked for through the attribute flag; from Oreo on the
            // performance mode below is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && connectedOverUsb) {
                attribsBuilder.setFlags(AudioAttributes.FLAG_LOW_LATENCY);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioTrack.Builder trackBuilder = new AudioTrack.Builder()
                        .setAudioFormat(format)
                        .setAudioAttributes(attribsBuilder.build())
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .setBufferSizeInBytes(bufferSize);

                if (connectedOverUsb) {
                    trackBuilder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
                }

                return trackBuilder.build();
            } else {
                return new AudioTrack(attribsBuilder.build(),
                        format,
                        bufferSize,
                        AudioTrack.MODE_STREAM,
                        AudioManager.AUDIO_SESSION_ID_GENERATE);
            }
        }
    }

    /**
     * Returns 0 once a track is playing, -1 for a quality other than 0 (stereo) or 1 (5.1), and -2
     * when every attempt failed or was skipped.
     */
    @Override
    public int dequeueBuffer(int quality) {
        int bufferConfig;
        int channels;
        int samplesPerFrame = 240 /* 5 ms of samples @ 48000 Hz */;

        switch (quality) {
            case 0:
                channels = 2;
                bufferConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;

            case 1:
                channels = 6;
                bufferConfig = AudioFormat.CHANNEL_OUT_5POINT1;
                break;

            default:
                LimeLog.error("AndroidAudioRenderer:Decoder returned unhandled channel count");
                return -1;
        }

        // 依次尝试各配置：前两次为低延迟配置，之后退回到普通配置
        for (int i = 0; i < 4; i++) {
            // Attempts 0 and 1 ask for low latency; 2 and 3 repeat the same two buffer sizes
            // without it.
            boolean forceAccessibleLowLatency = i == 0 || i == 1;

            // Bytes per 5 ms frame: 240 samples times channels times 2 bytes, so stereo gives 960
            // and 5.1 gives 2880.
            int frameSize = samplesPerFrame * channels * 2;
            int bufferSize;
            switch (i) {
                case 0:
                case 2:
                    // Smallest choice: two frames, 1920 bytes for stereo.
                    bufferSize = frameSize * 2;
                    break;
                case 1:
                case 3:
                    // At least the platform minimum and at least two frames, rounded up to whole
                    // frames; for stereo a minimum of 3000 gives (3000 + 959) / 960 * 960 = 3840.
                    bufferSize = (Math.max(AudioTrack.getMinBufferSize(48000, bufferConfig, AudioFormat.ENCODING_PCM_16BIT), frameSize * 2) + (frameSize - 1)) / frameSize * frameSize;
                    break;
                default:
                    LimeLog.error("AndroidAudioRenderer:i2=" + i);
                    throw new IllegalStateException();
            }

            // 低延迟配置要求输出采样率为48000
            if (AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC) == 48000 || !forceAccessibleLowLatency) {
                try {
                    audioTrack = createAudioTrack(bufferConfig, bufferSize, forceAccessibleLowLatency);
                    // play throws on a track that did not initialize, sending this attempt to the
                    // catch block.
                    audioTrack.play();

                    LimeLog.info("Audio track configuration: " + bufferSize + " " + forceAccessibleLowLatency);
                    // Breaking here keeps later attempts from replacing a working track.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // Release a track that was built but failed to start, so the next attempt
                        // and the null check below see a cleared field.
                        if (audioTrack != null) {
                            audioTrack.release();
                            audioTrack = null;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        if (audioTrack == null) {
            LimeLog.error("AndroidAudioRenderer:track==null");
            return -2;
        }

        return 0;
    }

    @Override
    public void reset() {
        stop();
        if (this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            try {
                // Pause and flush drop queued audio before release frees the track; errors are
                // only printed and the field is cleared either way.
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.release();
            }catch (Exception e){
                e.printStackTrace();
            }
            this.audioTrack = null;
        }
    }

    @Override
    public void queueInput(byte[] data) {
        // The same pause, exit and playback checks appear in AudioStatusManager.canPlayAudio; the
        // local stopped flag is added here.
        if (DataCenter.getInstance().getInputState().isPaused() || DataCenter.getInstance().getHostData().isExiting() || !PlaybackManager.getInstance().isPlaying() || stopped) {
            return;
        }
        if (!DataCenter.getInstance().getInputState().isMuted()) {
            if (this.audioTrack != null) {
                // In stream mode this write can block while the track buffer is full.
                this.audioTrack.write(data, 0, data.length);
            }
        }
    }

    @Override
    public void start() {
        stopped = false;
    }

    @Override
    public void stop() {
        stopped = true;
    }
}
