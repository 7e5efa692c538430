// Stands for jcodec's org.jcodec.common.model.ColorSpace as a chroma format (i YUV420, j YUV422, k YUV444, l MONO).
package h.b.b.e;

public enum a {
    i, j, k, l
}
