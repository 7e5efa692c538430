// Stands for jcodec's org.jcodec.common.tools.Debug (a: trace).
package h.b.b.f;

import org.jcodec.common.tools.Debug;

public final class a {
    public static void a(Object... arguments) {
        Debug.trace(arguments);
    }
}
