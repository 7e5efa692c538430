/*
 * Reads the stored GL renderer name and fingerprint from the private "GlPreferences" store into a
 * new object; a missing key gives an empty string, and a null context gives null instead of an
 * object.
 */
package app.gl.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class GlRendererInfo {

    public String renderer;

    public String fingerprint;

    private GlRendererInfo(SharedPreferences pref) {
    }

    public static GlRendererInfo load(Context context) {
        if (context == null) {
            return null;
        }

        SharedPreferences pref = context.getSharedPreferences("GlPreferences", Context.MODE_PRIVATE);
        GlRendererInfo renderInfo = new GlRendererInfo(pref);
        renderInfo.renderer = pref.getString("Renderer", "");
        renderInfo.fingerprint = pref.getString("Fingerprint", "");

        return renderInfo;
    }

}
