package app.core.base.http.media;

import okhttp3.MediaType;

/**
 * Media types of the bodies the HTTP clients post.
 */
public final class MediaTypes {
    /** The JSON bodies of the union and report requests. */
    public static final MediaType POST_BODY = MediaType.parse("application/json; charset=utf-8");

    /**
     * Holds constants only and has no instances.
     */
    private MediaTypes() {
    }
}
