// Stands for okhttp3.MediaType (a: parse).
package f;

import okhttp3.MediaType;

public final class u {
    final MediaType real;

    private u(MediaType real) {
        this.real = real;
    }

    /** parse; null when the text is no media type. */
    public static u a(String string) {
        MediaType parsed = MediaType.parse(string);
        return parsed == null ? null : new u(parsed);
    }

    @Override
    public String toString() {
        return real.toString();
    }
}
