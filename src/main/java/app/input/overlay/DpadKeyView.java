/*
 * A stick-style key that writes movement into the left-stick fields of the GamePadView's shared
 * KeyState and holds bit 6 of its buttons while pressed, refreshing after each change.
 */
package app.input.overlay;

import android.content.Context;

public class DpadKeyView extends StickView {
    public DpadKeyView(final GamePadView v,   Context c, String n, String p, int code){ super(v,c,12,n,p,code);
        setVisibility(VISIBLE);
        addListener(new StickListener() {
            @Override public void onDoubleClick() {}
            @Override public void onMove(float x, float y) {
                GamePadView.KeyState state = v.getState();
                // An x of 1.0 becomes 32766 and -0.5 becomes -16383; the short cast drops any
                // fraction.
                state.leftStickX=(short)(x*32766);
                state.leftStickY=(short)(y*32766);
                v.refresh();
            }
            @Override public void onPress() {
                GamePadView.KeyState state = v.getState();
                state.buttons|=(1<<6);
                v.refresh();
            }
            @Override public void onRelease() {
                GamePadView.KeyState state = v.getState();
                state.buttons&=~(1<<6);
                v.refresh();
            }
        });
    }
}
