package com.controller.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.util.PacketEncoder;
import app.gamepad.controller.IdRes;
import app.gamepad.controller.LayoutRes;
import app.res.ThemeStyles;
import app.control.ControlSender;

public class InputDialog extends Dialog {
    private Context context;
    final EditText inputField;
    /**
     * Length seen by the previous afterTextChanged call; it becomes 1 after the marker is set, to
     * count the marker.
     */
    int lastLength = 0;
    private ControlSender sender;

    public InputDialog(Context context) {
        super(context, ThemeStyles.LPKeyboardStyle);
        this.context = context;
        this.sender = new ControlSender();

        Window window = getWindow();
        View view = LayoutInflater.from(this.context).inflate(LayoutRes.ralmevex_input, null);

        inputField = (EditText) view.findViewById(IdRes.et_input);
        inputField.setFocusable(true);
        // A leading marker character keeps the field non-empty, so a backspace on empty input can be detected
        inputField.setText("\uFEFF");
        lastLength++;

        InputFilter[] inputFilters = new InputFilter[1];
        // The 128-character limit counts the marker, which leaves 127 characters for the user.
        inputFilters[0] = new InputFilter.LengthFilter(128);
        inputField.setFilters(inputFilters);
        inputField.setFocusableInTouchMode(true);
        inputField.setSingleLine();

        inputField.requestFocus();


        Button submitButton = (Button) view.findViewById(IdRes.btn_input_ensure);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int length = str.length();
                // Only a shrink to zero sends a backspace, meaning the marker itself was deleted.
                // Ordinary deletions send nothing, since text is only sent on submit.
                if (length < lastLength) {
                    if (length == 0) {
                        sendBackspace();
                    }
                }
                // Must be updated before the setText below, because setText re-enters this method
                // and compares against it. After the marker is deleted, the nested call sees
                // length 1 against 0, so no second backspace is sent.
                lastLength = length;

                if (!str.startsWith("\uFEFF")) {
                    int cursor = Math.max(inputField.getSelectionEnd(), 0);
                    str = "\uFEFF" + str.replace("\uFEFF", "");
                    inputField.setText(str);
                    inputField.setSelection(Math.min(cursor + 1, inputField.getText().length()));
                }

                if (str.equals("\uFEFF")) {
                    moveCursorToEnd(inputField);
                }
            }
        });


        window.setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The width is the full display width in pixels, and the height is a fixed 200 pixels.
        params.width = window.getWindowManager().getDefaultDisplay().getWidth();
        params.height = 200;

        setContentView(view, params);
    }

    private void moveCursorToEnd(EditText v) {
        v.setSelection(v.getText().length());
    }

    private void sendBackspace() {
        if (sender != null) {
            // Sends key code 8 twice, 50 ms apart, with a second argument of 3 and then 4. The
            // sleep runs on whichever thread made the text change.
            sender.sendKeyEvent((short) 8, (byte) 3, (byte) 0);

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            sender.sendKeyEvent((short) 8, (byte) 4, (byte) 0);
        }
    }

    public void submit() {
        // The marker is stripped before sending. An empty result sends nothing, but the dialog is
        // dismissed either way.
        String content = inputField.getText().toString().replace("\uFEFF","");
        if (TextUtils.isEmpty(content)) {
        } else {
            byte[] msg = PacketEncoder.encodePacket(content.getBytes());
            if (sender != null) {
                this.sender.sendBytes(msg);
            }
        }

        dismiss();
    }
}
