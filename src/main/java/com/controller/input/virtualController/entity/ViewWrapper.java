package com.controller.input.virtualController.entity;

import android.view.ViewGroup;

import app.input.overlay.EditableKeyView;

/**
 * Exposes a key view's layout size as the "trueWidth" and "trueHeight" properties that the edit
 * dialog animates.
 */
public class ViewWrapper {
    private final EditableKeyView view;

    public ViewWrapper(EditableKeyView view) {
        this.view = view;
    }

    /**
     * Keep the names trueWidth and trueHeight: property animation finds these getters and setters
     * by name.
     */
    public int getTrueWidth() {
        return view.getLayoutParams().width;
    }

    /**
     * Changing the params alone does not re-measure the view, so requestLayout makes each
     * animation step take effect.
     */
    public void setTrueWidth(int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.requestLayout();
    }

    public int getTrueHeight() {
        return view.getLayoutParams().height;
    }

    public void setTrueHeight(int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.requestLayout();
    }
}
