/*
 * Span that only styles its text: it paints the text in the stored color and underlines it only
 * when asked.
 */
package com.ralmevex.common.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableColorSpan extends ClickableSpan {
    private int color;
    private boolean underlined;

    public ClickableColorSpan(Context context, int colorId, boolean isUnderlined) {
        super();
        // The value is kept as-is and passed straight to setColor as a color int; it is not looked
        // up as a resource.
        this.color=colorId;
        this.underlined = isUnderlined;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(underlined);
    }

    @Override
    public void onClick(View widget) {
    }
}
