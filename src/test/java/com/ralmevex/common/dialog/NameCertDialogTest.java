/*
 * Checks the input validation of a name and ID dialog. An empty name is rejected first, and a
 * number of the wrong length is rejected with a format toast. Only input that passes both checks
 * reaches the listener, with both fields trimmed and joined by a slash.
 */
package com.ralmevex.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NameCertDialogTest {

    @Test
    public void submitTellsWhatIsMissingAndHandsOnTrimmedValidInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record its result; null here means the listener
        // never ran.
        String[] got = {null};
        NameCertDialog dialog = NameCertDialog.create(activity).setListener((name, number) -> got[0] = name + "/" + number);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        dialog.submitView.performClick();
        assertEquals("姓名不可为空", ShadowToast.getTextOfLatestToast());
        dialog.nameInput.setText(" 张三 ");
        // The name now passes, but this fourteen-digit number must fail the format check, and the
        // listener must still not run.
        dialog.numberInput.setText("11010119900307");
        dialog.submitView.performClick();
        assertEquals("身份证号码格式错误", ShadowToast.getTextOfLatestToast());
        assertNull(got[0]);

        // This number has eighteen characters and a trailing space, which is expected to be
        // trimmed off before it reaches the listener.
        dialog.numberInput.setText("110101199003074514 ");
        dialog.submitView.performClick();
        assertEquals("张三/110101199003074514", got[0]);
    }
}
