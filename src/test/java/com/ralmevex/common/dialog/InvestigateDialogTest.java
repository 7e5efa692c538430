/*
 * Checks a survey dialog built by its static factory. Its content text must name the game. A
 * submit with no option chosen must only show a prompt toast and report nothing. After the third
 * option is picked, submit must report 3, followed by the exit callback.
 */
package com.ralmevex.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import app.res.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvestigateDialogTest {

    @Test
    public void submitNeedsAChoiceThenReportsItAndExitReportsExit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder calls = new StringBuilder();
        InvestigateDialog dialog = InvestigateDialog.create(activity).setListener(new InvestigateDialog.InvestigateListener() {
            @Override
            public void onSubmit(int option) {
                calls.append("submit ").append(option).append(' ');
            }

            @Override
            public void onExit() {
                calls.append("exit");
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The title is matched as a substring, so the surrounding wording of the content text can
        // change without breaking the test.
        assertTrue(((TextView) dialog.findViewById(ViewIds.inves_content)).getText().toString().contains("《末日求生》"));

        // With no radio option checked, submit must show the prompt toast, leave the call log
        // empty and keep the dialog open.
        dialog.submitView.performClick();
        assertEquals("请选择一个选项进行提交", ShadowToast.getTextOfLatestToast());
        assertEquals("", calls.toString());
        assertTrue(dialog.isShowing());

        // Clicking the third option checks it, and the listener is expected to receive 3, so
        // option numbers here count from one. Submit and exit are then logged in that order.
        dialog.findViewById(ViewIds.rg_third).performClick();
        dialog.submitView.performClick();
        dialog.exitView.performClick();
        assertEquals("submit 3 exit", calls.toString());
    }
}
