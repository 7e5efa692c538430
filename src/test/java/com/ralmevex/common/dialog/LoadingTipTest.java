/*
 * Checks two loading indicators. The first is a dialog wrapper that shows a tip string until it is
 * dismissed. The second is a standalone view whose tip text is set directly and whose image
 * carries an animation.
 */
package com.ralmevex.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.ralmevex.common.R;
import com.ralmevex.common.view.LiteLoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingTipTest {

    @Test
    public void loadingDialogShowsItsTipUntilDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VLoadingDialog loading = new VLoadingDialog(activity);
        loading.show("正在加载…");
        shadowOf(Looper.getMainLooper()).idle();

        // The shown dialog is fetched as the latest one Robolectric recorded. This only works if
        // show creates no other dialog after it.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("正在加载…", ((TextView) shown.findViewById(R.id.tipTextView)).getText().toString());
        // Dismissing through the wrapper must close that same dialog instance.
        loading.dismiss();
        assertFalse(shown.isShowing());
    }

    @Test
    public void liteLoadingViewShowsItsTip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiteLoadingView view = new LiteLoadingView(activity);
        view.setBodyText("排队中");
        assertEquals("排队中", ((TextView) view.findViewById(R.id.tipTextView)).getText().toString());
        // A non-null animation shows one was attached to the image by the time the tip text was
        // set.
        assertNotNull(view.findViewById(R.id.img).getAnimation());
    }
}
