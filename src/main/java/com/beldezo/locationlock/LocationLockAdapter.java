/*
 * List adapter showing one row per location lock, with a toggle icon, a title and a hotspot name.
 * The owning fragment supplies the data and switches delete mode through refreshAdapter. In delete
 * mode the icon shows a clear mark, and tapping it asks the fragment to delete that lock.
 * Otherwise tapping the icon flips the lock's active flag and passes the lock to the fragment.
 * Tapping elsewhere in the row opens the detail screen with the lock as an extra.
 */
package com.beldezo.locationlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class LocationLockAdapter extends BaseAdapter {
    /**
     * Background colors for alternating rows: even positions use the first and odd positions the
     * second.
     */
    private static final String CONVERTVIEW_BG_COLOR_COLORFLAG_0 = "#FFFFFF";
    private static final String CONVERTVIEW_BG_COLOR_COLORFLAG_1 = "#F0F2F3";

    private ArrayList<LocationLockInfo> locationlockData = null;
    private LayoutInflater layoutInflater = null;
    /**
     * Delete mode; the icon listener clears it after a single deletion.
     */
    private boolean delFlag = false;

    private LocationLockFragment locationLockFragment = null;

    private Context context;

    public LocationLockAdapter(ArrayList<LocationLockInfo> data, LayoutInflater inflater, Context c,
            LocationLockFragment frg) {
        locationlockData = data;
        layoutInflater = inflater;
        context = c;
        locationLockFragment = frg;
    }

    public void refreshAdapter(ArrayList<LocationLockInfo> data) {
        locationlockData = data;
        notifyDataSetChanged();
    }

    public void refreshAdapter(boolean deleteFlag) {
        delFlag = deleteFlag;
        notifyDataSetChanged();
    }

    public ArrayList<LocationLockInfo> getDataSource() {
        return locationlockData;
    }

    @Override
    public int getCount() {
        // A null data list counts as empty, so the list shows no rows.
        return locationlockData == null ? 0 : locationlockData.size();
    }

    @Override
    public Object getItem(int arg0) {
        return locationlockData.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled: the holder and listeners are attached once, at inflation. The icon,
        // texts, background and position tags are rebound on every call, so the shared listeners
        // read the current position from the view and never from a captured value.
        LocationLockInfo model = locationlockData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout rl = (LinearLayout) layoutInflater.inflate(R.layout.locationlock_row, null);

            holder.lockIcon = (ImageView) rl.findViewById(R.id.location_lock_row_icon);
            holder.lockIcon.setOnClickListener(lockUnlockListener);

            holder.lockTitle = (TextView) rl.findViewById(R.id.location_lock_row_title);
            holder.lockHotSpot = (TextView) rl.findViewById(R.id.location_lock_row_hotspot);

            rl.setTag(holder);
            rl.setOnClickListener(rowClicklistener);
            convertView = rl;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (delFlag) {
            holder.lockIcon.setImageResource(R.drawable.ic_clear_grey_24dp);
        } else if (model.isActive()) {
            holder.lockIcon.setImageResource(R.drawable.toggle_click);
        } else {
            holder.lockIcon.setImageResource(R.drawable.toggle_normal);
        }
        holder.lockTitle.setText(model.getLockTitle());
        holder.lockHotSpot.setText(model.getLockHotspot());
        /* For Setting Different Colors for Odd and Even Views */
        if ((position % 2) == 0) {
            convertView.setBackgroundColor(Color.parseColor(CONVERTVIEW_BG_COLOR_COLORFLAG_0));
        } else {
            convertView.setBackgroundColor(Color.parseColor(CONVERTVIEW_BG_COLOR_COLORFLAG_1));
        }

        // The icon tag holds the position as an Integer for lockUnlockListener. The row's content
        // description holds it as text for rowClicklistener.
        holder.lockIcon.setTag(position);

        convertView.setContentDescription(String.valueOf(position));
        return convertView;
    }

    private View.OnClickListener rowClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Parses the position text stored by getView to find the tapped lock.
            String position = (String) v.getContentDescription();
            int pos = Integer.parseInt(position);
            LocationLockInfo model = locationlockData.get(pos);

            Intent intent = new Intent(context, LocationLockDetailActivity.class);
            // The key matches LocationLockDetailActivity.LOCATION_LOCK_INFO_KEY, which reads the
            // lock back with getSerializableExtra.
            intent.putExtra("locationlockinfo", model);
            context.startActivity(intent);

        }
    };

    private View.OnClickListener lockUnlockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int position = (Integer) v.getTag();
            LocationLockInfo model = locationlockData.get(position);
            if (delFlag) {
                locationLockFragment.deleteLocationLock(model);
                delFlag = false;
            } else {
                // The lock object in the list is changed in place, and the icon is updated
                // directly without a full redraw before the fragment is told.
                if (model.isActive()) {
                    model.setActive(false);
                    ((ImageView) v).setImageResource(R.drawable.toggle_normal);
                } else {
                    model.setActive(true);
                    ((ImageView) v).setImageResource(R.drawable.toggle_click);
                }
                locationLockFragment.activateDeativateLocationLock(model);
            }
        }
    };

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public ImageView lockIcon;
        public TextView lockTitle;
        public TextView lockHotSpot;
    }

}
