/*
 * Provides an edit toolbar that inflates four buttons into itself and turns their clicks into
 * calls on one EditHandleListener: recover, apply, cancel and add. Clicks made before a listener
 * is set are ignored.
 */
package com.controller.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.gamepad.controller.IdRes;
import app.gamepad.controller.LayoutRes;

public class EditHandleLayout extends LinearLayout {
    private Context context;
    private EditHandleListener actionListener;

    private Button addButton;

    public interface EditHandleListener {
        public void onRecover();
        public void onAdd(Button view);
        public void onApply();
        public void onCancel();
    }

    public EditHandleLayout(Context context) {
        this(context, null);
    }

    /**
     * Both constructors inflate and wire the buttons at once, so they work as soon as the view
     * exists, including when it is inflated from XML.
     */
    public EditHandleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initListeners();
    }

    private void initListeners() {
        // Passing this as the root attaches the inflated layout to this LinearLayout, so the
        // buttons become its children and are found inside it.
        View parent = LayoutInflater.from(context).inflate(LayoutRes.lp_edithandle, this);
        Button recover = (Button) parent.findViewById(IdRes.img_recover);
        recover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onRecover();
                }
            }
        });

        Button applyBtn = (Button) parent.findViewById(IdRes.img_aply);
        applyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onApply();
                }
            }
        });

        Button cancelBtn = (Button) parent.findViewById(IdRes.img_cancel);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCancel();
                }
            }
        });

        // Kept as a field so the add click handler can pass the button itself to the listener.
        addButton = (Button) parent.findViewById(IdRes.img_add);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAdd(addButton);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null makes all four buttons do nothing.
     */
    public void setOnActionClickListener(EditHandleListener listener) {
        actionListener = listener;
    }

}
