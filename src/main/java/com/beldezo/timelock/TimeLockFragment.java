/*
 * Lists the stored time locks, lets the user add, delete or switch them on and off, and keeps
 * AlarmManager in step with each lock's active state. The layout is inflated in onCreateView and
 * wired in initUi from onActivityCreated. onStart then reloads the list from DatabaseManager every
 * time the fragment becomes visible, so a lock created in AddNewTimeLockActivity shows up on
 * return. The adapter is built with a reference to this fragment, and deleteTimeLock and
 * activateDeactivateLock are its public entry points for per-row actions.
 */
package com.beldezo.timelock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldezo.database.DatabaseManager;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;

public class TimeLockFragment extends Fragment implements OnClickListener {
	private TextView hint = null;
	private ListView listView = null;
	private LinearLayout addButton = null;
	/**
	 * Visible only while at least one lock exists; its content description is also read back as
	 * the delete-mode flag.
	 */
	private LinearLayout deleteButton = null;
	private TimeLockAdapter timeLockAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.timelock_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUi();
	}

	/**
	 * Runs from onActivityCreated because getView() only returns the inflated layout after
	 * onCreateView; the adapter starts with no data and is filled in onStart.
	 */
	private void initUi() {
		hint = (TextView) getView().findViewById(R.id.timelock_hint);
		hint.setOnClickListener(this);
		listView = (ListView) getView().findViewById(R.id.timelock_list);
		addButton = (LinearLayout) getView().findViewById(
				R.id.timelock_new_lock_lay);
		addButton.setOnClickListener(this);
		deleteButton = (LinearLayout) getView().findViewById(
				R.id.timelock_delete_lay);
		deleteButton.setOnClickListener(this);
		timeLockAdapter = new TimeLockAdapter(null, getActivity()
				.getLayoutInflater(), getActivity(), this);
		listView.setAdapter(timeLockAdapter);
		((LinearLayout) getView().findViewById(R.id.timelock_signout))
				.setOnClickListener(new OnClickListener() {

					// Sign-out finishes the host activity; the cast requires this fragment to be
					// hosted by a LandingScreen.
					@Override
					public void onClick(View v) {
						((LandingScreen) getActivity()).finish();
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Delete mode is set back to off in both branches, so every return to this screen starts
		// in normal mode.
		ArrayList<TimeLockInfo> data = DatabaseManager.getInstance(
				getActivity()).getTimeLocks();
		// A null or empty list shows the hint instead of the list.
		if (data != null && data.size() > 0) {
			hint.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			timeLockAdapter.refreshAdapter(data);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setContentDescription("0");
		} else {
			hint.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			deleteButton.setContentDescription("0");
		}
	}

	@Override
	public void onClick(View v) {
		// The hint counts as an add button, so tapping the empty-state text opens the add screen.
		if (v == addButton || v == hint) {
			startActivity(new Intent(getActivity(),
					AddNewTimeLockActivity.class));
		} else {
			// the content description tracks whether delete mode is on ("1") or off ("0")
			if (deleteButton.getContentDescription().toString().equals("0")) {
				// Example: the first tap sees "0", turns delete mode on in the adapter and stores
				// "1"; the next tap sees "1" and switches it back to "0".
				timeLockAdapter.refreshAdapter(true);
				deleteButton.setContentDescription("1");
			} else {
				timeLockAdapter.refreshAdapter(false);
				deleteButton.setContentDescription("0");
			}
		}
	}

	/**
	 * Nothing is removed until the user confirms in the dialog.
	 */
	public void deleteTimeLock(final TimeLockInfo data) {
		deleteConfirmation(data);
	}

	/**
	 * The new state is saved first, then alarms are scheduled when getActive() is 1 and cancelled
	 * for any other value.
	 */
	public void activateDeactivateLock(final TimeLockInfo data) {
		DatabaseManager.getInstance(getActivity()).updatetimeLock(data);
		AlarmManager mgr = (AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE);
		if (data.getActive() == 1) {
			LockerUtil.setAlarmInAlarmManagerOfTimeLock(getActivity(), data,
					mgr);
		} else {
			deleteAlarms(mgr, data);
		}
	}

	/**
	 * For a repeating lock the intent code is a comma-separated list, so "101,102" cancels two
	 * broadcasts with request codes 101 and 102; otherwise it is one number. FLAG_NO_CREATE
	 * returns null when no matching PendingIntent exists, so none is created just to be cancelled.
	 * A non-numeric code makes parseInt throw NumberFormatException.
	 */
	private void deleteAlarms(final AlarmManager mgr, final TimeLockInfo data) {
		if (data.isRepeat()) {
			String[] intentCodeArr = data.getIntentCode().split(",");
			for (String code : intentCodeArr) {
				int intentCode = Integer.parseInt(code);
				Intent i = new Intent(getActivity(), AlarmReceiver.class);
				PendingIntent sender = PendingIntent.getBroadcast(getActivity(),
						intentCode, i, PendingIntent.FLAG_NO_CREATE);
				if (sender != null)
					mgr.cancel(sender);
			}
		} else {
			int intentCode = Integer.parseInt(data.getIntentCode());
			Intent i = new Intent(getActivity(), AlarmReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(getActivity(),
					intentCode, i, PendingIntent.FLAG_NO_CREATE);
			if (sender != null)
				mgr.cancel(sender);
		}
	}

	private void deleteConfirmation(final TimeLockInfo data) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		builder1.setMessage(getResources().getString(R.string.sure_del_time_lock));
		// Declining also leaves delete mode, so the rows return to normal.
		builder1.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						timeLockAdapter.refreshAdapter(false);
						deleteButton.setContentDescription("0");
						dialog.dismiss();
					}
				});

		builder1.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Alarms are cancelled before the row is deleted, and the list is then
						// reloaded from the database instead of being edited in place. Removing
						// the last lock switches back to the hint.
						AlarmManager mgr = (AlarmManager) getActivity()
								.getSystemService(Context.ALARM_SERVICE);
						deleteAlarms(mgr, data);
						DatabaseManager.getInstance(getActivity())
								.deletetimeLock(
										String.valueOf(data.getLockId()));
						// This reloaded list shadows the parameter, which is not needed after the
						// delete.
						ArrayList<TimeLockInfo> data = DatabaseManager
								.getInstance(getActivity()).getTimeLocks();
						if (data != null && data.size() > 0) {
							hint.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							timeLockAdapter.refreshAdapter(data);
							deleteButton.setVisibility(View.VISIBLE);
						} else {
							hint.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							deleteButton.setVisibility(View.GONE);
						}
						dialog.dismiss();
					}
				});
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}
}
