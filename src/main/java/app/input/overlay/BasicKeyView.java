/*
 * A stick-style key whose listener writes drag movement into the right-stick fields of the
 * GamePadView's shared KeyState and holds bit 7 of its buttons while pressed, calling refresh
 * after every change.
 */
package app.input.overlay;

import android.content.Context;

public class BasicKeyView extends StickView {
    public BasicKeyView(final GamePadView v, Context c, String n, String p, int code){ super(v,c,13,n,p,code);
        addListener(new StickListener() {
            @Override public void onDoubleClick() {}
            @Override public void onMove(float x, float y) {
                GamePadView.KeyState state = v.getState();
                // Same scaling as DpadKeyView, but written to the right stick; 1.0 gives 32766.
                state.rightStickX=(short)(x*32766);
                state.rightStickY=(short)(y*32766);
                v.refresh();
            }
            @Override public void onPress() {
                GamePadView.KeyState state = v.getState();
                // OR sets only bit 7 (value 128), and onRelease clears that same bit with AND NOT,
                // leaving the other buttons unchanged.
                state.buttons|=(1<<7);
                v.refresh();
            }
            @Override public void onRelease() {
                GamePadView.KeyState state = v.getState();
                state.buttons&=~(1<<7);
                v.refresh();
            }
        });
    }

}
