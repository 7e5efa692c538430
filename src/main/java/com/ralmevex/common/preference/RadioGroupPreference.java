/*
 * Shows a preference row whose click opens a SingleCheckDialog of labels, and stores the value
 * that matches the chosen label. Two parallel arrays are linked by index: entries holds the stored
 * values and entryValues the labels. toEntry and toValue translate between them through indexOf,
 * so the two arrays must match in length and both must be set before values can translate. On
 * confirm, the selected label is converted, and only a changed value goes through setValue and
 * then the change listener.
 */
package com.ralmevex.common.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.ralmevex.common.dialog.SingleCheckDialog;

import app.res.StringIds;

public class RadioGroupPreference extends VrBasePreference {

    /**
     * Null until setValue runs, so the first confirmed selection always counts as a change.
     */
    private CharSequence value;

    private SingleCheckDialog dialog;

    private CharSequence[] entryValues;
    private CharSequence[] entries;

    public RadioGroupPreference(Context context) {
        super(context);
        initDialog();
    }

    public RadioGroupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDialog();
    }

    public RadioGroupPreference(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDialog();
    }

    public RadioGroupPreference(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDialog();
    }

    /**
     * Linear search that returns the first match, so a duplicate resolves to the earliest index. A
     * null or empty array gives -1, but a null value with a non-empty array throws from
     * value.equals.
     */
    private int indexOf(CharSequence[] src, CharSequence value) {
        if (src != null && src.length > 0) {
            int len = src.length;
            int i;
            for (i = 0; i < len; i++) {
                if (value.equals(src[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void initDialog() {
        Resources res = getContext().getResources();

        // This local shadows the field; the OK handler reads the field, which is assigned at the
        // end of this method, before any button can be pressed.
        SingleCheckDialog dialog = new SingleCheckDialog(getContext());
        dialog.setFirstButton(res.getText(StringIds.dialog_button_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.setSecondButton(res.getText(StringIds.dialog_button_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CharSequence entry = RadioGroupPreference.this.dialog.getSelectedItem();
                        CharSequence v = RadioGroupPreference.this.toValue(entry);
                        // Skips labels that have no mapping and a re-pick of the current value, so
                        // choosing the label already shown fires no callback.
                        if (v != null && !v.equals(value)) {
                            RadioGroupPreference.this.setValue(v);
                            // The result of callChangeListener is ignored, so the value is already
                            // stored even if a listener rejects it.
                            callChangeListener(v);
                        }
                    }
                });

        // The title is read once, here, so a later title change does not reach the dialog.
        dialog.setMessage(getTitle());
        this.dialog = dialog;
    }

    private CharSequence toEntry(CharSequence value) {
        int idx = indexOf(entries, value);
        if (idx != -1) {
            return entryValues[idx];
        }
        return null;
    }

    private CharSequence toValue(CharSequence entry) {
        int idx = indexOf(entryValues, entry);
        if (idx != -1) {
            return entries[idx];
        }
        return null;
    }

    /**
     * The stored values, matched by index to the labels that setEntryValues gives.
     */
    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    /**
     * The labels, which the dialog offers as its choices.
     */
    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
        dialog.setItems(entryValues);
    }

    public void setValue(CharSequence value) {
        this.value = value;
        CharSequence entry = toEntry(value);

        // An unknown value is still stored, but it leaves the row text and the dialog's check
        // unchanged.
        if (entry != null) {
            setValueText(entry);
            dialog.setCheckedItem(entry);
        }
    }

    @Override
    protected void onClick() {
        // Prevents a second show when the row is tapped while the dialog is open.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
