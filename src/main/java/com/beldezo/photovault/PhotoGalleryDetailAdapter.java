/*
 * Binds each gallery entry to a grid cell that shows a thumbnail and a selection overlay, and
 * toggles the selection when a cell is tapped. It writes into the Boolean array handed in by
 * PhotoGalleryDetailActivity, the same array the activity reads, and after each tap asks the
 * activity to refresh its counter. Each cell keeps its current position in its content description
 * and its ViewHolder in its tag, so one shared click listener can find both. The thumbnail is
 * loaded from the text before the first "DATE_TAKEN" in an entry, or from the whole entry if that
 * marker is absent; a broken-image icon is shown on failure.
 */
package com.beldezo.photovault;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.beldezo.vault_utils.ScaleErrorImageViewTarget;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class PhotoGalleryDetailAdapter extends BaseAdapter{

    private LayoutInflater mInflater = null;
    private ArrayList<String> galleryInfo = null;
    protected Boolean[] selectionArray;
    private PhotoGalleryDetailActivity activity;
    /**
     * Toggles only the tapped cell's flag and updates that cell's views directly, so the grid is
     * not rebound. The position comes from the content description set in getView, so it stays
     * correct for recycled cells.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = Integer.parseInt(v.getContentDescription().toString());
            ViewHolder holder = (ViewHolder) v.getTag();
            selectionArray[position] = !selectionArray[position];
            //If selected , show selection related views, else hide them
            if (selectionArray[position]){
                holder.selectionCover.setVisibility(View.VISIBLE);
                holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon);
            }
            else {
                holder.selectionCover.setVisibility(View.INVISIBLE);
                holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon_empty_holder_16dp);
            }
            activity.updateSelectedCount();
        }
    };

    public PhotoGalleryDetailAdapter(LayoutInflater layoutInflater, PhotoGalleryDetailActivity activity, ArrayList<String> galleryInfo,
                                     Boolean[] selectionArray) {
        this.mInflater = layoutInflater;
        this.galleryInfo = galleryInfo;
        this.activity = activity;
        this.selectionArray = selectionArray;
    }

    /**
     * Takes the array to use (the activity passes its own shared one) and rebinds every visible
     * cell.
     */
    public void refereshAdapter(Boolean[] selectionArray){
        this.selectionArray = selectionArray;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list yields an empty grid instead of a crash.
        if (galleryInfo == null) {
            return 0;
        }
        return galleryInfo.size();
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

        ViewHolder holder = null;
        // New cells are inflated once and given the shared listener; recycled cells reuse the
        // holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gallery_detail_row, null);
            holder.thumbImage = (ImageView)convertView.findViewById(R.id.thumb_image);
            holder.selectionCover = convertView.findViewById(R.id.selection_cover);
            holder.ivSelectedIconHolder = (ImageView) convertView.findViewById(R.id.iv_selected_icon_holder);
            convertView.setOnClickListener(onClickListener);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.ivSelectedIconHolder.setVisibility(View.VISIBLE);
        // The selection views are set on every bind because a recycled cell may still show the
        // state of its previous position.
        if (selectionArray[position]) { // Appear the selection views
            holder.selectionCover.setVisibility(View.VISIBLE);
            holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon);
        }
        else {  // Dissapear views
            holder.selectionCover.setVisibility(View.INVISIBLE);
            holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon_empty_holder_16dp);
        }

        //Load thumb image
        Glide.with(activity)
                .load(galleryInfo.get(position).split("DATE_TAKEN")[0]).error(R.drawable.ic_broken_image_black_50transp_48dp).into(
                ScaleErrorImageViewTarget.errorCenter(holder.thumbImage)
        );
        // Rewritten on every bind so the click listener reads the position this cell shows now.
        convertView.setContentDescription(String.valueOf(position));
        return convertView;
    }

    /**
     * Caches a cell's three child views so that rebinding skips findViewById.
     */
    private class ViewHolder {

        public ImageView thumbImage;
        public View selectionCover;
        public ImageView ivSelectedIconHolder;
    }

    /**
     * Counts true flags, for example 2 for {true, false, true}; the counter label and the
     * activity's Back handling both rely on it.
     */
    protected int getSelectedNumber () {
        int total = 0;
        for (Boolean item: selectionArray) {
            if (item){
                total++;
            }
        }
        return total;
    }
}
