/*
 * Supplies the pages of a zoomable image viewer. Each page is a new PhotoView that Glide fills
 * from one list entry; it is added to the container on creation and removed on destroy, and taps
 * on it go to the activity.
 */
package com.beldezo.photovault;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PhotoZoomPagerAdapter extends PagerAdapter {

    private ArrayList<String> imageList;
    private PhotoZoomActivity activity;

    public PhotoZoomPagerAdapter(ArrayList<String> imageList, PhotoZoomActivity activity) {
        this.activity = activity;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        if (imageList != null) {
            return imageList.size();
        }
        return 0;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        PhotoView photo = new PhotoView(container.getContext());

        Glide.with(activity).load(imageList.get(position)).error(R.drawable.ic_broken_image_black_50transp_48dp).into(photo);
        // Caps pinch zoom at four times the fitted size.
        photo.setMaximumScale(4f);
        photo.setOnViewTapListener(activity);
        // PhotoZoomActivity finds the current page by this tag to rotate it.
        photo.setTag("pager" + position);

        container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photo;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page matches its key only
        // by identity.
        return view == object;
    }
}
