/*
 * Forwards a click on a key view to a callback, passing the key view and the row item it was built
 * for, so one callback can serve every key.
 */
package com.controller.newkeyboard;

import android.view.View;

import com.controller.input.virtualController.entity.LineNumberBean;

public class KeyClickListener implements View.OnClickListener {
    public LineNumberBean item;
    private ClickCallback callback;
    private KeyView view;

    public KeyClickListener(KeyView view, LineNumberBean item, ClickCallback callback) {
        this.item = item;
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // With no callback the click does nothing.
        if (callback != null) {
            callback.onKeyClicked(view, item);
        }
    }

    public interface ClickCallback {
        void onKeyClicked(KeyView view, LineNumberBean item);
    }
}
