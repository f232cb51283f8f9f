/*
 * Backs a list of time locks in which each row shows a title, a time, the repeat days and a toggle
 * icon, with alternating background colours. Tapping a row opens TimeLockDetailActivity with that
 * row's TimeLockInfo. Tapping the icon either deletes the lock through the fragment while delete
 * mode is on, or flips the lock's active state and reports it to the fragment. Both listeners find
 * their row through the position that getView stores in the row's content description and in the
 * icon's tag. setRowData shows the toggle as on only when the lock is active and its time has not
 * yet passed today.
 */
package com.beldezo.timelock;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeLockAdapter extends BaseAdapter {
	public static final String EXTRA_TIME_LOCK_INFO = "timelockinfo";
	private static final String CONVERTVIEW_BG_COLOR_0 = "#FFFFFF";
	private static final String CONVERTVIEW_BG_COLOR_1 = "#F0F2F3";
	private static final String DATE_FORMAT_DD_MM_YYYY = "dd-MM-yyyy";
	/**
	 * This list may be null; getCount then reports zero rows.
	 */
	private ArrayList<TimeLockInfo> timelockData = null;
	private LayoutInflater layoutInflater = null;
	/**
	 * While this is true, every icon shows a clear image, and the next icon tap deletes that lock
	 * and then turns the mode off.
	 */
	private boolean delFlag = false;
	private TimeLockFragment timeLockFragment = null;
	private Context context;
	/**
	 * Both objects are shared across all rows; the dd-MM-yyyy format drops the time of day, so
	 * parsing yields midnight of that date.
	 */
	private Calendar calendar;
	private SimpleDateFormat dateFormat;

	public TimeLockAdapter(ArrayList<TimeLockInfo> data, LayoutInflater inflater, Context c,
			TimeLockFragment frg) {
		this.timelockData = data;
		this.layoutInflater = inflater;
		this.context = c;
		timeLockFragment = frg;
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat(DATE_FORMAT_DD_MM_YYYY);
	}

	public void refreshAdapter(ArrayList<TimeLockInfo> data) {
		timelockData = data;
		notifyDataSetChanged();
	}

	/**
	 * Switching delete mode redraws every row so that all icons change together.
	 */
	public void refreshAdapter(boolean deleteFlag) {
		delFlag = deleteFlag;
		notifyDataSetChanged();
	}

	public ArrayList<TimeLockInfo> getDataSource() {
		return timelockData;
	}

	@Override
	public int getCount() {
		return ((timelockData == null) ? 0 : timelockData.size());
	}

	@Override
	public Object getItem(int position) {
		return timelockData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View.OnClickListener rowClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row's content description holds its position as text, written in getView.
			String position = (String) v.getContentDescription();
			int pos = Integer.parseInt(position);
			TimeLockInfo model = timelockData.get(pos);
			Intent intent = new Intent(context, TimeLockDetailActivity.class);
			intent.putExtra(EXTRA_TIME_LOCK_INFO, model);
			context.startActivity(intent);
		}
	};
	private View.OnClickListener lockUnlockListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The icon's tag holds the row position, reset on every bind.
			int position = (Integer) v.getTag();
			TimeLockInfo model = timelockData.get(position);
			System.out.println("fjsfkjfkfjlsafjksafjl;safk");
			if (delFlag) { // we are in delete Mode
				timeLockFragment.deleteTimeLock(model);
				delFlag = false;
			} else {

				// The content description "1" or "0" mirrors whether the toggle is currently drawn
				// as on, as set in setRowData; a tap flips both the image and the model.
				if (v.getContentDescription().toString().equals("1")) {
					((ImageView) v).setImageResource(R.drawable.toggle_normal);
					v.setContentDescription("0");
					model.setActive(0);
				} else {
					((ImageView) v).setImageResource(R.drawable.toggle_click);
					v.setContentDescription("1");
					model.setActive(1);
				}
				timeLockFragment.activateDeactivateLock(model);
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeLockInfo model = timelockData.get(position);
		ViewHolder holder;
		// Each row is inflated and wired to its listeners once; recycled views get their holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			View v = layoutInflater.inflate(R.layout.timelock_row, null);
			LinearLayout rl = (LinearLayout) v;
			holder.lockIcon = (ImageView) rl
					.findViewById(R.id.time_lock_row_icon);
			holder.lockIcon.setOnClickListener(lockUnlockListener);
			holder.lockRepating = (TextView) rl
					.findViewById(R.id.time_lock_row_repeating);
			holder.locktime = (TextView) rl
					.findViewById(R.id.time_lock_row_time);
			holder.lockTitle = (TextView) rl
					.findViewById(R.id.time_lock_row_title);
			v.setTag(holder);
			v.setOnClickListener(rowClicklistener);
			convertView = v;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setRowData(holder, model);
		// Even positions are white and odd ones light grey; for example, position 3 uses #F0F2F3.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(Color.parseColor(CONVERTVIEW_BG_COLOR_0));
		} else {
			convertView.setBackgroundColor(Color.parseColor(CONVERTVIEW_BG_COLOR_1));
		}
		// The position must be written on every bind because a recycled view may previously have
		// shown another row.
		holder.lockIcon.setTag(position);
		convertView.setContentDescription(String.valueOf(position));
		return convertView;
	}

	private class ViewHolder {
		public TextView lockTitle;
		public TextView locktime;
		public TextView lockRepating;
		public ImageView lockIcon;
	}

	private void setRowData(ViewHolder holder, TimeLockInfo model) {
		holder.lockTitle.setText(model.getLockTitle());
		holder.locktime.setText(model.getLockTime());
		if (model.isRepeat()) {
			holder.lockRepating.setText(model.getRepeatDays());
		} else {
			holder.lockRepating.setText(context.getResources().getString(
					R.string.never));
		}

		// A lock is shown as active only while its time today has not passed yet
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The lock time is split on ':' into hours (index 0) and minutes (index 1).
		String[] timeArr = model.getLockTime().split(":");
		boolean active = true;
		if (model.isRepeat()) {
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and each value is mapped to the
			// localized day name so it can be matched against the repeat-days text.
			int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
			String currentDayStr = "";
			switch (currentDay) {
			case 1:
				currentDayStr = context.getResources()
						.getString(R.string.sunday);
				break;
			case 2:
				currentDayStr = context.getResources().getString(
						R.string.monday);
				break;
			case 3:
				currentDayStr = context.getResources().getString(
						R.string.tuesday);
				break;
			case 4:
				currentDayStr = context.getResources().getString(
						R.string.wednesday);
				break;
			case 5:
				currentDayStr = context.getResources().getString(
						R.string.thursday);
				break;
			case 6:
				currentDayStr = context.getResources().getString(
						R.string.friday);
				break;
			case 7:
				currentDayStr = context.getResources().getString(
						R.string.satday);
				break;
			default:
				break;
			}
			// This is a substring test: the lock is inactive if today's name does not appear in
			// the repeat-days string.
			if (!model.getRepeatDays().contains(currentDayStr)) {
				active = false;
			} else {
				// For example, with a lock at 14:30 and the time now 14:31, the hours are equal
				// and 31 > 30, so the lock is inactive; at exactly 14:30 it stays active.
				if (calendar.get(Calendar.HOUR_OF_DAY) > Integer
						.parseInt(timeArr[0])) {
					active = false;
				} else if (calendar.get(Calendar.HOUR_OF_DAY) == Integer
						.parseInt(timeArr[0])) {
					if (calendar.get(Calendar.MINUTE) > Integer
							.parseInt(timeArr[1])) {
						active = false;
					}
				}
			}

		} else {

			// Formatting and re-parsing both dates cuts them to midnight, so the comparison below
			// is made by calendar day only.
			Date createDate = new Date(model.getCreateDate());
			Date currentDate = null;
			try {
				createDate = (Date) dateFormat.parse(dateFormat
						.format(createDate));
				currentDate = (Date) dateFormat.parse(dateFormat
						.format(calendar.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// A one-off lock is treated as expired on any day after the day it was created; on its
			// creation day the same hour and minute check applies.
			if (!model.isRepeat()
					&& (currentDate.compareTo(createDate) > 0)) {
				active = false;
			} else {
				if (calendar.get(Calendar.HOUR_OF_DAY) > Integer
						.parseInt(timeArr[0])) {
					active = false;
				} else if (calendar.get(Calendar.HOUR_OF_DAY) == Integer
						.parseInt(timeArr[0])) {
					if (calendar.get(Calendar.MINUTE) > Integer
							.parseInt(timeArr[1])) {
						active = false;
					}
				}
			}
		}

		// Delete mode overrides the toggle image for every row.
		if (delFlag)
			holder.lockIcon.setImageResource(R.drawable.ic_clear_grey_24dp);
		else {

			// The toggle is drawn as on only when the model is active and its time has not passed;
			// the content description is kept in step for lockUnlockListener.
			if (model.getActive() == 1) {
				if (active) {
					holder.lockIcon.setImageResource(R.drawable.toggle_click);
					holder.lockIcon.setContentDescription("1");
				} else {
					holder.lockIcon.setImageResource(R.drawable.toggle_normal);
					holder.lockIcon.setContentDescription("0");
				}
			} else {
				holder.lockIcon.setImageResource(R.drawable.toggle_normal);
				holder.lockIcon.setContentDescription("0");
			}
		}

	}

}
