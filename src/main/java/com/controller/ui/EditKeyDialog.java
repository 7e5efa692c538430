/*
 * Shows a full-screen dialog for editing one key: a text field for its label, a seek bar for its
 * size, and delete, cancel and apply buttons. Each button calls the matching EditKeyListener
 * method and then dismisses the dialog. Apply passes the current text and the last seek bar value.
 * Callers create the dialog, set a listener and open it with showWithText to prefill the label.
 */
package com.controller.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import app.gamepad.controller.IdRes;
import app.gamepad.controller.LayoutRes;
import app.res.ThemeStyles;

public class EditKeyDialog extends Dialog {

    private View contentView;
    public EditKeyListener listener;
    public EditText input;
    public Button applyButton, cancelButton;
    /**
     * The size reported on apply. It stays 50 until the seek bar reports a change, whatever
     * position the bar starts at.
     */
    private int size = 50;

    public interface EditKeyListener {
        public void onApply(String text, int size);
        public void onDelete ();
        public void onCancel();
    }

    public EditKeyDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public static EditKeyDialog create (Context context) {
        return new EditKeyDialog(context, ThemeStyles.LPKeyboardStyle);
    }

    /**
     * All views are looked up once here. input, applyButton and cancelButton are public, so
     * callers can change them directly.
     */
    private void init(Context context) {
        /** delete_edit_key_layout */
        contentView = View.inflate(context, LayoutRes.delete_edit_key_layout, null);

        input = (EditText) contentView.findViewById(IdRes.et_desc);
        applyButton = (Button) contentView.findViewById(IdRes.btn_apply);
        cancelButton = (Button) contentView.findViewById(IdRes.btn_cancel);

        Button deleteBtn = (Button) contentView.findViewById(IdRes.btn_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener none of the three buttons dismisses the dialog, so it stays
                // open.
                if (listener != null) {
                    listener.onDelete();
                    EditKeyDialog.this.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                    EditKeyDialog.this.dismiss();
                }
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is read at click time, so edits made after showWithText are
                    // included.
                    listener.onApply(input.getText().toString(), size);
                    EditKeyDialog.this.dismiss();
                }
            }
        });

        SeekBar sizeId = (SeekBar) contentView.findViewById(IdRes.sk_size);
        sizeId.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for programmatic changes, not only drags, because fromUser is not
                // checked.
                size = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        setContentView(contentView);
    }

    public EditKeyDialog setListener(EditKeyListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the dialog first, then sets the text and moves the cursor after it. A null name skips
     * the cursor move.
     */
    public void showWithText(String name) {
        super.show();
        input.setText(name);

        if (name != null) {
            input.setSelection(name.length());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Forces the window to fill the screen in both directions.
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }
}
