/*
 * A ComboKeyView built with the fixed argument 3, forwarding the rest unchanged.
 */
package app.input.overlay;

import android.content.Context;

public class LayoutKeyView extends  ComboKeyView{
    public LayoutKeyView(GamePadView v, int code, Context c, int id){ super(v,3,code,c,id); }
}
