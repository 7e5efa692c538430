/*
 * Shows a KeyboardLayout in a full-width dialog anchored to the bottom of the screen, with no
 * dimming. It relays the user's cancel or apply choice to an external KeyboardListener. The
 * constructor sizes the layout to the screen width, gives it the entry, attaches a binder, builds
 * the keys with refresh, then wires the two buttons. Apply passes the layout's save map on.
 * setListener must be called before the buttons or the listener methods are used.
 */
package com.controller.newkeyboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.controller.input.virtualController.entity.NewKeyboardEntry;

import app.gamepad.controller.IdRes;
import app.gamepad.controller.LayoutRes;
import app.res.ThemeStyles;

import java.util.HashMap;
import java.util.Map;

public class KeyboardDialog extends Dialog implements KeyboardLayout.KeyboardListener {
    /**
     * Stays null until setListener is called.
     */
    private KeyboardLayout.KeyboardListener listener;

    private KeyboardLayout keyboard;
    private KeyboardBinder binder;
    private RelativeLayout keyboardRoot;
    private Button cancelButton, applyButton;

    public KeyboardDialog(Context context, NewKeyboardEntry newKeyboardEntry) {
        super(context, ThemeStyles.LPKeyboardStyle);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The display width in pixels decides whether KeyboardLayout scales its rows.
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        View root = View.inflate(context, LayoutRes.lp_keyboard_layout, null);
        keyboardRoot = root.findViewById(IdRes.keyboard_root_view);
        keyboard = new KeyboardLayout(context, null);
        // Both setters must run before refresh: rebuildKeys reads the scale and the entry when it
        // creates the key views.
        keyboard.setScreenSize(widthPixels);
        keyboard.setNewKeyEnty(newKeyboardEntry);
        // binder is always null inside the constructor, so each dialog attaches exactly one
        // binder.
        if (binder == null) {
            binder = KeyboardBinder.create(keyboard);
        }

        keyboard.refresh();
        // Clearing keyboardRoot removes any views inflated into it from the layout resource.
        keyboardRoot.removeAllViews();
        keyboardRoot.addView(keyboard);
        cancelButton = root.findViewById(IdRes.btn_cancel_keyboard);
        applyButton = root.findViewById(IdRes.btn_aply_keyboard);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener is set, cancel leaves the dialog open.
                if (listener != null) {
                    listener.onCancel();
                    dismiss();
                }
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && keyboard != null) {
                    // The map is built after dismiss from the selection that the layout still
                    // holds.
                    dismiss();
                    listener.onSave(keyboard.getSaveDataMap());
                }
            }
        });
        setContentView(root);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setDimAmount(0f); // 背景不变暗
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.gravity = Gravity.BOTTOM;
            // The dialog window is given the full display width.
            lp.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void onCancel() {
        dismiss();
        listener.onCancel();
    }

    @Override
    public void onSave(HashMap<Integer, Map<Integer, Integer>> datas) {
        dismiss();
        listener.onSave(datas);
    }

    public void setListener(KeyboardLayout.KeyboardListener listener) {
        this.listener = listener;
    }
}
