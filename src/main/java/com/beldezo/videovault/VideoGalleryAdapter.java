/*
 * Fills the video gallery grid with one row per bucket, from an insertion-ordered map of bucket
 * names to entry strings. A position is turned into a bucket by its index in the map's key order,
 * so the keys must keep the same order between getView and a later click. Each row shows up to
 * three thumbnails from the bucket's first entries, drawn through the shared VideoThumbCreator,
 * with the bucket name and entry count. Each entry ends with "DATE_TAKEN" and a date, which is
 * split off before the path is used for a thumbnail.
 */
package com.beldezo.videovault;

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

import com.beldezo.util.VideoThumbCreator;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class VideoGalleryAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private LinkedHashMap<String, ArrayList<String>> galleryInfo = null;
    private Context context;
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // getView stores the row's position as its content description; here it is parsed back
            // and used to pick the bucket at that index in key order.
            int pos = Integer.parseInt(v.getContentDescription().toString());
            String bukcetName = (String) galleryInfo.keySet().toArray()[pos];
            Intent intent = new Intent(context, VideoGalleryDetailActivity.class);
            intent.putExtra("bucketInfo", galleryInfo.get(bukcetName));
            intent.putExtra("bucketName", bukcetName);
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };

    public VideoGalleryAdapter(LayoutInflater inflater, Context ctx, LinkedHashMap<String, ArrayList<String>> galleryData) {
        mInflater = inflater;
        galleryInfo = galleryData;
        context = ctx;
    }

    /**
     * Replaces the map reference and redraws the grid; passing the map already held just redraws
     * it.
     */
    public void refereshAdapter(LinkedHashMap<String, ArrayList<String>> galleryData) {
        galleryInfo = galleryData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null map gives an empty grid.
        return galleryInfo == null ? 0 : galleryInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // keySet().toArray() copies every key on each call, so a lookup costs time in proportion
        // to the number of buckets.
        return galleryInfo.get(galleryInfo.keySet().toArray()[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        String bukcetName = (String) galleryInfo.keySet().toArray()[position];
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gallery_row, null);

            viewHolder.bucketIconLeft = (ImageView) convertView.findViewById(R.id.left_image);
            viewHolder.bucketIconRight = (ImageView) convertView.findViewById(R.id.right_image);
            viewHolder.bucketIconCenter = (ImageView) convertView.findViewById(R.id.center_image);
            viewHolder.bucketName = (TextView) convertView.findViewById(R.id.gallery_bucket_name);

            // View.setRotation exists only from API 11. Below that, a 1 ms RotateAnimation with
            // fillAfter holds the tilt instead, at -10 and 10 degrees, while newer versions use -5
            // and 10.
            if (Build.VERSION.SDK_INT < 11) {
                RotateAnimation ra = new RotateAnimation(0, -10);

                //The RotateAnimation class rotates a point around pivot at the given angle "degrees".
                ra.setDuration(1);
                ra.setFillAfter(true);
                viewHolder.bucketIconLeft.startAnimation(ra);

                ra = new RotateAnimation(0, 10);
                ra.setDuration(1);
                ra.setFillAfter(true);
                viewHolder.bucketIconRight.startAnimation(ra);
            } else {
                viewHolder.bucketIconLeft.setRotation(-5);
                viewHolder.bucketIconRight.setRotation(10);
            }

            // All rows share one listener, which tells them apart by the content description set
            // below.
            convertView.setOnClickListener(clickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        createBucketIcon(viewHolder, galleryInfo.get(bukcetName));
        // Example label: a bucket "Camera" with 12 entries reads "Camera(12)".
        viewHolder.bucketName.setText(bukcetName + "(" + galleryInfo.get(bukcetName).size() + ")");
        // This is rewritten on every bind because a recycled row may now stand for a different
        // position.
        convertView.setContentDescription(String.valueOf(position));

        return convertView;
    }

    private void createBucketIcon(ViewHolder viewHolder, ArrayList<String> list) {
        // One entry shows only the center icon, two show the left and right icons, and any other
        // size shows all three icons from the first three entries.
        if (list.size() == 1) {
            viewHolder.bucketIconLeft.setVisibility(View.INVISIBLE);
            viewHolder.bucketIconRight.setVisibility(View.INVISIBLE);
            viewHolder.bucketIconCenter.setVisibility(View.VISIBLE);

            // Splitting on the marker recovers the path: "/sdcard/a.mp4DATE_TAKEN1500" gives
            // "/sdcard/a.mp4".
            VideoThumbCreator.getInstance(context).displayImage(list.get(0).split("DATE_TAKEN")[0], viewHolder.bucketIconCenter);

        } else if (list.size() == 2) {
            viewHolder.bucketIconLeft.setVisibility(View.VISIBLE);
            viewHolder.bucketIconRight.setVisibility(View.VISIBLE);
            viewHolder.bucketIconCenter.setVisibility(View.INVISIBLE);

            VideoThumbCreator.getInstance(context).displayImage(list.get(0).split("DATE_TAKEN")[0], viewHolder.bucketIconLeft);
            VideoThumbCreator.getInstance(context).displayImage(list.get(1).split("DATE_TAKEN")[0], viewHolder.bucketIconRight);

        } else {
            viewHolder.bucketIconLeft.setVisibility(View.VISIBLE);
            viewHolder.bucketIconRight.setVisibility(View.VISIBLE);
            viewHolder.bucketIconCenter.setVisibility(View.VISIBLE);

            VideoThumbCreator.getInstance(context).displayImage(list.get(0).split("DATE_TAKEN")[0], viewHolder.bucketIconLeft);
            VideoThumbCreator.getInstance(context).displayImage(list.get(1).split("DATE_TAKEN")[0], viewHolder.bucketIconRight);
            VideoThumbCreator.getInstance(context).displayImage(list.get(2).split("DATE_TAKEN")[0], viewHolder.bucketIconCenter);
        }
    }

    private class ViewHolder {
        public ImageView bucketIconCenter;
        public ImageView bucketIconRight;
        public ImageView bucketIconLeft;
        public TextView bucketName;
    }
}
