package app.core.base.http.media;

import f.u;

/**
 * Media types of the bodies the HTTP clients post.
 */
public final class MediaTypes {
    /** The JSON bodies of the union and report requests. */
    public static final u POST_BODY = u.a("application/json; charset=utf-8");

    private MediaTypes() {
    }
}
