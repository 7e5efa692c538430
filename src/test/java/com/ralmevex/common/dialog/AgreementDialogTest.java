/*
 * Drives an agreement dialog inside a Robolectric activity. The test checks that the refuse and
 * allow buttons reach the listener in click order. It also checks that each clickable title in the
 * intro text opens a content pane showing that same title, and that the back button hides the pane
 * again. The dialog must be shown and the main looper idled before any view lookup, so that
 * inflation and posted work have run.
 */
package com.ralmevex.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ralmevex.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementDialogTest {

    @Test
    public void buttonsReportRefuseAndAllowAndEachTitleOpensItsPolicy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback appends a token, so the final string records both which callbacks fired
        // and the order they fired in.
        StringBuilder calls = new StringBuilder();
        AgreementDialog dialog = new AgreementDialog(activity).setListener(new AgreementDialog.ActionListener() {
            @Override
            public void onRefuse() {
                calls.append("refuse ");
            }

            @Override
            public void onAllow() {
                calls.append("allow");
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        // The final assertion still expects the dialog to be showing after both clicks and the
        // span loop.
        dialog.findViewById(R.id.refuse).performClick();
        dialog.findViewById(R.id.allow).performClick();
        assertEquals("refuse allow", calls.toString());

        TextView intro = dialog.findViewById(R.id.text_span);
        Spanned text = (Spanned) intro.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly three clickable spans are expected. Each title is read back from its span's own
        // start and end offsets, so the check does not hard-code the wording.
        assertEquals(3, spans.length);
        View pane = dialog.findViewById(R.id.linear_content);
        TextView content = dialog.findViewById(R.id.text_content);
        for (ClickableSpan span : spans) {
            String title = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            // Passing the intro view stands in for a tap on the span. The back click after each
            // span resets the pane to GONE, so the next span starts from the hidden state.
            span.onClick(intro);
            assertEquals(View.VISIBLE, pane.getVisibility());
            assertEquals(title, content.getText().toString());
            dialog.findViewById(R.id.back).performClick();
            assertEquals(View.GONE, pane.getVisibility());
        }
        assertTrue(dialog.isShowing());
    }
}
