package app.video.stats;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The clock that stream timestamps, RTT probes and reports share, and the AVC decoder profiles of
 * the device (as MediaCodecInfo.CodecProfileLevel.AVCProfile* values) that the launch offers.
 */
public class TimeUtil {
    private static final String AVC = "video/avc";

    /**
     * Every time method here is wall-clock ms, so values jump when the device clock is changed.
     */
    public static long currentTimeMs() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return currentTimeMs();
    }

    public static long now() {
        return currentTimeMs();
    }

    /**
     * The send time an RTT probe carries; the echo is compared with getCurrentTime().
     */
    public static long currentTimestamp() {
        return currentTimeMs();
    }

    /**
     * The profile flags of every AVC decoder on the device, ORed together.
     */
    public static int getProfileAbility() {
        int ability = 0;
        // Encoders are skipped: only decoders count.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (AVC.equalsIgnoreCase(type)) {
                    for (MediaCodecInfo.CodecProfileLevel level : info.getCapabilitiesForType(type).profileLevels) {
                        // ORing merges all levels and decoders: profiles 1 and 8 give 9.
                        ability |= level.profile;
                    }
                }
            }
        }
        return ability;
    }

    public static List<Integer> getSupportedCodecProfiles() {
        return toProfiles(getProfileAbility());
    }

    private static List<Integer> toProfiles(int ability) {
        List<Integer> profiles = new ArrayList<>();
        // All 32 bits are walked, as the shift past bit 31 gives 0 and ends the loop. An ability
        // of 9 gives [1, 8].
        for (int bit = 1; bit != 0; bit <<= 1) {
            if ((ability & bit) != 0) {
                profiles.add(bit);
            }
        }
        return profiles;
    }

    public static List<Integer> getCodecProfiles() {
        return getSupportedCodecProfiles();
    }

    /**
     * For example [1, 2, 8] gives "1,2,8".
     */
    public static String formatCodecProfiles(List<Integer> profiles) {
        // An empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (Integer profile : profiles) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(profile);
        }
        return sb.toString();
    }

    public static String formatProfiles(List<Integer> profiles) {
        return formatCodecProfiles(profiles);
    }

    public static String formatProfileAbility(int ability) {
        return formatCodecProfiles(toProfiles(ability));
    }

    /**
     * True when the LS chose a profile that a decoder here plays.
     */
    public static boolean isValidCodecProfile(int profile) {
        // The device's codec list is queried again on each call.
        return getSupportedCodecProfiles().contains(profile);
    }

    public static boolean getAdaptivePlayback(MediaCodecInfo info) {
        // This throws if info doesn't support video/avc.
        return info.getCapabilitiesForType(AVC).isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
    }

    /**
     * Stores the GL renderer with the build fingerprint, as GlRendererInfo reads them.
     */
    public static void saveRendererName(Context context, String renderer) {
        // apply writes in the background, but reads in this process see the new values at once.
        context.getSharedPreferences("GlPreferences", Context.MODE_PRIVATE).edit()
                .putString("Renderer", renderer)
                .putString("Fingerprint", Build.FINGERPRINT)
                .apply();
    }
}
