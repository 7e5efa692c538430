/*
 * Turns successive WebRTC stats reports into per-interval receive quality figures. parseStats()
 * reads cumulative counters from the inbound-rtp and video track entries into a sample, and from
 * the second call on derives bitrate, loss, frame rates and decode time from its difference with
 * the previous sample. The per-interval received and decoded frame counts also feed two sliding
 * windows that flag a decode stall. reset() drops the previous sample and both windows so the next
 * report becomes a new baseline.
 */
package com.draletro.adapter.xrtc.base.stats;

import com.draletro.adapter.xrtc.base.l.NumberConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodecStats {
    /**
     * 接收帧数曲线
     */
    private SlidingWindow<Integer> receiveWindow = new SlidingWindow<>(5);
    /**
     * 解码帧数曲线
     */
    private SlidingWindow<Integer> decodeWindow = new SlidingWindow<>(10);
    /**
     * 上次的采样数据
     */
    private StatsSample lastSample;

    /**
     * 视频接收码率，单位kbps
     */
    private static int videoBitrate(StatsSample current, StatsSample last) {
        // 计算视频码率
        double videoBps = (current.videoBytes - last.videoBytes) * 1000 * 1000 / 1024;
        // 字节数转为比特数
        return (int) (videoBps / (current.timestamp - last.timestamp) * 8);
    }

    /**
     * 视频丢包率，单位万分之一
     */
    public static int videoLossRate(StatsSample current, StatsSample last) {
        // 期望收包的数量
        int expectedPackets = current.videoPacketsReceived - last.videoPacketsReceived + current.videoPacketsLost - last.videoPacketsLost;
        // Example: 950 received and 50 lost in the interval give 50 * 10000 / 1000 = 500, i.e. 5%;
        // with no packets expected it reports 10000, full loss. Math.abs keeps a falling lost
        // counter from producing a negative rate.
        return expectedPackets > 0 ? (int)Math.abs((current.videoPacketsLost - last.videoPacketsLost)  * 10000  / expectedPackets) : 10000;
    }

    /**
     * 视频解码帧率，单位帧
     */
    public static int decodedFps(StatsSample current, StatsSample last) {
        // 乘以1000*1000，把微秒时间差换算为每秒帧数
        double decodedFps = (current.framesDecoded - last.framesDecoded) * 1000 * 1000;
        // Example: 60 frames over 2,000,000 µs give 60,000,000 / 2,000,000 = 30 fps; the cast
        // truncates fractions.
        return (int) (decodedFps / (current.timestamp - last.timestamp));
    }

    /**
     * 视频接收帧率，单位帧
     */
    public static int receivedFps(StatsSample current, StatsSample last) {
        // 乘以1000*1000，把微秒时间差换算为每秒帧数
        double receivedFps = (current.framesReceived - last.framesReceived) * 1000 * 1000;
        // Same arithmetic as decodedFps but on framesReceived, which comes from the video track
        // entry rather than inbound-rtp.
        return (int)(receivedFps / (current.timestamp - last.timestamp));
    }

    /**
     * 视频平均解码时长（一帧的耗时），单位毫秒
     */
    public static int averageDecodeTime(StatsSample current, StatsSample last) {
        int frameChanged = current.framesDecoded - last.framesDecoded;
        float timeChanged = current.totalDecodeTime - last.totalDecodeTime;
        // Example: 0.3 s more decode time over 60 frames gives 300 / 60 = 5 ms. With no new frames
        // the float division yields Infinity or NaN, which the cast turns into Integer.MAX_VALUE
        // or 0.
        return (int)(timeChanged * 1000 / frameChanged);
    }

    /**
     * 滑动窗口已填满，且元素全部不大于0
     */
    private static boolean isFullOfZeros(SlidingWindow<Integer> window) {
        int capacity = window.getCapacity();
        int size = 0;
        boolean nonZeroValue = false;
        // Entries are counted while scanning because SlidingWindow exposes only capacity and
        // iteration; a window not yet at capacity never counts as all zeros.
        for (int value : window) {
            if (value > 0) {
                nonZeroValue = true;
            }
            size++;
        }

        if (nonZeroValue || capacity != size) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 解码是否停滞：接收帧数不全为0，而解码帧数持续为0
     */
    private boolean isDecodeStalled() {
        boolean isZeroReceived = isFullOfZeros(receiveWindow);
        boolean isZeroDecoded = isFullOfZeros(decodeWindow);
        // receiveWindow fills after 5 intervals and decodeWindow after 10, so a stall needs 10
        // consecutive intervals with no decoded frames while at least one of the last 5 intervals
        // received frames.
        return !isZeroReceived && isZeroDecoded;
    }

    /**
     * 音频接收码率，单位kbps
     */
    private static int audioBitrate(StatsSample current, StatsSample last) {
        // 计算码率
        double videoBps = (current.audioBytes - last.audioBytes) * 1000 * 1000 / 1024;
        // 字节数转为比特数
        return (int) (videoBps / (current.timestamp - last.timestamp) * 8);
    }

    /**
     * 音频丢包率，单位万分之一
     */
    public static int audioLossRate(StatsSample current, StatsSample last) {
        // 期望收包的数量
        int expectedPackets = current.audioPacketsReceived - last.audioPacketsReceived + current.audioPacketsLost - last.audioPacketsLost;
        // Same formula as videoLossRate: parts per ten thousand, 10000 when no packets were
        // expected.
        return expectedPackets > 0 ? (current.audioPacketsLost - last.audioPacketsLost)  * 10000 / expectedPackets : 10000;
    }

    private void pushWindows(StatsSample current, StatsSample last) {
        // Both deltas are pushed together, one per interval, so the windows cover the same most
        // recent intervals up to their capacities.
        receiveWindow.add(current.framesReceived - last.framesReceived);
        decodeWindow.add(current.framesDecoded - last.framesDecoded);
    }

    /**
     * Cumulative counters read from one stats report; only differences between two samples carry
     * meaning.
     */
    private static class StatsSample {
        /**
         * 累积收到的视频字节数
         */
        long videoBytes;
        /**
         * 累积丢失的视频包数量
         */
        int videoPacketsLost;
        /**
         * 累积收到的视频包数量
         */
        int videoPacketsReceived;
        /**
         * 累积收到的视频帧数量
         */
        int framesReceived;
        /**
         * 累积解码的视频帧数量
         */
        int framesDecoded;
        /**
         * 累积解码耗时，单位秒
         */
        float totalDecodeTime;

        /**
         * 累积收到的音频字节数
         */
        long audioBytes;
        /**
         * 累积丢失的音频包数量
         */
        int audioPacketsLost;
        /**
         * 累积收到的音频包数量
         */
        int audioPacketsReceived;
        /**
         * Report time, parsed from the video inbound-rtp entry; the rate calculations treat
         * differences of it as microseconds.
         */
        double timestamp;
    }

    /**
     * Parses a JSON array of stats entries; throws JSONException if the text is not an array or an
     * element is not an object.
     */
    public CodecStatsResult parseStats(String json) throws JSONException {
        CodecStatsResult result = new CodecStatsResult();
        StatsSample current = new StatsSample();
        JSONArray root = new JSONArray(json);
        for (int index = 0; index < root.length(); index++) {
            JSONObject item = root.getJSONObject(index);
            // Entries of other types are ignored; if a matching entry appears more than once, the
            // last one overwrites earlier values.
            String type = item.optString("type", "");
            if (type.equals("inbound-rtp")){
                String mediaType = item.optString("mediaType", "");
                if (mediaType.equals("video")) {
                    // Missing integer and long fields read as 0 through the opt defaults.
                    current.videoBytes = NumberConverter.toLong(item.optLong("bytesReceived"));
                    current.videoPacketsLost = NumberConverter.toInt(item.optInt("packetsLost"));
                    current.videoPacketsReceived = NumberConverter.toInt(item.optInt("packetsReceived"));
                    current.framesDecoded = NumberConverter.toInt(item.optInt("framesDecoded"));
                    current.totalDecodeTime = NumberConverter.toFloat(item.optDouble("totalDecodeTime"));
                    current.timestamp = NumberConverter.toLong(item.optLong("timestamp"));
                } else if (mediaType.equals("audio")) {
                    current.audioBytes = NumberConverter.toLong(item.optLong("bytesReceived"));
                    current.audioPacketsLost = NumberConverter.toInt(item.optInt("packetsLost"));
                    current.audioPacketsReceived = NumberConverter.toInt(item.optInt("packetsReceived"));
                }
            } else if (type.equals("track")) {
                String kind = item.optString("kind", "");
                if (kind.equals("video")) {
                    current.framesReceived = NumberConverter.toInt(item.optInt("framesReceived"));
                    // Frame size comes from the current report alone, so it is set even on the
                    // first call.
                    result.frameWidth = NumberConverter.toInt(item.optInt("frameWidth"));
                    result.frameHeight = NumberConverter.toInt(item.optInt("frameHeight"));
                }
            }
        }

        // 使用两次的差值来计算推流质量
        if (lastSample != null) {
            // Example: 256000 more video bytes over 2,000,000 µs give 256000 * 1,000,000 / 1024 /
            // 2,000,000 * 8 = 1000 kbps; audioBitrate uses the same arithmetic.
            result.videoBitrate = videoBitrate(current, lastSample);
            result.videoLossRate = videoLossRate(current, lastSample);
            result.decodeFps = decodedFps(current, lastSample);
            result.renderFps = receivedFps(current, lastSample);
            result.decodeLatency = averageDecodeTime(current, lastSample);
            // The windows must be updated before isDecodeStalled() reads them so the stall flag
            // includes this interval.
            pushWindows(current, lastSample);
            result.decodeStalled = isDecodeStalled();

            result.audioBitrate = audioBitrate(current, lastSample);
            result.audioLossRate = audioLossRate(current, lastSample);
        }

        // The current sample becomes the baseline for the next call, including after the first
        // call.
        lastSample = current;
        return result;
    }

    public String describe() {
        StringBuilder builder = new StringBuilder();
        // Example output: CodecBlock receiveWnd={30,29}, decodeWnd={30,28}, oldest interval first.
        return builder.append("CodecBlock").append(" receiveWnd=").append(formatWindow(receiveWindow)).append(", decodeWnd=").append(formatWindow(decodeWindow)).toString();
    }

    private static String formatWindow(SlidingWindow<Integer> window) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        for (int frames : window) {
            // Length 1 means only the opening brace has been written, so no comma precedes the
            // first value.
            if (builder.length() != 1) {
                builder.append(",");
            }
            builder.append(frames);
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * Capacities match the field initializers; the next parseStats() call only records a baseline.
     */
    public void reset() {
        lastSample = null;
        receiveWindow = new SlidingWindow<>(5);
        decodeWindow = new SlidingWindow<>(10);
    }
}
