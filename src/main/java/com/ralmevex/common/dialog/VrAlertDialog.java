/*
 * Shows a single message inside the base dialog frame. inflateContent adds the alert layout to the
 * base container during construction, and bindContent, run from show(), copies the text from
 * setMessage into the view.
 */
package com.ralmevex.common.dialog;

import com.ralmevex.common.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class VrAlertDialog extends VrBaseDialog {

    private CharSequence message;

    private TextView messageView;

    public VrAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected View inflateContent(ViewGroup viewGroup) {
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_alert_content, viewGroup, true);
    }

    @Override
    protected void bindContent(View contentView) {
        messageView = contentView.findViewById(R.id.message);
        messageView.setText(message);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }
}
