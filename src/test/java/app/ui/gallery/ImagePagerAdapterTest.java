/*
 * Checks that ImagePagerAdapter builds the page for a position from the banner at that position
 * modulo the banner count and adds the page to the container. The image loads asynchronously, so
 * the test pumps the main looper until a drawable appears.
 */
package app.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lp.miniside.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePagerAdapterTest {

    @Test
    public void pageShowsTheBannerAtItsPositionModuloTheCount() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout pager = new FrameLayout(activity);
        activity.setContentView(pager);
        int[] banners = {R.mipmap.banner_1, R.mipmap.banner_2, R.mipmap.banner_3};
        ImagePagerAdapter adapter = new ImagePagerAdapter(banners, activity);

        // Position 4 with 3 banners gives 4 % 3 = 1, the second entry, banner_2.
        View page = (View) adapter.instantiateItem(pager, 4);
        ImageView image = page.findViewById(R.id.img_item);
        Drawable drawable = null;
        // Up to 200 rounds of 20 ms of looper time plus 10 ms of real sleep, about 6 s at most,
        // for the load to finish.
        for (int i = 0; i < 200 && drawable == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            drawable = image.getDrawable();
        }
        assertNotNull(drawable);
        Bitmap shown = ((GlideBitmapDrawable) drawable.getCurrent()).getBitmap();
        Bitmap banner2 = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.banner_2);
        assertEquals(banner2.getPixel(0, 0), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(page, pager.getChildAt(0));
    }
}
