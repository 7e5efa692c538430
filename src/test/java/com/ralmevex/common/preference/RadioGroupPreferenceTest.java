/*
 * Checks a preference that offers its choices in a single-check dialog. The test builds the
 * preference row, opens the dialog through onClick, picks the second radio and confirms. It then
 * expects the change listener to receive the stored value and the same row view to show the new
 * label.
 */
package com.ralmevex.common.preference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralmevex.common.R;

import app.res.LayoutIds;
import app.res.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RadioGroupPreferenceTest {

    @Test
    public void choosingALabelStoresItsValueReportsItAndShowsTheLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RadioGroupPreference preference = new RadioGroupPreference(activity);
        preference.setLayoutResource(LayoutIds.prefs_singlecheck_layout);
        preference.setTitle("画质");
        // The arrays are used crosswise to their names. Entries hold the stored values and entry
        // values hold the shown labels. So value "1" must display as the first label, and choosing
        // the second label must report "2".
        preference.setEntries(new CharSequence[] {"1", "2"});
        preference.setEntryValues(new CharSequence[] {"流畅", "高清"});
        preference.setValue("1");
        Object[] changed = {null};
        // Returning true lets the preference accept the new value, which the final label assertion
        // relies on.
        preference.setOnPreferenceChangeListener((p, newValue) -> {
            changed[0] = newValue;
            return true;
        });
        // A null convertView makes getView build a fresh row from the layout set above. The value
        // view kept here is checked again after the dialog closes, so the preference must update
        // this same row.
        View row = preference.getView(null, new FrameLayout(activity));
        TextView value = row.findViewById(ViewIds.value);
        assertEquals("画质", ((TextView) row.findViewById(ViewIds.title)).getText().toString());
        assertEquals("流畅", value.getText().toString());

        // Idling the main looper lets the dialog finish showing before it is taken as
        // Robolectric's latest dialog.
        preference.onClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioButton second = dialog.findViewById(R.id.second_radio);
        assertEquals("高清", second.getText().toString());
        // R.id.second is the dialog's confirm button, which must carry the confirm label even
        // though this test never sets one.
        TextView ok = dialog.findViewById(R.id.second);
        assertEquals("确定", ok.getText().toString());
        second.performClick();
        ok.performClick();

        assertEquals("2", changed[0]);
        assertEquals("高清", value.getText().toString());
    }
}
