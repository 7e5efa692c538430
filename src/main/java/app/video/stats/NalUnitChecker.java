package app.video.stats;

public class NalUnitChecker {

    /**
     * The NAL type is read from byte 4, so nal must be at least 5 bytes.
     */
    public static boolean isKeyFrame(byte[] nal, boolean h265) {
        if (h265) {
            int naluType = (nal[4] & 0x7E) >> 1;
            return naluType == 19; // IDR_W_RADL - Key frame for H.265 / HEVC
        } else {
            int naluType = nal[4] & 0x1F;
            return naluType == 5; // IDR - Key frame for H.264
        }
    }}
