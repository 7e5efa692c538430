/*
 * Supplies a ViewPager with pages that each show one of a fixed list of drawable resources, loaded
 * center-cropped with Glide. A count of Integer.MAX_VALUE lets the pager scroll practically
 * without end. instantiateItem() cycles through the images by position modulo the array length.
 * destroyItem() and isViewFromObject() rely on each page object being the inflated view itself.
 */
package app.ui.gallery;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lp.miniside.R;

public class ImagePagerAdapter extends PagerAdapter {
    public int[] imageIds;

    public Activity activity;

    public ImagePagerAdapter(int[] imageIds, Activity activity) {
        this.imageIds = imageIds;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewpager_img, (ViewGroup) null);

        ImageView imageView = (ImageView) inflate.findViewById(R.id.img_item);

        // With 3 images, position 7 shows index 1; an empty array makes the modulo throw
        // ArithmeticException.
        com.bumptech.glide.DrawableTypeRequest<Integer> request = Glide.with(this.activity).load(Integer.valueOf(this.imageIds[position % this.imageIds.length]));

        request.centerCrop();
        request.into(imageView);

        // The view is inflated without a parent and attached here, and the same view is returned
        // as the page key.
        viewGroup.addView(inflate);
        return inflate;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
