/*
 * Backs a list of video buckets, one row per key of an insertion-ordered map from bucket name to
 * video paths. Each row shows the bucket name with its video count and up to three thumbnails, and
 * a tap opens VideoVaultDetailActivity with that bucket's paths. Rows find their bucket by storing
 * their position in the content description and indexing the map's key order with it;
 * refereshAdapter swaps in a new map and redraws.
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

public class VideoVaultAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * LinkedHashMap keeps key order stable between calls, which the position-to-bucket lookups in
	 * getView, getItem and the click listener rely on.
	 */
	private LinkedHashMap<String, ArrayList<String>> galleryInfo = null;
	private android.view.View.OnClickListener clickListener;
	private Context context;

	public VideoVaultAdapter(LayoutInflater mInflater, Context context, LinkedHashMap<String, ArrayList<String>> galleryInfo) {
		super();
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position was written by getView; the key array is built in the same order,
				// so pos maps back to the bucket shown in that row.
				int pos = Integer.parseInt(view.getContentDescription().toString());
				String bukcetName = (String) VideoVaultAdapter.this.galleryInfo.keySet().toArray()[pos];
				Intent intent = new Intent(VideoVaultAdapter.this.context, VideoVaultDetailActivity.class);
				intent.putExtra("bucketInfo", VideoVaultAdapter.this.galleryInfo.get(bukcetName));
				intent.putExtra("bucketName", bukcetName);
				// NEW_TASK is needed because the context passed in may not be an Activity, and
				// starting an activity from a non-Activity context requires it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				VideoVaultAdapter.this.context.startActivity(intent);
			}
		};
		this.mInflater = mInflater;
		this.galleryInfo = galleryInfo;
		this.context = context;
	}

	/**
	 * Replaces the map reference and redraws the list; the caller's map is held directly.
	 */
	public void refereshAdapter(LinkedHashMap<String, ArrayList<String>> galleryInfo) {
		this.galleryInfo = galleryInfo;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null map yields an empty list instead of an exception.
		return galleryInfo == null ? 0 : galleryInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return galleryInfo.get(galleryInfo.keySet().toArray()[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		String bukcetName = (String) galleryInfo.keySet().toArray()[position];
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gallery_row, null);
			holder.bucketIconLeft = (ImageView) convertView.findViewById(R.id.left_image);
			holder.bucketIconRight = (ImageView) convertView.findViewById(R.id.right_image);
			holder.bucketIconCenter = (ImageView) convertView.findViewById(R.id.center_image);
			holder.bucketName = (TextView) convertView.findViewById(R.id.gallery_bucket_name);
			// View.setRotation exists only from Honeycomb on, so older versions use a 1 ms
			// RotateAnimation with fillAfter to hold the rotation; the two branches use different
			// angles.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				RotateAnimation rotate = new RotateAnimation(0f, -10f);
				rotate.setDuration(1);
				rotate.setFillAfter(true);
				holder.bucketIconLeft.startAnimation(rotate);
				RotateAnimation rotate1 = new RotateAnimation(0f, 10f);
				rotate1.setDuration(1);
				rotate1.setFillAfter(true);
				holder.bucketIconRight.startAnimation(rotate1);
			} else {
				holder.bucketIconLeft.setRotation(-5f);
				holder.bucketIconRight.setRotation(10f);
			}
			// One listener serves every row; the row is identified only by its content
			// description.
			convertView.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Thumbnails and the label are rebound on every call, because a recycled view may still
		// show another bucket.
		createBucketIcon(holder, galleryInfo.get(bukcetName));
		holder.bucketName.setText(bukcetName + "(" + galleryInfo.get(bukcetName).size() + ")");
		// Rewritten on each bind so a recycled row reports its current position to the click
		// listener.
		convertView.setContentDescription(String.valueOf(position));
		return convertView;
	}

	private class ViewHolder {
		public ImageView bucketIconLeft, bucketIconRight, bucketIconCenter;
		public TextView bucketName;
	}

	/**
	 * One path fills the center image, two fill left and right, and three or more fill all three
	 * with the first three paths; an empty list takes the last branch, where get(0) throws
	 * IndexOutOfBoundsException.
	 */
	private void createBucketIcon(ViewHolder holder, ArrayList<String> pathList) {
		if (pathList.size() == 1) {
			holder.bucketIconLeft.setVisibility(View.INVISIBLE);
			holder.bucketIconRight.setVisibility(View.INVISIBLE);
			holder.bucketIconCenter.setVisibility(View.VISIBLE);
			VideoThumbCreator.getInstance(context).displayImage(pathList.get(0), holder.bucketIconCenter);
		} else if (pathList.size() == 2) {
			holder.bucketIconLeft.setVisibility(View.VISIBLE);
			holder.bucketIconRight.setVisibility(View.VISIBLE);
			holder.bucketIconCenter.setVisibility(View.INVISIBLE);
			VideoThumbCreator.getInstance(context).displayImage(pathList.get(0), holder.bucketIconLeft);
			VideoThumbCreator.getInstance(context).displayImage(pathList.get(1), holder.bucketIconRight);
		} else {
			holder.bucketIconLeft.setVisibility(View.VISIBLE);
			holder.bucketIconRight.setVisibility(View.VISIBLE);
			holder.bucketIconCenter.setVisibility(View.VISIBLE);
			VideoThumbCreator.getInstance(context).displayImage(pathList.get(0), holder.bucketIconLeft);
			VideoThumbCreator.getInstance(context).displayImage(pathList.get(1), holder.bucketIconRight);
			VideoThumbCreator.getInstance(context).displayImage(pathList.get(2), holder.bucketIconCenter);
		}
	}
}
