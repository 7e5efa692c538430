// Stands for okhttp3.Request; y.a stands for Request.Builder (b: url, header, get; a: post, build).
package f;

import okhttp3.Request;

public final class y {
    final Request real;

    y(Request real) {
        this.real = real;
    }

    @Override
    public String toString() {
        return real.toString();
    }

    public static class a {
        private final Request.Builder builder = new Request.Builder();

        public a b(String url) {
            builder.url(url);
            return this;
        }

        public a b(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public a b() {
            builder.get();
            return this;
        }

        public a a(z body) {
            builder.post(body.real);
            return this;
        }

        public y a() {
            return new y(builder.build());
        }
    }
}
