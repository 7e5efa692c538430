package stream.hevc;

import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.ColorSpace;

public class FrameMetrics {

    /**
     * 计算解码一帧图片最终可用区域的高度
     */
    public static int cropHeight(SpsParser.SpsInfo spsInfo) {
        // The value comes from separateColourPlane and the chroma format, not from a frame-mbs
        // flag, so the vertical crop factor is 2 only for format 1 without a separate plane and
        // 1 otherwise.
        int frameMbsOnlyFlag = (spsInfo.separateColourPlane || spsInfo.chromaFormat != 1) ? 1 : 0;
        int mbHeight = spsInfo.height;
        int heightCrop = 0;
        if (spsInfo.conformanceWindow) {
            int chromaArrayType = spsInfo.chromaFormat;
            int subHeightC = 1;
            heightCrop = spsInfo.confTop + spsInfo.confBottom;
            // SubHeightC is held at 1 whatever the chroma format. Example: confTop 0, confBottom 4
            // and format 1 with no separate plane gives a crop of (0+4)*2*1 = 8, so a height of
            // 1088 becomes 1080.
            heightCrop *= ((2 - frameMbsOnlyFlag)) * subHeightC;
        }
        return mbHeight - heightCrop;
    }

    public static int scaledHeight(SeqParameterSet state) {
        // The value is 2 when frameMbsOnlyFlag is false and 1 when frameMbsOnlyFlag is true. It scales both the block count and
        // the crop units.
        int heightCrop = 2 - (state.frameMbsOnlyFlag ? 1 : 0);
        // The height is rows+1 blocks of 16 lines, times the factor. Example: picHeightInMapUnitsMinus1 = 33 and frameMbsOnlyFlag false
        // give 34*2*16 = 1088.
        int blockHeight = (state.picHeightInMapUnitsMinus1 + 1) * heightCrop * 16;
        if (state.frameCroppingFlag) {
            if (ColorSpace.MONO != state.chromaFormatIdc) {
                if (ColorSpace.YUV420 == state.chromaFormatIdc) {
                    heightCrop *= 2;
                } else if (ColorSpace.YUV422 != state.chromaFormatIdc) {
                    ColorSpace ignored = ColorSpace.YUV444;
                }
            }
            // The crop applies only when frameCroppingFlag is set. frameCropTopOffset and frameCropBottomOffset are counted in units of heightCrop, and
            // that unit is doubled only when chromaFormatIdc equals ColorSpace.YUV420.
            blockHeight -= heightCrop * (state.frameCropTopOffset + state.frameCropBottomOffset);
        }
        return blockHeight;
    }


    /**
     * 计算解码一帧图片最终可用区域的宽度
     */
    public static int cropWidth(SpsParser.SpsInfo spsInfo) {
        int mbWidth = spsInfo.width;
        int widthCrop = 0;
        if (spsInfo.conformanceWindow) {
            int chromaArrayType = spsInfo.chromaFormat;
            // Chroma formats 1 and 2 have half-width chroma, so the horizontal offsets count in
            // pairs of luma samples. Any other value, including 0 and 3, uses 1.
            int subWidthC = (chromaArrayType == 1
                    || chromaArrayType == 2) ? 2 : 1;
            widthCrop = spsInfo.confLeft + spsInfo.confRight;
            // For example, confLeft 0 and confRight 8 with format 1 remove 16 columns.
            widthCrop *= ((subWidthC));
        }
        return mbWidth - widthCrop;
    }


    public static int scaledWidth(SeqParameterSet state) {
        // The width is columns+1 blocks of 16 pixels. For example, picWidthInMbsMinus1 = 119 gives 1920.
        int blockWidth = (int) 16 * (state.picWidthInMbsMinus1 + 1);
        int widthCrop = 1;
        if (state.frameCroppingFlag) {
            if (ColorSpace.MONO != state.chromaFormatIdc) {
                if (ColorSpace.YUV420 == state.chromaFormatIdc ||
                        ColorSpace.YUV422 == state.chromaFormatIdc) {
                    // The crop unit is 2 when chromaFormatIdc equals ColorSpace.YUV420 or ColorSpace.YUV422. It stays 1 when chromaFormatIdc equals ColorSpace.MONO or
                    // any other value.
                    widthCrop = 2;
                } else {
                    ColorSpace ignored = ColorSpace.YUV444;
                }
            }
            blockWidth -= widthCrop * (state.frameCropLeftOffset + state.frameCropRightOffset);
        }
        return blockWidth;
    }

}
