/*
 * Backs the background-picker grid, where each cell shows one entry from a list of image file
 * paths. Position 0 is a placeholder that is always drawn from a built-in drawable inside a frame,
 * with no delete button. A cover marks the cell whose path equals the default background path held
 * by AppLockerManager. The delete button asks for confirmation, then deletes the file, drops the
 * entry and redraws. Positions reach the shared listeners through each view's content description,
 * so recycled cell views need no other state.
 */
package com.beldezo.themes;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.util.ImageLoder;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.util.ArrayList;

public class DefaultThemeBackGroungAdapter extends BaseAdapter {

	public static final String EXTRA_CROP = "crop";
	public static final String EXTRA_RETURN_DATA = "return-data";
	private static final String GALLERY_INTENT_TYPE = "image/*";

	private class ViewHolder {
		public ImageView image;
		public View cover;
		public View delete;
		public RelativeLayout rlContainer;
	}

	private LayoutInflater mInflater = null;
	private ArrayList<String> themesInfo = null;
	private Context context;
	private DefaultThemeBackgroundActivity activity;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Integer.parseInt(v.getContentDescription().toString());

			notifyDataSetChanged();

		}

	};

	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The content description is rewritten on every bind, so on a recycled view it still
			// gives the row currently shown.
			final int position = Integer.parseInt(v.getContentDescription()
					.toString());

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getResources().getString(
					R.string.sure_to_delete));
			builder.setNegativeButton(context.getResources().getString(
					R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(context.getResources().getString(
					R.string.yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The file on disk goes first, then the entry at the same index.
							// themesInfo is the activity's own list object, so the activity sees
							// the removal too.
							File f = new File(themesInfo.get(position));
							f.delete();
							themesInfo.remove(position);
							notifyDataSetChanged();
							dialog.dismiss();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		}

	};

	public DefaultThemeBackGroungAdapter(DefaultThemeBackgroundActivity act,
			LayoutInflater inflater, Context ctx, ArrayList<String> galleryData) {

		mInflater = inflater;
		themesInfo = galleryData;
		context = ctx;
		activity = act;
	}

	/**
	 * Keeps the caller's list object and removes its last element before redrawing. The activity
	 * appends an "addmore" marker as the final entry just before calling this, so the marker never
	 * becomes a cell. The list always holds at least the leading placeholder plus the marker here,
	 * so one entry remains.
	 */
	public void refereshAdapter(ArrayList<String> galleryData) {

		themesInfo = galleryData;
		this.themesInfo.remove(this.themesInfo.size() - 1);
		notifyDataSetChanged();
	}

	public int getCount() {
		// The activity constructs the adapter with a null list, so the grid shows zero cells until
		// the first refereshAdapter call.
		return themesInfo == null ? 0 : themesInfo.size();
	}

	public Object getItem(int position) {

		return themesInfo.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		String theme = themesInfo.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.themes_back_row, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.theme_image);
			holder.cover = (View) convertView.findViewById(R.id.selection_cover);
			holder.delete = (View) convertView.findViewById(R.id.delete_cover);

			
			holder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rl_theme_bg_item_container);

			holder.delete.setOnClickListener(deleteListener);

			convertView.setOnClickListener(clickListener);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Position 0 holds the "" placeholder the activity adds first. It gets the framed built-in
		// image and its delete button is hidden, so it can never be deleted. The other rows clear
		// the frame, because their views may be recycled from position 0.
		if (position == 0) {
			holder.rlContainer.setBackground(activity.getResources().getDrawable(R.drawable.gallery_frame));
			holder.image.setImageResource(R.drawable.featured_them_back_four);
			holder.delete.setVisibility(View.GONE);
		} else {
			holder.rlContainer.setBackground(null);
			ImageLoder.getInstance(context).displayImage(theme, holder.image);
			holder.delete.setVisibility(View.VISIBLE);
		}
		
		String themePath = AppLockerManager.getInstance(context).getDefaultThemeBackgroundPath();
		// This is an exact string comparison, so only a cell whose path matches the stored path
		// character for character gets the cover.
		if(theme.equals(themePath)){
			holder.cover.setVisibility(View.VISIBLE);
		} else {
			holder.cover.setVisibility(View.GONE);
		}

		// Set on every bind, not only when the view is inflated, so both listeners read the
		// position of the row the view currently shows.
		holder.delete.setContentDescription(String.valueOf(position));
		convertView.setContentDescription(String.valueOf(position));
		return convertView;
	}

}
