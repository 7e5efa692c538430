// Stands for okhttp3.RequestBody (a: create).
package f;

import okhttp3.RequestBody;

public final class z {
    final RequestBody real;

    private z(RequestBody real) {
        this.real = real;
    }

    public static z a(u contentType, String content) {
        return new z(RequestBody.create(contentType == null ? null : contentType.real, content));
    }

    public static z a(u contentType, byte[] content) {
        return new z(RequestBody.create(contentType == null ? null : contentType.real, content));
    }
}
