/*
 * Reads the leading fields of an H.265 sequence parameter set. parseSps first strips emulation
 * prevention bytes in place, then walks the bits through the small read helpers, calling
 * parseProfileTierLevel only to advance the reader. It fills an SpsInfo with the chroma format,
 * the luma size and the conformance window offsets, and stops there, so later SPS fields are never
 * read. FrameMetrics.cropWidth and cropHeight turn the raw offsets into a cropped size.
 */
package stream.hevc;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.decode.CAVLCReader;
import org.jcodec.common.io.BitReader;
import org.jcodec.common.tools.Debug;

/**
 * SPS解析器
 * <p>
 * Sequence Parameter Set RBSP 序列参数集
 */

public class SpsParser {

    /**
     * sps_rbsp()
     */
    public static SpsInfo parseSps(byte[] nalBytes, int length) {
        // The caller's array is rewritten in place, and the returned length, not the original one,
        // bounds the buffer that is read.
        length = removeEmulationPrevention(nalBytes, length);
        ByteBuffer bb = ByteBuffer.wrap(nalBytes, 0, length);
        ((Buffer) bb).position(6); //跳过前6个字节，这里不需要
        BitReader bitParser = BitReader.createBitReader(bb);
        SpsInfo spsInfo = new SpsInfo();
        int maxSubLayers;
        readBits(bitParser, 4, "sps_video_parameter_set_id");
        // maxSubLayers keeps the coded minus-one value; with 0, profile_tier_level reads no
        // sub-layer data.
        maxSubLayers = readBits(bitParser, 3, "sps_max_sub_layers_minus1");
        spsInfo.maxSubLayers = maxSubLayers;
        readFlag(bitParser, "sps_temporal_id_nesting_flag");
        parseProfileTierLevel(bitParser, maxSubLayers);
        readUe(bitParser, "sps_seq_parameter_set_id");
        spsInfo.chromaFormat = readUe(bitParser, "chroma_format_idc");
        // The flag is coded only for chroma format 3; for other formats it is set false without
        // consuming bits.
        if (3 == spsInfo.chromaFormat) {
            spsInfo.separateColourPlane =
                    readFlag(bitParser, "separate_colour_plane_flag");
        } else {
            spsInfo.separateColourPlane = false;
        }
        spsInfo.width = readUe(bitParser, "pic_width_in_luma_samples");
        spsInfo.height = readUe(bitParser,
                "pic_height_in_luma_samples");
        spsInfo.conformanceWindow =
                readFlag(bitParser, "conformance_window_flag");
        if (spsInfo.conformanceWindow) {
            spsInfo.confLeft = readUe(bitParser, "conf_win_left_offset");
            spsInfo.confRight = readUe(bitParser, "conf_win_right_offset");
            spsInfo.confTop = readUe(bitParser, "conf_win_top_offset");
            spsInfo.confBottom = readUe(bitParser,
                    "conf_win_bottom_offset");
        }
        return spsInfo;
    }

    /**
     * 解析H.265的profile_tier_level
     */
    static void parseProfileTierLevel(BitReader bitParser, int
            maxNumSubLayersMinus1) {
        // Values are read only to move the bit position and are then discarded; the general part
        // totals 2+1+5+32+4+44+8 = 96 bits.
        readBits(bitParser, 2, "general_profile_space");
        readBits(bitParser, 1, "general_tier_flag");
        readBits(bitParser, 5, "general_profile_idc");
        readBits(bitParser, 32,
                "general_profile_compatibility_flag");
        readBits(bitParser, 1,
                "general_progressive_source_flag");
        readBits(bitParser, 1, "general_interlaced_source_flag");
        readBits(bitParser, 1,
                "general_non_packed_constraint_flag");
        readBits(bitParser, 1,
                "general_frame_only_constraint_flag");
        skipBits(bitParser, 44, "XXX_reserved_zero_44bits");
        readBits(bitParser, 8, "general_level_idc");
        if (maxNumSubLayersMinus1 > 0) {
            boolean[] subLayerProfilePresentFlag = new
                    boolean[maxNumSubLayersMinus1];
            boolean[] subLayerLevelPresentFlag = new
                    boolean[maxNumSubLayersMinus1];
            for (int i = 0; i < maxNumSubLayersMinus1; i++) {
                subLayerProfilePresentFlag[i] =
                        readFlag(bitParser, "sub_layer_profile_present_flag[i]");
                subLayerLevelPresentFlag[i] = readFlag(bitParser,
                        "sub_layer_level_present_flag[i]");
            }
            // The flag pairs plus this padding always total 16 bits: with a value of 3 that is 3*2
            // + 5*2 = 16.
            for (int j = maxNumSubLayersMinus1; j < 8; j++) {
                readBits(bitParser, 2, "reserved_zero_2bits");
            }
            for (int i = 0; i < maxNumSubLayersMinus1; i++) {
                // A present sub-layer profile takes 2+1+5+32+4+32+12 = 88 bits, and a present
                // level 8 more.
                if (subLayerProfilePresentFlag[i]) {
                    readBits(bitParser, 2, "sub_layer_profile_space[i]");
                    readBits(bitParser, 1, "sub_layer_tier_flag[i]");
                    readBits(bitParser, 5, "sub_layer_profile_idc[i]");
                    readBits(bitParser, 32, "unknow");
                    readBits(bitParser, 1, "unknow");
                    readBits(bitParser, 1, "unknow");
                    readBits(bitParser, 1, "unknow");
                    readBits(bitParser, 1, "unknow");
                    readBits(bitParser, 32, "unknow");
                    readBits(bitParser, 12, "unknow");
                }
                if (subLayerLevelPresentFlag[i]) {
                    readBits(bitParser, 8, "sub_layer_level_idc");
                }
            }
        }
    }

    static boolean readFlag(BitReader bitParser, String tag) {
        return CAVLCReader.readBool(bitParser, tag);
    }

    static int readUe(BitReader bitParser, String tag) {
        int val = CAVLCReader.readUE(bitParser);
        Debug.trace(tag, val);
        return val;
    }

    static int readBits(BitReader bitParser, int n, String tag) {
        return CAVLCReader.readNBit(bitParser, n, tag);
    }

    /**
     * The tag is ignored, and n is returned as given.
     */
    static int skipBits(BitReader bitParser, int n, String tag) {
        bitParser.skip(n);
        return n;
    }


    /**
     * Each byte sequence containing a byte sequence containing one of those
     * 32-bit code patterns is referred to as an emulation prevention three byte
     * and is represented by the three-byte pattern 0x000003.
     * The emulation prevention three byte is more accurately described as a
     * two-byte pattern followed by a single byte equal to the value 0x03.
     */
    private static int removeEmulationPrevention(byte[] data, int endOffset) {
        // The scan starts at 2 so that srcIndex-2 is valid, and the loop bound keeps srcIndex+1
        // inside the current length. A 0x03 is dropped only after two zero bytes and before a byte
        // from 0x00 to 0x03. For example, 00 00 03 01 shifts left to 00 00 01, and the length
        // shrinks by one.
        int srcIndex = 2;
        while (endOffset > 0 && srcIndex < endOffset - 1) {
            if (03 != data[srcIndex]) {
                ;
            } else if (00 != data[srcIndex - 2] || 00 != data[srcIndex - 1]) {
                ;
            } else if (00 != data[srcIndex + 1] && 01 != data[srcIndex + 1]
                    && 02 != data[srcIndex + 1] && 03 != data[srcIndex + 1]) {
                ;
            } else {
                for (int i = srcIndex; i < endOffset - 1; ++i) {
                    data[i] = data[i + 1];
                }
                --endOffset;
            }
            // srcIndex advances even after a removal, so the byte shifted into srcIndex is not
            // checked again.
            ++srcIndex;
        }
        return endOffset;
    }

    /**
     * Width and height are luma samples before cropping, and the conformance offsets are kept in
     * coded units.
     */
    public static class SpsInfo {
        public int width, height;
        public boolean separateColourPlane = false;
        public int chromaFormat;

        /**
         * 左偏移量和右偏移量
         */
        public int confLeft, confRight;
        /**
         * 上偏移量和下偏移量
         */
        public int confTop, confBottom;
        /**
         * 是否启用 conf 边框
         */
        public boolean conformanceWindow;

        public int maxSubLayers;

    }

}
