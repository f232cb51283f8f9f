/*
 * Edits an existing time lock passed in through the intent and reschedules its alarms. initUi
 * fills the form from the TimeLockInfo extra. The day toggles keep their on/off state in each day
 * layout's tag, and the time picker and profile chooser write back into the digit views and
 * selectedProfile. saveLock then cancels the lock's old alarms, stores the edited record through
 * DatabaseManager and registers new AlarmManager broadcasts to AlarmReceiver. A repeating lock
 * gets one weekly alarm per chosen day, while a one-off lock gets at most one alarm for later
 * today.
 */
package com.beldezo.timelock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.database.DatabaseManager;
import com.beldezo.profiles.ProfileInfo;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeLockDetailActivityOld extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private LinearLayout back = null;
	private LinearLayout save = null;

	/**
	 * The four digit views below together hold the lock time; saveLock joins them back into
	 * "HH:mm".
	 */
	private EditText locktitle = null;
	private TextView fDigitOfHour = null;
	private TextView sDigitOfHour = null;
	private TextView fDigitOfMin = null;
	private TextView sDigitOfMin = null;
	private CheckBox repeatLock = null;
	private LinearLayout timeContainer = null;
	private LinearLayout dayContaner = null;
	private EditText profileName = null;
	/**
	 * Parallel to profileInfos: index i in both refers to the same profile, and selectedProfile
	 * indexes into each.
	 */
	private String[] proflieNames;
	private ArrayList<ProfileInfo> profileInfos = null;
	private int selectedProfile = 0;
	/**
	 * Key passed to showDialog and matched in onCreateDialog to build the time picker.
	 */
	static final int TIME_DIALOG_ID = 999;
	/**
	 * Read by onBackPressed: once true, back presses no longer show the save prompt.
	 */
	private boolean isLockSaved = false;
	private AlarmManager alarmManager = null;
	public static final String EXTRA_TIME_LOCK_INFO = "timelockinfo";
	/**
	 * The lock being edited; saveLock mutates and persists this same object.
	 */
	private TimeLockInfo timeLockInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_new_timelock_activity);
		initUi();
		isLockSaved = false;
	}

	/**
	 * Each day layout's tag is 0 when unselected and 1 when selected; onClick flips it and
	 * saveLock reads it.
	 */
	private LinearLayout sunday;
	private LinearLayout monday;
	private LinearLayout tuesday;
	private LinearLayout wednesday;
	private LinearLayout thursday;
	private LinearLayout friday;
	private LinearLayout saturday;

	/**
	 * Initialize UI
	 */
	private void initUi() {

		back = (LinearLayout) findViewById(R.id.time_lock_back_button_lay);
		back.setOnClickListener(this);

		save = (LinearLayout) findViewById(R.id.time_lock_right_button);
		save.setOnClickListener(this);

		locktitle = (EditText) findViewById(R.id.add_time_lock_title);
		fDigitOfHour = (TextView) findViewById(R.id.add_time_lock_hour_first_digit);
		sDigitOfHour = (TextView) findViewById(R.id.add_time_lock_hour_second_digit);
		fDigitOfMin = (TextView) findViewById(R.id.add_time_lock_minute_first_digit);
		sDigitOfMin = (TextView) findViewById(R.id.add_time_lock_minute_second_digit);
		repeatLock = (CheckBox) findViewById(R.id.add_time_lock_checkbox);
		dayContaner = (LinearLayout) findViewById(R.id.add_new_time_lock_day_container);
		sunday = (LinearLayout) findViewById(R.id.sunday);
		// Every day starts unselected so that the performClick calls below turn on exactly the
		// stored days.
		sunday.setTag(0);
		sunday.setOnClickListener(this);
		monday = (LinearLayout) findViewById(R.id.monday);
		monday.setTag(0);
		monday.setOnClickListener(this);
		tuesday = (LinearLayout) findViewById(R.id.tuesday);
		tuesday.setTag(0);
		tuesday.setOnClickListener(this);
		wednesday = (LinearLayout) findViewById(R.id.wednesday);
		wednesday.setTag(0);
		wednesday.setOnClickListener(this);
		thursday = (LinearLayout) findViewById(R.id.thursday);
		thursday.setTag(0);
		thursday.setOnClickListener(this);
		friday = (LinearLayout) findViewById(R.id.friday);
		friday.setTag(0);
		friday.setOnClickListener(this);
		saturday = (LinearLayout) findViewById(R.id.saturday);
		saturday.setTag(0);
		saturday.setOnClickListener(this);

		timeContainer = (LinearLayout) findViewById(R.id.time_container);
		timeContainer.setOnClickListener(this);

		alarmManager = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);

		// The activity expects this extra to be present; every later read of timeLockInfo assumes
		// it is non-null.
		timeLockInfo = (TimeLockInfo) getIntent().getSerializableExtra(
				EXTRA_TIME_LOCK_INFO);

		((TextView) findViewById(R.id.time_lock_header_middle_text))
				.setText(timeLockInfo.getLockTitle());

		profileName = (EditText) findViewById(R.id.add_time_lock_profile_name);
		profileInfos = DatabaseManager.getInstance(this).getProfiles();
		// Copies the names in database order. If no profile id matches the lock, selectedProfile
		// stays 0, the first profile. At least one profile is needed, because index 0 is read
		// below.
		proflieNames = new String[profileInfos.size()];
		int i = 0;
		for (ProfileInfo inf : profileInfos) {
			proflieNames[i] = inf.getProfileName();
			if (inf.getProfileId() == timeLockInfo.getProfileID()) {
				selectedProfile = i;
			}
			i++;
		}

		profileName.setText(proflieNames[0]);
		profileName.setOnClickListener(this);

		// Assumes a two-digit "HH:mm" time: for "07:30" the hour views get "0" and "7", and the
		// minute views get "3" and "0".
		String hourString = timeLockInfo.getLockTime().split(":")[0];
		fDigitOfHour.setText(hourString.substring(0, 1));
		sDigitOfHour.setText(hourString.substring(1));
		String minuteString = timeLockInfo.getLockTime().split(":")[1];
		fDigitOfMin.setText(minuteString.substring(0, 1));
		sDigitOfMin.setText(minuteString.substring(1));

		locktitle.setText(timeLockInfo.getLockTitle());
		repeatLock.setChecked(timeLockInfo.isRepeat());
		// Overwrites the placeholder set earlier with the profile matched in the loop above.
		profileName.setText(proflieNames[selectedProfile]);

		String repeatDays = timeLockInfo.getRepeatDays();
		if (repeatDays.length() > 0) {

			// Each stored name simulates a tap, so it goes through onClick and both colours the
			// view and sets its tag to 1. For "Mon,Wed", only Monday and Wednesday end up with tag
			// 1.
			String days[] = repeatDays.split(",");
			for (int j = 0; j < days.length; j++) {
				String day = days[j];
				if (day.equalsIgnoreCase("Sun")) {
					sunday.performClick();
				} else if (day.equalsIgnoreCase("Mon")) {
					monday.performClick();
				} else if (day.equalsIgnoreCase("Tue")) {
					tuesday.performClick();
				} else if (day.equalsIgnoreCase("Wed")) {
					wednesday.performClick();
				} else if (day.equalsIgnoreCase("Thu")) {
					thursday.performClick();
				} else if (day.equalsIgnoreCase("Fri")) {
					friday.performClick();
				} else if (day.equalsIgnoreCase("Sat")) {
					saturday.performClick();
				}
			}
		}

		if (timeLockInfo.isRepeat()) {
			dayContaner.setVisibility(View.VISIBLE);
		} else {
			dayContaner.setVisibility(View.GONE);
		}

		// Registered after setChecked above, so filling the form does not fire onCheckedChanged.
		// The visibility is set explicitly just before for that reason.
		repeatLock.setOnCheckedChangeListener(this);

	}

	/**
	 * Display list of profile names
	 */
	private void displayProfilesAlert() {

		// Single-choice list pre-checked at the current selection. Picking a row updates both the
		// index and the visible name, then closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.profile_menu));

		builder.setSingleChoiceItems(proflieNames, selectedProfile,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedProfile = which;
						profileName.setText(proflieNames[selectedProfile]);

						dialog.dismiss();

					}
				});

		AlertDialog alert = builder.create();

		alert.show();
	}

	@Override
	public void onClick(View v) {
		// Dispatches every registered click by comparing the view reference to the stored fields.
		if (v == back) {
			onBackPressed();
		} else if (v == save) {

			saveLock();

		} else if (v == sunday) {
			// Toggle: a tag of 0 paints the layout's second child with the first colour and sets
			// the tag to 1; a tag of 1 restores the second colour and sets it to 0. The other six
			// day branches follow the same pattern.
			int tag = (Integer) sunday.getTag();
			if (tag == 0) {
				sunday.getChildAt(1).setBackgroundColor(
						Color.parseColor("#50C2DD"));
			} else {
				sunday.getChildAt(1).setBackgroundColor(
						Color.parseColor("#A9A9A9"));
			}
			sunday.setTag((tag == 1) ? 0 : 1);

		} else if (v == monday) {
			int tag = (Integer) monday.getTag();
			if (tag == 0) {
				monday.getChildAt(1).setBackgroundColor(
						Color.parseColor("#50C2DD"));
			} else {
				monday.getChildAt(1).setBackgroundColor(
						Color.parseColor("#A9A9A9"));
			}
			monday.setTag((tag == 1) ? 0 : 1);
		} else if (v == tuesday) {
			int tag = (Integer) tuesday.getTag();
			if (tag == 0) {
				tuesday.getChildAt(1).setBackgroundColor(
						Color.parseColor("#50C2DD"));
			} else {
				tuesday.getChildAt(1).setBackgroundColor(
						Color.parseColor("#A9A9A9"));
			}
			tuesday.setTag((tag == 1) ? 0 : 1);
		} else if (v == wednesday) {
			int tag = (Integer) wednesday.getTag();
			if (tag == 0) {
				wednesday.getChildAt(1).setBackgroundColor(
						Color.parseColor("#50C2DD"));
			} else {
				wednesday.getChildAt(1).setBackgroundColor(
						Color.parseColor("#A9A9A9"));
			}
			wednesday.setTag((tag == 1) ? 0 : 1);
		} else if (v == thursday) {
			int tag = (Integer) thursday.getTag();
			if (tag == 0) {
				thursday.getChildAt(1).setBackgroundColor(
						Color.parseColor("#50C2DD"));
			} else {
				thursday.getChildAt(1).setBackgroundColor(
						Color.parseColor("#A9A9A9"));
			}
			thursday.setTag((tag == 1) ? 0 : 1);
		} else if (v == friday) {
			int tag = (Integer) friday.getTag();
			if (tag == 0) {
				friday.getChildAt(1).setBackgroundColor(
						Color.parseColor("#50C2DD"));
			} else {
				friday.getChildAt(1).setBackgroundColor(
						Color.parseColor("#A9A9A9"));
			}
			friday.setTag((tag == 1) ? 0 : 1);
		} else if (v == saturday) {
			int tag = (Integer) saturday.getTag();
			if (tag == 0) {
				saturday.getChildAt(1).setBackgroundColor(
						Color.parseColor("#50C2DD"));
			} else {
				saturday.getChildAt(1).setBackgroundColor(
						Color.parseColor("#A9A9A9"));
			}
			saturday.setTag((tag == 1) ? 0 : 1);
		} else if (v == profileName) {

			displayProfilesAlert();

		} else if (v == timeContainer) {
			// Uses the activity-managed dialog mechanism; onCreateDialog builds the dialog for
			// this id.
			showDialog(TIME_DIALOG_ID);
		}
	}

	/**
	 * Save lock
	 */
	private void saveLock() {
		// An empty title stops the save with a toast; the activity stays open and nothing is
		// changed.
		if (locktitle.getText().toString().equals("")
				|| locktitle.getText().toString().length() == 0) {
			LockerUtil.displayToast(this, "Please enter the lock title");
			isLockSaved = false;
		} else {
			// Runs before any field is updated, so the old repeat flag and intent codes are used
			// to find and cancel the old alarms.
			deleteAlarms(alarmManager, timeLockInfo);
			timeLockInfo.setLockTitle(locktitle.getText().toString());
			// Rebuilds the time from the four digit views, for example "0","7","3","0" into
			// "07:30".
			String time = fDigitOfHour.getText().toString()
					+ sDigitOfHour.getText().toString() + ":"
					+ fDigitOfMin.getText().toString()
					+ sDigitOfMin.getText().toString();
			timeLockInfo.setLockTime(time);
			timeLockInfo.setProfileName(proflieNames[selectedProfile]);
			timeLockInfo.setProfileID(profileInfos.get(selectedProfile)
					.getProfileId());
			timeLockInfo.setRepeat(repeatLock.isChecked());
			String repeatDays = "";
			String intentCodes = "";
			// Walks the days Sunday to Saturday. For each selected day it appends the short name
			// and a request code from AppLockerManager, each followed by a comma. The two lists
			// therefore stay the same length and in the same order.
			if (repeatLock.isChecked()) {

				int tag = (Integer) sunday.getTag();
				if (tag == 1) {
					repeatDays = repeatDays + "Sun" + ",";
				} else {
					repeatDays = "";
				}
				if (tag == 1) {
					intentCodes = intentCodes
							+ ""
							+ AppLockerManager.getInstance(this)
									.getTimeLockRequestcode() + ",";
				} else {
					intentCodes = "";
				}

				tag = (Integer) monday.getTag();
				if (tag == 1) {
					repeatDays = repeatDays + "Mon" + ",";
				}
				if (tag == 1) {
					intentCodes = intentCodes
							+ ""
							+ AppLockerManager.getInstance(this)
									.getTimeLockRequestcode() + ",";

				}

				tag = (Integer) tuesday.getTag();
				if (tag == 1) {
					repeatDays = repeatDays + "Tue" + ",";
				}
				if (tag == 1) {
					intentCodes = intentCodes
							+ ""
							+ AppLockerManager.getInstance(this)
									.getTimeLockRequestcode() + ",";

				}

				tag = (Integer) wednesday.getTag();
				if (tag == 1) {
					repeatDays = repeatDays + "Wed" + ",";
				}
				if (tag == 1) {
					intentCodes = intentCodes
							+ ""
							+ AppLockerManager.getInstance(this)
									.getTimeLockRequestcode() + ",";

				}

				tag = (Integer) thursday.getTag();
				if (tag == 1) {
					repeatDays = repeatDays + "Thu" + ",";
				}
				if (tag == 1) {
					intentCodes = intentCodes
							+ ""
							+ AppLockerManager.getInstance(this)
									.getTimeLockRequestcode() + ",";

				}

				tag = (Integer) friday.getTag();
				if (tag == 1) {
					repeatDays = repeatDays + "Fri" + ",";
				}
				if (tag == 1) {
					intentCodes = intentCodes
							+ ""
							+ AppLockerManager.getInstance(this)
									.getTimeLockRequestcode() + ",";

				}

				tag = (Integer) saturday.getTag();
				if (tag == 1) {
					repeatDays = repeatDays + "Sat" + ",";
				}
				if (tag == 1) {
					intentCodes = intentCodes
							+ ""
							+ AppLockerManager.getInstance(this)
									.getTimeLockRequestcode() + ",";

				}
				// Repeat was ticked but no day was chosen, so the lock is stored as a one-off with
				// a single request code.
				if (repeatDays.equals("")) {
					timeLockInfo.setRepeat(false);
					timeLockInfo.setRepeatDays("Never");
					timeLockInfo.setIntentCode(""
							+ (AppLockerManager.getInstance(this)
									.getTimeLockRequestcode()));
				} else {
					// Drops the trailing comma: "Mon,Wed," becomes "Mon,Wed", and the code list is
					// trimmed the same way.
					timeLockInfo.setRepeatDays(repeatDays.substring(0,
							repeatDays.length() - 1));
					timeLockInfo.setIntentCode(intentCodes.substring(0,
							intentCodes.length() - 1));

				}

			} else {
				timeLockInfo.setRepeatDays("Never");
				timeLockInfo.setIntentCode("" + (AppLockerManager.getInstance(this)
						.getTimeLockRequestcode()));
			}
			// The record is written before scheduling, so it holds the intent codes the alarms are
			// about to use and that a later deleteAlarms will read.
			timeLockInfo.setCreateDate(System.currentTimeMillis());
			DatabaseManager.getInstance(this).updatetimeLock(timeLockInfo);

			if (timeLockInfo.isRepeat()) {
				repeatDays = timeLockInfo.getRepeatDays();
				intentCodes = timeLockInfo.getIntentCode();
				System.out.println("Repeat day = " + repeatDays);
				// repeatDaysArr[index] and intentCodeArr[index] refer to the same day because both
				// strings were built in the same order.
				String repeatDaysArr[] = repeatDays.split(",");
				String intentCodeArr[] = intentCodes.split(",");
				int index = 0;
				for (String dayString : repeatDaysArr) {
					Calendar calendar = Calendar.getInstance();

					Intent i = new Intent(this, AlarmReceiver.class);
					Bundle bundle = new Bundle();
					// Each alarm's broadcast carries the profile id as a string and the lock title
					// for AlarmReceiver.
					bundle.putString("profileID",
							"" + timeLockInfo.getProfileID());
					bundle.putString("timeLockTitle",
							timeLockInfo.getLockTitle());
					i.putExtras(bundle);

					calendar.set(Calendar.HOUR_OF_DAY, Integer
							.parseInt(timeLockInfo.getLockTime().split(":")[0]));
					calendar.set(Calendar.MINUTE, Integer
							.parseInt(timeLockInfo.getLockTime().split(":")[1]));
					calendar.set(Calendar.SECOND, 0);

					if (dayString.equalsIgnoreCase("Sun")) {
						// Calendar numbers the days from SUNDAY=1 to SATURDAY=7. Setting
						// DAY_OF_WEEK moves the date within the current week, so the result may
						// already be in the past.
						calendar.set(Calendar.DAY_OF_WEEK, 1);
					} else if (dayString.equalsIgnoreCase("Mon")) {
						calendar.set(Calendar.DAY_OF_WEEK, 2);
					} else if (dayString.equalsIgnoreCase("Tue")) {
						calendar.set(Calendar.DAY_OF_WEEK, 3);
					} else if (dayString.equalsIgnoreCase("Wed")) {
						calendar.set(Calendar.DAY_OF_WEEK, 4);
					} else if (dayString.equalsIgnoreCase("Thu")) {
						calendar.set(Calendar.DAY_OF_WEEK, 5);
					} else if (dayString.equalsIgnoreCase("Fri")) {
						calendar.set(Calendar.DAY_OF_WEEK, 6);
					} else if (dayString.equalsIgnoreCase("Sat")) {
						calendar.set(Calendar.DAY_OF_WEEK, 7);
					}
					int intentCode = Integer.parseInt(intentCodeArr[index]);
					// FLAG_CANCEL_CURRENT replaces any pending intent with the same request code,
					// so the new extras take effect.
					PendingIntent pi = PendingIntent.getBroadcast(this,
							intentCode, i, PendingIntent.FLAG_CANCEL_CURRENT);
					// 604,800,000 ms, which still fits in an int. It is both the push into the
					// next week and the repeat interval.
					long weekInMilisec = 7 * 24 * 60 * 60 * 1000;

					// Makes the calendar compute its time from the fields set so far before the
					// comparison below.
					calendar.getTime();
					// A day and time that already passed this week move one week ahead. For
					// example, Monday 09:00 set on a Wednesday becomes next Monday 09:00.
					if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
						calendar.setTimeInMillis(calendar.getTimeInMillis()
								+ weekInMilisec);
					}

					Date delay = calendar.getTime();

					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
							delay.getTime(), weekInMilisec, pi);
					index++;
				}

			} else {

				// One-off lock: compares the current hour and minute with the lock time to decide
				// whether it is still ahead today.
				Calendar calendar = Calendar.getInstance();

				boolean isInFuture = true;

				if (calendar.get(Calendar.HOUR_OF_DAY) > Integer
						.parseInt(timeLockInfo.getLockTime().split(":")[0])) {
					isInFuture = false;
				} else {
					if (calendar.get(Calendar.HOUR_OF_DAY) == Integer
							.parseInt(timeLockInfo.getLockTime().split(":")[0])) {
						// Equal hour and minute still counts as in the future, even though the
						// alarm second is set to 0 and may already be past.
						if (calendar.get(Calendar.MINUTE) > Integer
								.parseInt(timeLockInfo.getLockTime().split(":")[1])) {
							isInFuture = false;
						}
					}
				}

				// When the time has already passed today, no alarm is registered at all.
				if (isInFuture) {

					Intent i = new Intent(this, AlarmReceiver.class);

					Bundle bundle = new Bundle();
					bundle.putString("profileID",
							"" + timeLockInfo.getProfileID());
					bundle.putString("timeLockTitle",
							timeLockInfo.getLockTitle());
					i.putExtras(bundle);

					calendar.set(Calendar.HOUR_OF_DAY, Integer
							.parseInt(timeLockInfo.getLockTime().split(":")[0]));
					calendar.set(Calendar.MINUTE, Integer
							.parseInt(timeLockInfo.getLockTime().split(":")[1]));
					calendar.set(Calendar.SECOND, 0);

					Date delay = calendar.getTime();

					// For a one-off lock the stored intent code is a single number, set in one of
					// the "Never" branches above.
					int intentCode = Integer.parseInt(timeLockInfo
							.getIntentCode());

					PendingIntent pi = PendingIntent.getBroadcast(this,
							intentCode, i, PendingIntent.FLAG_CANCEL_CURRENT);

					// Registers a single alarm for later today; unlike the repeating branch, it is
					// not rescheduled.
					alarmManager.set(AlarmManager.RTC_WAKEUP, delay.getTime(),
							pi);

				}

			}

			LockerUtil.displayToast(this, "Time lock updated");
			isLockSaved = true;
			// Closes the editor only after a successful save; the empty-title path above keeps it
			// open.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// When the lock is already saved, this override does nothing, since it never calls through
		// to the superclass.
		if (!isLockSaved) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage(getResources().getString(
					R.string.time_lock_save_confirm_msg));

			// The cancel button discards the edits and closes the screen without saving.
			builder1.setNegativeButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							finish();
						}
					});

			builder1.setPositiveButton(
					getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Confirms and saves. With an empty title, saveLock shows its toast
							// and the screen stays open.
							saveLock();

						}
					});

			AlertDialog alert11 = builder1.create();
			alert11.show();

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Shows or hides the day selectors when the repeat box changes; the tags of hidden days
		// are kept.
		if (isChecked) {
			dayContaner.setVisibility(View.VISIBLE);
		} else {
			dayContaner.setVisibility(View.GONE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only TIME_DIALOG_ID is handled; any other id returns null.
		switch (id) {
		case TIME_DIALOG_ID:
			// set time picker as current time
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			// The final true selects 24-hour mode, matching the HOUR_OF_DAY values used for
			// scheduling.
			dialog = new TimePickerDialog(this, timePickerListener, hour,
					minute, true);
			break;

		}
		return dialog;
	}

	/**
	 * Created when the activity instance is constructed, so it exists before any time dialog can
	 * be built.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {

			// pad guarantees two characters, so the substring split always fills both digit views,
			// for example 9 giving "0" and "9".
			String hourString = pad(selectedHour);
			fDigitOfHour.setText(hourString.substring(0, 1));
			sDigitOfHour.setText(hourString.substring(1));

			String minuteString = pad(selectedMinute);
			fDigitOfMin.setText(minuteString.substring(0, 1));
			sDigitOfMin.setText(minuteString.substring(1));

		}
	};

	private String pad(int val) {
		// Left-pads one-digit values with a zero: 5 gives "05", while 12 stays "12".
		return (val >= 10) ? (String.valueOf(val)) : ("0" + String.valueOf(val));
	}

	/**
	 * Cancels the alarms for the request codes stored in data, reading the list for a repeating
	 * lock and a single code otherwise.
	 */
	private void deleteAlarms(AlarmManager alarmManager, TimeLockInfo data) {
		if (data.isRepeat()) {
			String intentCodeArr[] = data.getIntentCode().split(",");
			for (String intentCodeString : intentCodeArr) {

				int intentCode = Integer.parseInt(intentCodeString);
				// The intent has no extras. PendingIntent matching ignores extras, so it still
				// finds the broadcasts scheduled with profile extras under the same request code.
				Intent i = new Intent(this, AlarmReceiver.class);
				// FLAG_NO_CREATE returns null when no matching pending intent exists, so codes
				// that were never scheduled are skipped rather than created.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
						intentCode, i, PendingIntent.FLAG_NO_CREATE);
				if (pendingIntent != null) {
					alarmManager.cancel(pendingIntent);
				}

			}

		} else {
			int intentCode = Integer.parseInt(data.getIntentCode());
			Intent i = new Intent(this, AlarmReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
					intentCode, i, PendingIntent.FLAG_NO_CREATE);
			if (pendingIntent != null) {
				alarmManager.cancel(pendingIntent);
			}

		}

	}

}
