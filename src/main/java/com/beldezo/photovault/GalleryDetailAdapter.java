/*
 * Fills the bucket detail grid with one thumbnail per entry, and shows and toggles each entry's
 * selection. The selection array belongs to GalleryDetailActivity and is shared by reference. A
 * tap flips a slot, updates that cell at once and asks the activity to refresh its counter, while
 * getView redraws each cell from the array.
 */
package com.beldezo.photovault;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldezo.util.ImageDecoder;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

/**
 * Gallery Adapter to display the bucket content data
 *
 */
public class GalleryDetailAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private ArrayList<String> galleryInfo = null;
    private GalleryDetailActivity activity;
    /**
     * Protected so GalleryDetailActivity can read its length for the counter.
     */
    protected Boolean selectionArray[] = null;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the content description set in getView. The tapped cell is
            // updated directly rather than through notifyDataSetChanged, so only that cell
            // changes.
            int pos = Integer.parseInt(v.getContentDescription().toString());
            ViewHolder holder = (ViewHolder) v.getTag();
            selectionArray[pos] = !selectionArray[pos];
            if (selectionArray[pos]) {
                holder.selectionCover.setVisibility(View.VISIBLE);
                holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon);
            } else {
                holder.selectionCover.setVisibility(View.INVISIBLE);
                holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon_empty_holder_16dp);
            }

            activity.updateSelectedCount();
        }
    };

    public GalleryDetailAdapter(LayoutInflater inflater, GalleryDetailActivity activity, ArrayList<String> galleryData, Boolean selection[]) {
        mInflater = inflater;
        galleryInfo = galleryData;
        this.activity = activity;
        selectionArray = selection;
    }

    /**
     * GalleryDetailActivity always passes the array it already shares, so this mostly redraws.
     */
    public void refereshAdapter(Boolean selection[]) {
        selectionArray = selection;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return galleryInfo == null ? 0 : galleryInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return galleryInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gallery_detail_row, null);
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumb_image);
            holder.selectionCover = convertView.findViewById(R.id.selection_cover);
            holder.ivSelectedIconHolder = (ImageView)convertView.findViewById(R.id.iv_selected_icon_holder);
            convertView.setOnClickListener(onClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The check holder is always visible, either empty or filled, and every part of a recycled
        // cell is set again from the array.
        holder.ivSelectedIconHolder.setVisibility(View.VISIBLE);
        if(selectionArray[position]) {
            holder.selectionCover.setVisibility(View.VISIBLE);
            holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon);
        }
        else {
            holder.selectionCover.setVisibility(View.INVISIBLE);
            holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon_empty_holder_16dp);
        }
        ImageDecoder.getInstance(this.activity)
                .displayImage(galleryInfo.get(position).split("DATE_TAKEN")[0], holder.thumbImage);
        convertView.setContentDescription(String.valueOf(position));
        return convertView;
    }

    /**
     * Counts the true slots by unboxing each one. It drives the counter and the activity's
     * select-all and back-press choices.
     */
    protected int getSelectedNumber() {
        int count = 0;
        for(boolean item : selectionArray) {
            if(item)
                count++;
        }
        return count;
    }

    private class ViewHolder {
        public ImageView thumbImage;
        public View selectionCover;
        public ImageView ivSelectedIconHolder;
    }

}
