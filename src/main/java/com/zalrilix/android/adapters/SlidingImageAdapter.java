/*
 * Gives a ViewPager one ImageView page for each banner, center-cropped and filled through
 * ImageUtils when the pager creates the page. instantiateItem adds the view to the container and
 * returns that same view as the page key. destroyItem removes it again, and isViewFromObject
 * matches a view to its key by identity. getCount reads the size of the list on each call.
 */
package com.zalrilix.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zalrilix.android.global.ImageUtils;
import com.zalrilix.android.models.BannersModel;

import java.util.List;

/**
 * The home screen's banner carousel: one page per banner image.
 */
public class SlidingImageAdapter extends PagerAdapter {

    private final Context context;
    private final List<BannersModel> bannersList;

    public SlidingImageAdapter(Context context, List<BannersModel> bannersList) {
        this.context = context;
        this.bannersList = bannersList;
    }

    @Override
    public int getCount() {
        return bannersList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // position indexes bannersList directly, so it must be below getCount().
        ImageUtils.loadImage(bannersList.get(position).getImage(), imageView);
        container.addView(imageView);
        // isViewFromObject can compare view == object, and destroyItem can cast the key back to a
        // View, because the key returned here is the view itself.
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
