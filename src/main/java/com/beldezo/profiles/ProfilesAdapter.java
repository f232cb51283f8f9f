/*
 * Binds ProfileInfo rows to a ListView and turns taps on a row, its arrow icon or its shortcut
 * icon into calls on the owning ProfilesFragment. Each row is inflated once with shared listeners
 * and then reused. Every bind writes the row's position into the content description and the icon
 * tags, so the listeners can find the clicked item. The delFlag switch, flipped by the fragment,
 * changes both the arrow's icon and what tapping it does.
 */
package com.beldezo.profiles;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class ProfilesAdapter extends BaseAdapter{

	private ArrayList<ProfileInfo> menuData = null;
	private LayoutInflater layoutInflater = null;
    /**
     * Delete mode. ProfilesFragment reads and flips it directly from the same package, and it only
     * affects rows from index 2 on.
     */
    protected boolean delFlag = false;
    private ProfilesFragment profilesFragment = null;

	private Context context;

	public ProfilesAdapter(ArrayList<ProfileInfo> menuList, LayoutInflater inflater, Context c, ProfilesFragment frg) {
		menuData = menuList;
		layoutInflater = inflater;
		context = c;
        profilesFragment = frg;
	}

	/**
	 * The new list may be null; getCount then reports 0, so the list never asks getView or getItem
	 * for a row.
	 */
	public void refreshAdapter(ArrayList<ProfileInfo> menuList) {
		menuData = menuList;
		notifyDataSetChanged();
	}

    public void refreshAdapter(boolean deleteFlag) {
        delFlag = deleteFlag;
        notifyDataSetChanged();
    }

    public ArrayList<ProfileInfo> getDataSource(){
        return menuData;
    }

	@Override
	public int getCount() {
		return menuData == null ? 0 : menuData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return menuData.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final ProfileInfo model = menuData.get(position);
        ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row and its holder are built once here. The listeners are shared adapter fields,
			// so a recycled row needs fresh tags but no new listeners.
			LinearLayout rl = (LinearLayout) layoutInflater.inflate(R.layout.profiles_row, null);
            holder.profileName = (TextView) rl.findViewById(R.id.profile_name);
            holder.shortcut = (ImageView) rl.findViewById(R.id.profile_shortcut);
            holder.activateArrow = (ImageView) rl.findViewById(R.id.profile_activate);
            holder.activateArrow.setOnClickListener(delActivateListener);
            holder.shortcut.setOnClickListener(shortCutListener);
			rl.setTag(holder);
			rl.setOnClickListener(rowClicklistener);
            convertView = rl;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// the row position is read back from the content description on click
		convertView.setContentDescription(String.valueOf(position));
        holder.profileName.setText(model.getProfileName());

        // A green arrow marks the active profile and a gray one any other; in delete mode the
        // check below overwrites it with the clear icon for rows 2 and up.
        if(model.isActivated()) {
            holder.activateArrow.setImageResource(R.drawable.right_sign_green_arrow);
        } else {
            holder.activateArrow.setImageResource(R.drawable.right_sign_gray_arrow);
        }

        // the first two profiles can't be deleted
        if(delFlag && position > 1) {
            holder.activateArrow.setImageResource(R.drawable.ic_clear_grey_24dp);
        }

        // Recycled views keep their old tags, so the position is rewritten on every bind; both
        // icon listeners cast this tag back to int.
        holder.activateArrow.setTag(position);
        holder.shortcut.setTag(position);


        return convertView;
	}
	
	private class ViewHolder {
        public TextView profileName;
        public ImageView activateArrow;
        public ImageView shortcut;
	}
	
	private View.OnClickListener rowClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String position = (String) v.getContentDescription();
			int pos = Integer.parseInt(position);
            // row 0 can't be opened, row 1 opens read-only
            if(pos != 0) {
                // The detail screen can only read these values under these exact keys; the id key
                // here is profileID, while the shortcut bundle in ProfilesFragment uses profileId.
                ProfileInfo model = menuData.get(pos);
                Intent intent = new Intent(context, ProfileDetailActivity.class);
                intent.putExtra("profileID", model.getProfileId());
                intent.putExtra("profileName", model.getProfileName());
                intent.putExtra("isActive", model.isActivated());
                if(pos == 1) {
                    intent.putExtra("enableEdit", false);
                } else {
                    intent.putExtra("enableEdit", true);
                }
                context.startActivity(intent);
            } else {
                LockerUtil.displayToast(context, context.getResources().getString(R.string.profile_unlock_all_cant_change));
            }

		}
	};

    private View.OnClickListener delActivateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Uses the same delFlag and position > 1 test as getView, so a tap deletes exactly
            // when the clear icon shows and otherwise activates the profile by its id as a string.
            int position = (int) v.getTag();
            final ProfileInfo model = menuData.get(position);

            if(delFlag && position > 1) {
                profilesFragment.deleteProfile(model);
            } else {
                profilesFragment.activateProfile(String.valueOf(model.getProfileId()));
            }
        }

    };

    private View.OnClickListener shortCutListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only hands the profile over; the fragment asks for confirmation before creating
            // anything.
            int position = (int) v.getTag();
            final ProfileInfo model = menuData.get(position);

            profilesFragment.createProfileShortCut(model);
        }

    };

}
