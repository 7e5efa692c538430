/*
 * Builds and shows a two-button confirmation AlertDialog from settings stored on one process-wide
 * instance, which callers configure through chained setters before calling show. Every setter
 * writes to that single instance. As a result, a message, texts and listeners set for one dialog
 * stay in place for the next caller unless they are overwritten.
 */
package com.controller.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConfirmDialog {
    public static volatile ConfirmDialog instance;

    private Context context;
    private AlertDialog.Builder dialogBuilder;
    private String message;
    private String positiveText;
    private String negativeText;

    private ConfirmListener positiveListener;
    private ConfirmListener negativeListener;

    ConfirmDialog () {}
    /**
     * Double-checked locking on the volatile field creates the instance at most once, even when
     * threads race on the first call.
     */
    public static ConfirmDialog getInstance() {
        if(instance==null) {
            synchronized (ConfirmDialog.class) {
                if(instance==null) {
                    instance = new ConfirmDialog();
                }
            }
        }
        return instance;
    }

    public interface ConfirmListener {
        public void onClick(DialogInterface dialog,int Which);
    }

    public ConfirmDialog setContext(Context context) {
        this.context = context;
        return this;
    }

    public ConfirmDialog setPositiveText(String msg) {
        this.positiveText = msg;
        return this;
    }

    public ConfirmDialog setNegativeText(String msg) {
        this.negativeText = msg;
        return this;
    }

    public ConfirmDialog setMessage2 (String msg) {
        this.message = msg;
        return this;
    }

    public ConfirmDialog setPositiveListener(ConfirmListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public ConfirmDialog setNegativeListener(ConfirmListener listener) {
        this.negativeListener = listener;
        return this;
    }

    /**
     * Creates a new builder on each call. The button handlers read positiveListener and
     * negativeListener only when clicked, so reconfiguring the instance after show changes what an
     * open dialog's buttons call.
     */
    public void show() {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, which);
                }
            }
        });

        dialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, which);
                }

            }
        });

        // The context must be an Activity, since it is cast here. Nothing is shown while that
        // Activity is finishing, and then neither listener fires.
        if (!((Activity) context).isFinishing()) {
            dialogBuilder.show();
        }
    }
}
