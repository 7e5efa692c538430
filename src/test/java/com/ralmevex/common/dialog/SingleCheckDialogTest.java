/*
 * Checks a single-choice dialog. Three items fill the first three radio buttons and the fourth is
 * hidden, with the preset item starting checked. Clicking the second radio and then the second
 * button hands the chosen item to that button's listener and closes the dialog.
 */
package com.ralmevex.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.ralmevex.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleCheckDialogTest {

    @Test
    public void offersTheItemsWithThePresetCheckedAndReportsTheChosenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Holds what getSelectedItem returns inside the second button's listener, which captures
        // the selection at click time.
        CharSequence[] chosen = {null};
        SingleCheckDialog dialog = new SingleCheckDialog(activity);
        dialog.setMessage("画质");
        dialog.setItems(new CharSequence[] {"流畅", "高清", "超清"});
        dialog.setCheckedItem("流畅");
        dialog.setFirstButton("取消", null);
        dialog.setSecondButton("确定", (d, which) -> chosen[0] = dialog.getSelectedItem());
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        // Views are looked up through the dialog's decorView field, not through the dialog itself.
        View decor = dialog.decorView;
        RadioButton first = decor.findViewById(R.id.first_radio);
        RadioButton second = decor.findViewById(R.id.second_radio);
        assertTrue(first.isChecked());
        assertEquals("高清", second.getText().toString());
        // With three items the third radio is visible and the fourth is gone, so radios beyond the
        // item count are hidden.
        assertEquals(View.VISIBLE, decor.findViewById(R.id.third_radio).getVisibility());
        assertEquals(View.GONE, decor.findViewById(R.id.forth_radio).getVisibility());

        second.performClick();
        // R.id.second is the second button, not a radio. Clicking it must run its listener and
        // then dismiss the dialog.
        decor.findViewById(R.id.second).performClick();
        assertEquals("高清", chosen[0]);
        assertFalse(dialog.isShowing());
    }
}
