/*
 * Feeds the bucket grid. Each cell shows up to three thumbnails from one bucket plus its name and
 * image count, and a tap opens GalleryDetailActivity with that bucket's entries. Positions map to
 * buckets through the key order of the LinkedHashMap, which is insertion order. getView writes the
 * position into the cell's content description, and the shared click listener reads it back, so a
 * recycled cell always opens the row it currently shows.
 */
package com.beldezo.photovault;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldezo.util.ImageDecoder;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Gallery Adapter to display the bucket data
 *
 */
public class GalleryAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private LinkedHashMap<String, ArrayList<String>> galleryInfo = null;
    private Context context;
    /**
     * A single listener serves every cell. For example, a content description of "3" selects the
     * fourth key.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int pos = Integer.parseInt(v.getContentDescription().toString());
            String bukcetName = (String)galleryInfo.keySet().toArray()[pos];
            Intent galleryIntent = new Intent(context, GalleryDetailActivity.class);
            // The paths still carry their DATE_TAKEN suffix. GalleryDetailActivity reads them back
            // with getStringArrayListExtra.
            galleryIntent.putExtra("bucketInfo", galleryInfo.get(bukcetName));
            galleryIntent.putExtra("bucketName", bukcetName);
            // Starting an activity from a Context that is not an Activity requires NEW_TASK.
            galleryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(galleryIntent);
        }
    };

    public GalleryAdapter(LayoutInflater inflater, Context ctx, LinkedHashMap<String, ArrayList<String>> galleryData) {
        mInflater = inflater;
        galleryInfo = galleryData;
        this.context = ctx;
    }

    /**
     * Swaps in the given map and redraws. GalleryActivity passes the same map it gave the
     * constructor.
     */
    public void refereshAdapter(LinkedHashMap<String, ArrayList<String>> galleryData) {
        galleryInfo = galleryData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return galleryInfo == null ? 0 : galleryInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // keySet().toArray() copies every key on each call, so finding a position takes time
        // proportional to the number of buckets.
        return galleryInfo.get(galleryInfo.keySet().toArray()[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String bukcetName = (String)galleryInfo.keySet().toArray()[position];

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gallery_row, null);
            holder.bucketIconLeft = (ImageView) convertView.findViewById(R.id.left_image);
            holder.bucketIconRight = (ImageView) convertView.findViewById(R.id.right_image);
            holder.bucketIconCenter = (ImageView) convertView.findViewById(R.id.center_image);
            holder.bucketName = (TextView) convertView.findViewById(R.id.gallery_bucket_name);
            int sdk = android.os.Build.VERSION.SDK_INT;
            // View.setRotation does not exist before Honeycomb. There, a one-millisecond rotate
            // animation held by setFillAfter tilts the side images instead, by -10 and 10 degrees.
            // With setRotation the angles are -5 and 10.
            if(sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                RotateAnimation animation = new RotateAnimation(0, -10);
                animation.setDuration(1);
                animation.setFillAfter(true);
                holder.bucketIconLeft.startAnimation(animation);
                animation = new RotateAnimation(0, 10);
                animation.setDuration(1);
                animation.setFillAfter(true);
                holder.bucketIconRight.startAnimation(animation);
            } else {
                holder.bucketIconLeft.setRotation(-5);
                holder.bucketIconRight.setRotation(10);
            }
            // The listener and holder are set only when a view is inflated; recycled views keep
            // both.
            convertView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        createBucketIcon(holder, galleryInfo.get(bukcetName));
        holder.bucketName.setText(bukcetName + "(" + galleryInfo.get(bukcetName).size()+")");
        // Reset on every bind, because the click listener reads this value to find the bucket.
        convertView.setContentDescription(String.valueOf(position));
        return convertView;
    }

    /**
     * The number of entries picks the layout: one shows in the centre, two on the sides, and three
     * or more fill all three slots from the first three entries. Each path is cut at the marker
     * before decoding, so a.jpgDATE_TAKEN15 gives a.jpg. Lists are never empty, because
     * GetGalleryInfo creates each one holding an entry.
     */
    private void createBucketIcon(final ViewHolder holder, ArrayList<String> bucketInfo) {

        if(bucketInfo.size() == 1) {
            holder.bucketIconLeft.setVisibility(View.INVISIBLE);
            holder.bucketIconRight.setVisibility(View.INVISIBLE);
            holder.bucketIconCenter.setVisibility(View.VISIBLE);
            ImageDecoder.getInstance(this.context)
                    .displayImage(bucketInfo.get(0).split("DATE_TAKEN")[0], holder.bucketIconCenter);

        } else if(bucketInfo.size() == 2) {
            holder.bucketIconLeft.setVisibility(View.VISIBLE);
            holder.bucketIconRight.setVisibility(View.VISIBLE);
            holder.bucketIconCenter.setVisibility(View.INVISIBLE);
            ImageDecoder.getInstance(this.context)
                    .displayImage(bucketInfo.get(0).split("DATE_TAKEN")[0], holder.bucketIconLeft);
            ImageDecoder.getInstance(this.context)
                    .displayImage(bucketInfo.get(1).split("DATE_TAKEN")[0], holder.bucketIconRight);

        } else {
            holder.bucketIconLeft.setVisibility(View.VISIBLE);
            holder.bucketIconRight.setVisibility(View.VISIBLE);
            holder.bucketIconCenter.setVisibility(View.VISIBLE);
            ImageDecoder.getInstance(this.context)
                    .displayImage(bucketInfo.get(0).split("DATE_TAKEN")[0], holder.bucketIconLeft);
            ImageDecoder.getInstance(this.context)
                    .displayImage(bucketInfo.get(1).split("DATE_TAKEN")[0], holder.bucketIconRight);
            ImageDecoder.getInstance(this.context)
                    .displayImage(bucketInfo.get(2).split("DATE_TAKEN")[0], holder.bucketIconCenter);
        }
    }

    private class ViewHolder {
        public ImageView bucketIconLeft;
        public ImageView bucketIconRight;
        public TextView bucketName;
        public ImageView bucketIconCenter;
    }

}
