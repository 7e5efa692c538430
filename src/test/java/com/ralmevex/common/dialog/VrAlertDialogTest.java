/*
 * Checks a two-button alert dialog. The message and both button labels must appear, and the middle
 * button must stay hidden when only the first and second are set. Clicking the second button must
 * pass BUTTON_POSITIVE to its listener and dismiss the dialog.
 */
package com.ralmevex.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralmevex.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VrAlertDialogTest {

    @Test
    public void showsMessageAndTwoButtonsAndSecondRunsItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both listeners write their which argument into this slot, so the final value shows which
        // constant the clicked button passed.
        final int[] clicked = {0};
        VrAlertDialog dialog = new VrAlertDialog(activity);
        dialog.setMessage("确定要退出游戏吗？");
        dialog.setFirstButton("取消", (d, which) -> clicked[0] = which);
        dialog.setSecondButton("确定", (d, which) -> clicked[0] = which);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = dialog.decorView;
        assertEquals("确定要退出游戏吗？", ((TextView) decor.findViewById(R.id.message)).getText().toString());
        TextView first = decor.findViewById(R.id.first);
        TextView second = decor.findViewById(R.id.second);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("取消", first.getText().toString());
        assertEquals("确定", second.getText().toString());
        // The middle button is expected to be GONE because no middle button was configured.
        assertEquals(View.GONE, decor.findViewById(R.id.middle).getVisibility());
        assertTrue(dialog.isShowing());

        second.performClick();
        // The second button must report BUTTON_POSITIVE, and the dialog must be closed once its
        // listener has run.
        assertEquals(android.content.DialogInterface.BUTTON_POSITIVE, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
