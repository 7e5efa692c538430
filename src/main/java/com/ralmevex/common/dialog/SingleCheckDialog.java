/*
 * Shows a message and up to four radio choices inside the base dialog frame, and reports which one
 * the user picked. The caller sets the message, items and initially checked item before show(),
 * because the base show() calls bindContent to copy them into the views. A check-change listener
 * maps the checked radio's id back to its index in items and stores that entry for
 * getSelectedItem.
 */
package com.ralmevex.common.dialog;

import com.ralmevex.common.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Objects;

public class SingleCheckDialog extends VrBaseDialog {
    private CharSequence message;

    private CharSequence checkedItem;

    private CharSequence selectedItem;

    private CharSequence[] items;

    public SingleCheckDialog(Context context) {
        super(context);
    }

    @Override
    protected View inflateContent(ViewGroup viewGroup) {
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_singlecheck_content, viewGroup, true);
    }

    @Override
    protected void bindContent(View contentView) {
        ((TextView) contentView.findViewById(R.id.message)).setText(message);
        // The layout supplies four radios, so items may hold at most four entries; items[i] is
        // shown on radio i.
        RadioButton[] radios = new RadioButton[4];
        radios[0] = contentView.findViewById(R.id.first_radio);
        radios[1] = contentView.findViewById(R.id.second_radio);
        radios[2] = contentView.findViewById(R.id.third_radio);
        radios[3] = contentView.findViewById(R.id.forth_radio);
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                // Only radios that receive an item are made visible here; with null or empty
                // items, no radio is touched.
                radios[i].setVisibility(View.VISIBLE);
                radios[i].setText(items[i]);
                // A radio is checked when its item equals checkedItem, e.g. items {"A","B"} with
                // checkedItem "B" checks the second radio.
                if (Objects.equals(items[i], checkedItem)) {
                    radios[i].setChecked(true);
                }
            }
        }
        RadioGroup radioGroup = contentView.findViewById(R.id.single_check_group);
        radioGroup.setOnCheckedChangeListener(checkChangeListener);
    }

    private RadioGroup.OnCheckedChangeListener checkChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Ids are listed in the same order as the radios in bindContent, so a match at
            // position i picks items[i].
            int[] ids = new int[] {R.id.first_radio, R.id.second_radio,R.id.third_radio,R.id.forth_radio};
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == checkedId) {
                    selectedItem = items[i];
                }
            }
        }
    };

    public void setItems(CharSequence[] items) {
        this.items = items;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setCheckedItem(CharSequence checkedItem) {
        this.checkedItem = checkedItem;
        // selectedItem starts as the checked item, so getSelectedItem returns it even if the user
        // never changes the choice.
        this.selectedItem = checkedItem;
    }

    public CharSequence getSelectedItem() {
        return selectedItem;
    }
}
