/*
 * Backs a ViewPager with one ImageView per picture in the list it is given, which it keeps without
 * copying. Each page is built when the pager asks for it, filled asynchronously by Picasso from
 * the picture's url, and removed from the container when the pager drops it; the view itself is
 * the key object the pager matches pages against.
 */
package com.priralin.dailyconfesson.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.priralin.dailyconfesson.model.BlessingPicture;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** One page a picture, loaded from its url. */
public class ImagePagerAdapter extends PagerAdapter {
    private final Activity mActivity;
    private final ArrayList<BlessingPicture> mBlessingPics;

    public ImagePagerAdapter(Activity activity, ArrayList<BlessingPicture> blessingPics) {
        mActivity = activity;
        mBlessingPics = blessingPics;
    }

    @Override
    public int getCount() {
        return mBlessingPics.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Picasso fills the view later, so the page shows empty until the image arrives.
        Picasso.get().load(mBlessingPics.get(position).getUrl()).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
