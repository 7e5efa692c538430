/*
 * A ComboKeyView built with the fixed argument 2, forwarding the rest unchanged.
 */
package app.input.overlay;

import android.content.Context;

public class TextKeyView extends ComboKeyView{
    public TextKeyView(GamePadView v, int code, Context c, int id){ super(v,2,code,c,id); }

}
