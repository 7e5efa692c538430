// Stands for jcodec's org.jcodec.codecs.h264.io.model.SeqParameterSet: the fields FrameMetrics reads, under their scrambled names.
package h.b.a.a.e.a;

import h.b.b.e.a;

/**
 * A frameMbsOnlyFlag, B frameCroppingFlag, C/D/E/F frameCrop left/right/top/bottom offsets, e chromaFormatIdc,
 * h_3 picHeightInMapUnitsMinus1, i picWidthInMbsMinus1.
 */
public class d_2 {
    public boolean A;
    public boolean B;
    public int C;
    public int D;
    public int E;
    public int F;
    public a e;
    public int h_3;
    public int i;
}
