/*
 * Shows a grid of image thumbnails for one vault bucket and lets the user open an image or mark
 * images in a selection mode. getView binds each recycled row, and stores the row position in the
 * view's content description. The click and long-click listeners read that position back. A plain
 * click opens PhotoZoomActivity; in selecting mode it instead flips the shared selection entry,
 * redraws that row's overlay and asks the activity to recount. Long presses are forwarded to the
 * activity. The selection array must have an entry for every path, since both binding and clicks
 * index it by position.
 */
package com.beldezo.photovault;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldezo.util.ImageDecoder;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class PhotoVaultDetailAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private ArrayList<String> galleryInfo  = null;
    private Context context;
    private PhotoVaultDetailActivity activity;
    /**
     * Indexed by the same position as galleryInfo and held by reference, so toggles made in the
     * click listener are visible to whoever passed the array in.
     */
    protected Boolean[] selectionArray;
    private String bucketName = "";

    public PhotoVaultDetailAdapter(PhotoVaultDetailActivity act, String bucket, LayoutInflater li, Context context, ArrayList<String> data, Boolean[] selectionArray) {
        this.mInflater = li;
        this.galleryInfo = data;
        this.context = context;
        this.activity = act;
        this.selectionArray = selectionArray;
        this.bucketName = bucket;
    }

    /**
     * The new array must be at least as long as the current path list, or getView fails on the
     * higher positions.
     */
    public void refereshAdapter(Boolean[] selectionArray) {
        this.selectionArray = selectionArray;
        this.notifyDataSetChanged();
    }

    public void refereshAdapter(ArrayList<String> data) {
        this.galleryInfo= data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the grid shows nothing instead of failing.
        return galleryInfo == null ? 0 : galleryInfo.size();
    }

    @Override
    public Object getItem(int i) {
        return galleryInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A holder and the listeners are attached only when a row is first inflated. This works
        // because the listeners read the position from the view at click time instead of capturing
        // i.
        if ( view == null ) {
            holder = new ViewHolder();
            view = mInflater.inflate( R.layout.gallery_detail_row, null );
            holder.thumbImage = view.findViewById(R.id.thumb_image);
            holder.selectionCover = view.findViewById(R.id.selection_cover);
            holder.ivSelectedIconHolder = view.findViewById(R.id.iv_selected_icon_holder);
            view.setOnClickListener(onClickListener);
            view.setOnLongClickListener(longClickListener);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // isSelectingMode is a static flag on the activity, so it applies to every row of every
        // adapter instance.
        if (PhotoVaultDetailActivity.isSelectingMode) {
            holder.ivSelectedIconHolder.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelectedIconHolder.setVisibility(View.GONE);
        }

        // Both branches set the overlay and the icon because a recycled row still shows whatever
        // state its previous position had.
        if (selectionArray[i]) {
            holder.selectionCover.setVisibility(View.VISIBLE);
            holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon);
        } else {
            holder.selectionCover.setVisibility(View.INVISIBLE);
            holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon_empty_holder_16dp);
        }

        ImageDecoder.getInstance(this.context).displayImage(galleryInfo.get(i), holder.thumbImage);
        // Row 7 gets the description "7", which onClick and onLongClick parse back into the index.
        view.setContentDescription(String.valueOf(i));
        return view;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener () {
        @Override
        public void onClick(View view) {
            int selectedPosition = Integer.parseInt(view.getContentDescription().toString());
            if (!PhotoVaultDetailActivity.isSelectingMode) {
                Intent intent = new Intent(context, PhotoZoomActivity.class);
                // The whole path list goes along with the index, so the zoom screen receives every
                // image of the bucket, not just the tapped one. Its result comes back to the
                // activity under code 1000.
                intent.putExtra("imagePath", galleryInfo);
                intent.putExtra("selection", selectedPosition);
                intent.putExtra("bucketName", bucketName);
                activity.startActivityForResult(intent, 1000);
            } else {
                ViewHolder holder = (ViewHolder) view.getTag();

                // The entry is toggled in place and only this row's views are updated, without a
                // full notifyDataSetChanged.
                selectionArray[selectedPosition] = !selectionArray[selectedPosition];

                if (selectionArray[selectedPosition]) {
                    holder.selectionCover.setVisibility(View.VISIBLE);
                    holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon);
                } else {
                    holder.selectionCover.setVisibility(View.INVISIBLE);
                    holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon_empty_holder_16dp);
                }
                activity.updateSelectedCount();
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int selectedPosition = Integer.parseInt(view.getContentDescription().toString());
            activity.itemLongPressed(selectedPosition);
            // Consumed, so releasing it does not also deliver onClick, which would unselect the row.
            return true;
        }
    };

    private class ViewHolder {
        public ImageView thumbImage;
        public View selectionCover;
        public ImageView ivSelectedIconHolder;
    }

    /**
     * Counts true entries; for example, [true, false, true] gives 2, and an empty array gives 0.
     */
    protected int getSelectedNumber() {
        int count = 0;
        for (boolean item : this.selectionArray) {
            if (item) {
                count++;
            }
        }

        return count;
    }
}
