/*
 * Collects a name and an identity number in a full-screen dialog that back and outside touches
 * cannot close, checks them locally, and passes the trimmed pair to NameCertListener. The submit
 * handler tests the name, then the number, then its length, shows a toast for the first failure,
 * and calls the listener only when all three pass. After submitting, the caller drives the display
 * through showStatus, which reveals a loading area styled as in-progress or error. No code here
 * closes the dialog or hides that area.
 */
package com.ralmevex.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.res.LayoutIds;
import app.res.ThemeStyles;
import app.res.ViewIds;

import pl.droidsonroids.gif.GifImageView;

public class NameCertDialog extends Dialog {
    private View contentView;
    private LinearLayout loadingLayout;
    private GifImageView loadingGif;
    private TextView loadingTips;

    public TextView submitView;
    public EditText nameInput;
    public EditText numberInput;

    public NameCertDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public static NameCertDialog create(Context context) {
        return new NameCertDialog(context, ThemeStyles.LPKeyboardStyle);
    }

    private void init(Context context) {
        contentView = View.inflate(context, LayoutIds.name_cert_layout, null);
        submitView = contentView.findViewById(ViewIds.submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler is attached before nameInput and numberInput are looked up. That
                // works because it only reads them on a click, after init has finished. Checks run
                // in order on trimmed text: a blank name always gets the name toast, while name
                // "A" with a 17-character number gets the format toast.
                if (!TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    if (!TextUtils.isEmpty(numberInput.getText().toString().trim())) {
                        // The only format rule is a trimmed length of exactly 18 characters; the
                        // characters themselves are not inspected.
                        if (numberInput.getText().toString().trim().length() == 18) {
                            // With no listener set, a valid submission does nothing.
                            if (listener != null) {
                                listener.onSubmit(nameInput.getText().toString().trim(), numberInput.getText().toString().trim());
                            }
                        } else {
                            Toast.makeText(context, "身份证号码格式错误", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "身份证号不可为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "姓名不可为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        nameInput = contentView.findViewById(ViewIds.name);
        numberInput = contentView.findViewById(ViewIds.number);
        loadingLayout = contentView.findViewById(ViewIds.loading_lin);
        loadingGif = contentView.findViewById(ViewIds.loading_gif);
        loadingTips = contentView.findViewById(ViewIds.loading_tips);


        setContentView(contentView);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 4)// back key
                {
                    return true;
                } else {
                    return false;
                }
            }

        });
        setCanceledOnTouchOutside(false);
    }

    public interface NameCertListener {
        void onSubmit(String nameText, String numberText);
    }

    /**
     * Selects how showStatus styles the loading area.
     */
    public enum VerifyStatus {
        Verify,
        Error
    }

    public NameCertListener listener;

    public NameCertDialog setListener(NameCertListener listener) {
        this.listener = listener;
        return this;
    }

    public void showStatus(VerifyStatus status, String tip) {
        // Every call makes the area visible, and nothing here hides it again, so later calls only
        // change the gif, the colour and the tip.
        loadingLayout.setVisibility(View.VISIBLE);
        // Verify shows the gif with blue text, and Error hides it with red text. A null status
        // leaves the gif and colour as they were but still sets the tip.
        if (status == VerifyStatus.Verify) {
            loadingGif.setVisibility(View.VISIBLE);
            loadingTips.setTextColor(Color.parseColor("#0000ff"));
        } else if (status == VerifyStatus.Error) {
            loadingGif.setVisibility(View.GONE);
            loadingTips.setTextColor(Color.parseColor("#ff0000"));
        }
        loadingTips.setText(tip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(lp);
    }
}
