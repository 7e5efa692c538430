/*
 * Builds a modal, title-less dialog frame with a content area that subclasses fill and up to three
 * buttons, and routes button taps to listeners the caller supplies. The constructor creates the
 * window and asks the subclass to inflate its content. show() then has the subclass bind its data,
 * decides which buttons appear and displays the dialog. Button texts and listeners are stored by
 * setters and read only in show() and onClick, so they must be set before show(). Each handled
 * button tap dismisses the dialog after its listener runs.
 */
package com.ralmevex.common.dialog;

import com.ralmevex.common.R;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public abstract class VrBaseDialog implements View.OnClickListener , DialogInterface.OnDismissListener{

    protected Dialog dialog;

    private ViewGroup contentContainer;

    private View contentView;

    protected  View decorView;

    private CharSequence firstButtonText;

    private CharSequence secondButtonText;

    private CharSequence singleButtonText;

    private CharSequence middleButtonText;

    private DialogInterface.OnClickListener firstButtonListener;

    private DialogInterface.OnClickListener secondButtonListener;

    private DialogInterface.OnClickListener singleButtonListener;

    private DialogInterface.OnClickListener middleButtonListener;

    private TextView secondButton;

    private TextView firstButton;

    private TextView middleButton;

    private View middleDivider;

    private TextView singleButton;

    private Context context;

    private View buttonDivider;

    private DialogInterface.OnDismissListener dismissListener;

    public VrBaseDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Neither touching outside nor pressing back closes the dialog; it closes through a
        // handled button tap or dismiss().
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_base_layout);
        decorView = dialog.getWindow().getDecorView();
        contentContainer = (ViewGroup) decorView.findViewById(R.id.contentView);
        // inflateContent runs from this constructor, before any subclass field initializers, so
        // subclasses must not depend on their own fields inside it.
        contentView = inflateContent(contentContainer);

        firstButton = decorView.findViewById(R.id.first);
        // the single button reuses the second button's view
        secondButton = singleButton =decorView.findViewById(R.id.second);
        buttonDivider = decorView.findViewById(R.id.button_divider);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);

        middleButton = decorView.findViewById(R.id.middle);
        middleDivider = decorView.findViewById(R.id.middle_divider);
        middleButton.setOnClickListener(this);
    }

    protected abstract View inflateContent(ViewGroup viewGroup);

    public void dismiss() {
        // The guard makes dismiss do nothing when the dialog is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    protected abstract void bindContent(View contentView);

    public void setSingleButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.singleButtonText = text;
        singleButtonListener = listener;
    }

    public Context getContext() {
        return context;
    }

    public void setFirstButton(CharSequence text, DialogInterface.OnClickListener listener) {
        firstButtonListener = listener;
        firstButtonText = text;

    }

    public void setSecondButton(CharSequence text, DialogInterface.OnClickListener listener) {
        secondButtonListener = listener;
        secondButtonText = text;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        // Subclass data is bound on every show, so values set after construction reach the views.
        bindContent(contentView);
        // A non-empty single-button text takes priority; the first/second pair appears only when
        // both of their texts are non-empty and no single text is set.
        if (!TextUtils.isEmpty(singleButtonText)) {
            singleButton.setVisibility(View.VISIBLE);
            singleButton.setText(singleButtonText);
        } else if (!TextUtils.isEmpty(secondButtonText) && !TextUtils.isEmpty(firstButtonText)) {
            firstButton.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.VISIBLE);
            firstButton.setText(firstButtonText);
            secondButton.setText(secondButtonText);
        }

        if (!TextUtils.isEmpty(middleButtonText)) {
            middleButton.setVisibility(View.VISIBLE);
            middleDivider.setVisibility(View.VISIBLE);
            middleButton.setText(middleButtonText);
        }

        if (secondButton != null) {
            secondButton.requestFocus();
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Buttons are told apart by view id; the first button reports BUTTON_NEGATIVE.
        if (id == R.id.first) {
            if (firstButtonListener != null) {
                firstButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        } else if (id == R.id.second) {
            // The single and second buttons share one view, so a tap on it runs both listeners
            // when both are set, neutral first and then positive.
            if (singleButtonListener != null) {
                singleButtonListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
            }

            if (secondButtonListener != null) {
                secondButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        } else if (id == R.id.middle) {
            if (middleButtonListener != null) {
                middleButtonListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
            }
        } else {
            // Clicks from other views return without dismissing.
            return;
        }
        // The dialog closes after the listener returns, so listeners do not need to dismiss it
        // themselves.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
