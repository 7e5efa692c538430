/*
 * Queries the platform MediaCodecList for video decoders and turns what it finds into plain text
 * for diagnostics. generateText looks up one decoder by name, ignoring case. It then reports that
 * decoder's width, frame-rate, adaptive-playback, profile and color-format details for one MIME
 * type. describeDecoders walks every decoder and lists those whose supported types match an entry
 * of CODECS. Failures from single capability queries are logged through Logger, and the rest of
 * the report is still built.
 */
package com.draletro.adapter.xrtc.base.l;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Range;

import app.video.stats.TimeUtil;
import stream.hevc.TraceUtils;

public class DecoderInfoHelper {

    /**
     * MIME types that supportsAvc compares, ignoring case, against each decoder's supported types;
     * a decoder matches if any one of these four appears.
     */
    public static final String[] CODECS = new String[] {
            "video/avc",
            "video/hevc",
            "video/x-vnd.on2.vp8",
            "video/x-vnd.on2.vp9",
    };

    /**
     * Returns the first non-encoder whose name equals name ignoring case, or null when none
     * matches; an index whose info lookup throws IllegalArgumentException is skipped rather than
     * ending the scan.
     */
    private static MediaCodecInfo findDecoder(String name) {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = null;
            try {
                info = MediaCodecList.getCodecInfoAt(i);
            } catch(IllegalArgumentException e) {
                // codec at this index is skipped
            }
            if (info == null) {
                continue;
            }
            if (info.isEncoder()) {
                continue;
            }
            String decoderName = info.getName();
            if (decoderName.equalsIgnoreCase(name)) {
                return info;
            }
        }
        return null;
    }

    public static String describeDecoders() {
        StringBuilder sb = new StringBuilder();
        // Each matching decoder becomes one line such as name[video/avc,video/hevc,], with a comma
        // after every type including the last; an empty string means no decoder matched.
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = null;
            try {
                info = MediaCodecList.getCodecInfoAt(i);
            } catch(IllegalArgumentException e) {
                // codec at this index is skipped
            }
            if (info == null) {
                continue;
            }
            if (info.isEncoder()) {
                continue;
            }
            String[] supportedTypes = info.getSupportedTypes();
            if (supportsAvc(supportedTypes)) {
                sb.append(info.getName()).append("[");
                for (String t : supportedTypes) {
                    sb.append(t).append(",");
                }
                sb.append("]");
                sb.append("\n");
            }

        }
        return sb.toString();
    }

    /**
     * Returns the report, or null if any step outside the inner try blocks throws, for example
     * when the found decoder has no capabilities for codecMimeTyep and getCapabilitiesForType
     * rejects it.
     */
    public static String generateText(String codecName, String codecMimeTyep) {
        try {
            String text = "";

            MediaCodecInfo info = findDecoder(codecName);

            text += "AVC Decoder: " + (info != null ? info.getName() : "(none)")
                    + "\n";

            // Range queries run only on Lollipop and later and only when a decoder was found;
            // otherwise the report goes straight to the adaptive-playback and profile lines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (info != null) {
                    MediaCodecInfo.VideoCapabilities v = info.getCapabilitiesForType(codecMimeTyep).getVideoCapabilities();
                    Range<Integer> r = v.getSupportedWidths();
                    text += "AVC supported width range: " + r.getLower() + " - " + r.getUpper() + "\n";
                    Range<Integer> r2 = v.getSupportedFrameRates();
                    text += "AVC supported FrameRate range: " + r2.getLower() + " - " + r2.getUpper() + "\n";
                    // Each fixed-size query has its own try, so a size the decoder cannot handle,
                    // which makes the call throw, is logged and skipped without losing the lines
                    // already built.
                    try {
                        Range<Double> r3 = v.getSupportedFrameRatesFor(1280, 720);
                        text += "AVC supported FrameRate range for(1280, 720): " + r3.getLower() + " - " + r3.getUpper() + "\n";
                    } catch (Exception e) {
                        Logger.log("DecoderInfoHelper-1", "generateText Exception: " + e.getMessage());
                    }
                    try {
                        Range<Double> r4 = v.getSupportedFrameRatesFor(1920, 1080);
                        text += "AVC supported FrameRate range for(1920, 1080): " + r4.getLower() + " - " + r4.getUpper() + "\n";
                    } catch (Exception e4) {
                        Logger.log("DecoderInfoHelper-2", "generateText Exception: " + e4.getMessage());
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            Range<Double> r5 = v.getAchievableFrameRatesFor(1920,1080);
                            // Achievable rates need Marshmallow and can be null when the decoder
                            // publishes none, in which case no line is added.
                            if(null != r5){
                                text += "AVC Achievable FrameRate range for(1920, 1080): " + r5.getLower() + " - " + r5.getUpper() + "\n";
                            }
                        } catch (Exception e5) {
                            Logger.log("DecoderInfoHelper-3", "generateText Exception: " + e5.getMessage());
                        }

                    }
                }
            }

            if (info != null) {
                text += ("Adaptive playback: " + TimeUtil.getAdaptivePlayback(info)) + "\n";
            }

            // Printed whether or not a decoder was found, since this value comes from TimeUtil
            // without reference to info.
            text += ("AVC profile ability: " + TimeUtil.formatProfileAbility(TimeUtil.getProfileAbility())) + "\n";
            // When no decoder was found, info is null and this access throws inside the try, so
            // the color-format line is simply left out.
            try {
                text += ("AVC ColorFormats: " + TraceUtils.arrayToString(info.getCapabilitiesForType(codecMimeTyep).colorFormats));
            } catch (Exception e6) {
                Logger.log("DecoderInfoHelper-4", "generateText Exception: " + e6.getMessage());
            }

            return text;
        } catch (Exception e) {
            Logger.log("DecoderInfoHelper", "generateText Exception: " + e.getMessage());
            return null;
        }
    }

    private static boolean supportsAvc(String[] supportedTypes) {
        for (String type : supportedTypes) {
            for (String codec : CODECS) {
                if (codec.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
