/*
 * Lets the user create or edit a time lock, which holds a title, a time of day, a profile and
 * optional repeat days, and stores it through DatabaseManager with alarms set by LockerUtil.
 * onCreate builds the views and fills defaults: the current time and the first stored profile.
 * setLockInfo can then load an existing lock into those views. Each day view keeps its selection
 * in an integer tag, 0 for off and 1 for on; onClick toggles and repaints it, and saveLock or
 * updateLock read it to build comma-separated day names with matching alarm request codes.
 * updateLock cancels the lock's old alarms through deleteAlarms before rewriting and rescheduling
 * it.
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

/**
 * The activity is the click listener for every tappable view and the checked-change listener for
 * the repeat box, so onClick and onCheckedChanged tell sources apart by comparing the view against
 * the fields below.
 */
public class AddNewTimeLockActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private LinearLayout back = null;
	private LinearLayout save = null;
	private EditText locktitle = null;
	/**
	 * The hour and minute are kept as four one-character TextViews, and saveLock and updateLock
	 * join them back together. Each view must hold exactly one digit for the stored time to read
	 * HH:MM.
	 */
	private TextView fDigitOfHour = null;
	private TextView sDigitOfHour = null;
	private TextView fDigitOfMin = null;
	private TextView sDigitOfMin = null;
	private TextView tvActivateProfile = null;
	private CheckBox repeatLock = null;
	private CheckBox selectAllDay = null;
	private LinearLayout timeContainer = null;
	private LinearLayout dayContaner = null;
	private EditText profileName = null;
	/**
	 * Built in initUi in the same order as profileInfos, so the single index selectedProfile
	 * addresses both the display name and the profile id.
	 */
	private String[] proflieNames = null;
	private ArrayList<ProfileInfo> profileInfos = null;
	/**
	 * Index into proflieNames and profileInfos. It starts at 0, the first profile, and changes
	 * only through the profile dialog or setLockInfo.
	 */
	private int selectedProfile = 0 ;
	private LinearLayout monday = null;
	private LinearLayout tuesday = null;
	private LinearLayout wednesday = null;
	private LinearLayout sunday = null;
	private LinearLayout thursday = null;
	private LinearLayout friday = null;
	private LinearLayout saturday = null;
	
	/**
	 * Becomes true only after a successful save or update; while it is false, onBackPressed asks
	 * whether to save.
	 */
	private boolean isLockSaved = false;
	
	/**
	 * Painted on a day view's second child when its tag turns from 0 to 1; the other colour is
	 * painted when the tag turns back to 0.
	 */
	private static final String DAY_CONTAINER_BG_COLOR_TAG_0 = "#50C2DD";
	private static final String DAY_CONTAINER_BG_COLOR_TAG_1 = "#A9A9A9";
	
	/**
	 * Id passed to showDialog in onClick and matched in onCreateDialog.
	 */
	static final int TIME_DIALOG_ID = 999;
	
	private AlarmManager alarmManager = null ;
	
	public static int uniqueCode = 0 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_new_timelock_activity);
		initUi();
		isLockSaved = false ;
	}

	private void initUi() {
		back = (LinearLayout) findViewById(R.id.time_lock_back_button_lay);
		LockerUtil.expandTouchArea(back, 100);
		back.setOnClickListener(this);
		save = (LinearLayout) findViewById(R.id.time_lock_right_button);
		save.setOnClickListener(this);
		locktitle = (EditText) findViewById(R.id.add_time_lock_title);
		fDigitOfHour = (TextView) findViewById(R.id.add_time_lock_hour_first_digit);
		sDigitOfHour = (TextView) findViewById(R.id.add_time_lock_hour_second_digit);
		fDigitOfMin = (TextView) findViewById(R.id.add_time_lock_minute_first_digit);
		sDigitOfMin = (TextView) findViewById(R.id.add_time_lock_minute_second_digit);
		repeatLock = (CheckBox) findViewById(R.id.add_time_lock_checkbox);
		selectAllDay = (CheckBox) findViewById(R.id.add_time_lock_select_all_checkbox);
		tvActivateProfile = (TextView)findViewById(R.id.tv_activate_profile);
		tvActivateProfile.setText(getResources().getString(
				R.string.activate_profile));
		
		dayContaner = (LinearLayout) findViewById(R.id.add_new_time_lock_day_container);
		
		// Every day starts with tag 0, meaning unselected. setLockInfo relies on this when it
		// replays saved days by clicking them, because each click flips 0 to 1.
		sunday = (LinearLayout) findViewById(R.id.sunday);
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
		profileName = (EditText) findViewById(R.id.add_time_lock_profile_name);
		// The defaults below read index 0, so at least one stored profile is required; with an
		// empty list, proflieNames[0] throws ArrayIndexOutOfBoundsException.
		profileInfos = DatabaseManager.getInstance(this).getProfiles();
		proflieNames = new String[profileInfos.size()];
		int i = 0 ;
		for(ProfileInfo inf : profileInfos){
			proflieNames[i] = inf.getProfileName();
			i++;
		}
		profileName.setText(proflieNames[0]);
		profileName.setOnClickListener(this);
		// The shown time starts at the current clock time split into digits, e.g. 9:05 gives
		// "0","9","0","5".
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        String hourString = pad(hour);
        fDigitOfHour.setText(hourString.substring(0, 1));
        sDigitOfHour.setText(hourString.substring(1));
        String minuteString = pad(minute);
        fDigitOfMin.setText(minuteString.substring(0, 1));
        sDigitOfMin.setText(minuteString.substring(1));
        repeatLock.setOnCheckedChangeListener(this);
        // selectAllDay mirrors the day tags with its own tag, where 0 means not every day is
        // selected.
        selectAllDay.setTag(0);
        selectAllDay.setOnClickListener(this);
        
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	}
	
	/**
	 * Loads a stored lock into views that initUi has already set up. The profile index is found by
	 * matching profile ids; if none matches, selectedProfile keeps its previous value. The stored
	 * time must be "HH:MM" with two-digit parts, because each part is split into two one-character
	 * views.
	 */
	protected void setLockInfo(TimeLockInfo timeLockInfo) {
		int i = 0 ;
		for(ProfileInfo inf : profileInfos){
			if(inf.getProfileId()==timeLockInfo.getProfileID()){
				selectedProfile = i;
				break;
			}
			i++;
		}
		((TextView)findViewById(R.id.time_lock_header_middle_text)).setText(timeLockInfo.getLockTitle());
		profileName.setText(proflieNames[0]);
		profileName.setOnClickListener(this);
		// E.g. "07:35" gives the hour "07", shown as "0" and "7", and the minutes "35", shown as
		// "3" and "5".
		String hourString = timeLockInfo.getLockTime().split(":")[0];
        fDigitOfHour.setText(hourString.substring(0, 1));
        sDigitOfHour.setText(hourString.substring(1));
        String minuteString = timeLockInfo.getLockTime().split(":")[1];
        fDigitOfMin.setText(minuteString.substring(0, 1));
        sDigitOfMin.setText(minuteString.substring(1));
        locktitle.setText(timeLockInfo.getLockTitle());
        repeatLock.setChecked(timeLockInfo.isRepeat());
		profileName.setText(proflieNames[selectedProfile]);
		String repeatDays = timeLockInfo.getRepeatDays();
        // Days are stored as comma-separated localized names. Each name that matches a day
        // resource string is replayed through performClick, which sets that day's tag to 1,
        // repaints it and refreshes the select-all box. Names that match no resource are skipped.
        if(repeatDays.length()>0){
        	String[] days = repeatDays.split(",");	
        	for(int j = 0 ;j<days.length;j++){
        		String day = days[j];
        		if(day.equalsIgnoreCase(getResources().getString(R.string.sunday))){
        			sunday.performClick();
        		}else if(day.equalsIgnoreCase(getResources().getString(R.string.monday))){
        			monday.performClick();
        		}else if(day.equalsIgnoreCase(getResources().getString(R.string.tuesday))){
        			tuesday.performClick();
        		}else if(day.equalsIgnoreCase(getResources().getString(R.string.wednesday))){
        			wednesday.performClick();
        		}else if(day.equalsIgnoreCase(getResources().getString(R.string.thursday))){
        			thursday.performClick();
        		}else if(day.equalsIgnoreCase(getResources().getString(R.string.friday))){
        			friday.performClick();
        		}else if(day.equalsIgnoreCase(getResources().getString(R.string.satday))){
        			saturday.performClick();
        		}
        	}
        }
        // The day row's visibility is set from the stored repeat flag.
        if(timeLockInfo.isRepeat()){
        	dayContaner.setVisibility(View.VISIBLE);
    	}else{
    		dayContaner.setVisibility(View.GONE);
    	}  
        repeatLock.setOnCheckedChangeListener(this);
    }

	
	/**
	 * Returns null until initUi has run in onCreate.
	 */
	protected AlarmManager getAlarmManager() {
		return alarmManager;
	}

	/**
	 * The dialog opens with the current profile checked. A tap stores the chosen index, shows its
	 * name in the field at once and closes the dialog.
	 */
	private void displayProfilesAlert() {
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
		if (v == back) {
			// The back button closes the screen directly, without the save prompt that
			// onBackPressed shows.
			finish();

		} else if (v == save) {
			saveLock();
		} else if (v==sunday) {
			int tag = (Integer) sunday.getTag();
			if(tag==0){
				sunday.getChildAt(1).setBackgroundColor(Color.parseColor(DAY_CONTAINER_BG_COLOR_TAG_0));
			}else{
				sunday.getChildAt(1).setBackgroundColor(Color.parseColor(DAY_CONTAINER_BG_COLOR_TAG_1));
			}
			sunday.setTag(tag==1?0:1);
			isAllDaySelected();
		} else if (v==monday) {
			int tag = (Integer) monday.getTag();
			if(tag==0){
				monday.getChildAt(1).setBackgroundColor(Color.parseColor(DAY_CONTAINER_BG_COLOR_TAG_0));
			}else{
				monday.getChildAt(1).setBackgroundColor(Color.parseColor(DAY_CONTAINER_BG_COLOR_TAG_1));
			}
			monday.setTag(tag==1?0:1);
			isAllDaySelected();
		} else if (v==tuesday) {
			int tag = (Integer) tuesday.getTag();
			if(tag==0){
				tuesday.getChildAt(1).setBackgroundColor(Color.parseColor(DAY_CONTAINER_BG_COLOR_TAG_0));
			}else{
				tuesday.getChildAt(1).setBackgroundColor(Color.parseColor(DAY_CONTAINER_BG_COLOR_TAG_1));
			}
			tuesday.setTag(tag==1?0:1);
			isAllDaySelected();
		} else if (v==wednesday) {
			int tag = (Integer) wednesday.getTag();
			if(tag==0){
				wednesday.getChildAt(1).setBackgroundColor(Color.parseColor(DAY_CONTAINER_BG_COLOR_TAG_0));
			}else{
				wednesday.getChildAt(1).setBackgroundColor(Color.parseColor(DAY_CONTAINER_BG_COLOR_TAG_1));
			}
			wednesday.setTag(tag==1?0:1);
			isAllDaySelected();
		} else if (v==thursday) {
			int tag = (Integer) thursday.getTag();
			if(tag==0){
				thursday.getChildAt(1).setBackgroundColor(Color.parseColor(DAY_CONTAINER_BG_COLOR_TAG_0));
			}else{
				thursday.getChildAt(1).setBackgroundColor(Color.parseColor(DAY_CONTAINER_BG_COLOR_TAG_1));
			}
			thursday.setTag(tag==1?0:1);
			isAllDaySelected();
		} else if (v==friday) {
			int tag = (Integer) friday.getTag();
			if(tag==0){
				friday.getChildAt(1).setBackgroundColor(Color.parseColor(DAY_CONTAINER_BG_COLOR_TAG_0));
			}else{
				friday.getChildAt(1).setBackgroundColor(Color.parseColor(DAY_CONTAINER_BG_COLOR_TAG_1));
			}
			friday.setTag(tag==1?0:1);
			isAllDaySelected();
		} else if (v==saturday) {
			int tag = (Integer) saturday.getTag();
			if(tag==0){
				saturday.getChildAt(1).setBackgroundColor(Color.parseColor(DAY_CONTAINER_BG_COLOR_TAG_0));
			}else{
				saturday.getChildAt(1).setBackgroundColor(Color.parseColor(DAY_CONTAINER_BG_COLOR_TAG_1));
			}
			saturday.setTag(tag==1?0:1);
			isAllDaySelected();
		}else if (v == profileName) {
			displayProfilesAlert();
		} else if (v == timeContainer) {
			// This is a managed dialog: the activity builds it once through onCreateDialog and
			// reuses it on later taps.
			showDialog(TIME_DIALOG_ID);
		}else if (v == selectAllDay) {
			// The select-all box is driven by its tag rather than by its own toggle. Tag 0 selects
			// every day and tag 1 clears every day, and setChecked forces the matching checked
			// state.
			int tag = (Integer) selectAllDay.getTag();
			if(tag==0){
				selectAllDay.setChecked(true);
				manageSelection(true);
			}else{
				selectAllDay.setChecked(false);
				manageSelection(false);
			}
			selectAllDay.setTag(tag==1?0:1);
		}
	}
	
	/**
	 * Checks the seven tags from Sunday to Saturday and checks selectAllDay only when every one is
	 * 1; any 0 unchecks it. The box's tag is then synced to its checked state, so the next tap on
	 * it goes the right way.
	 */
	private void isAllDaySelected(){
		int sunTag = (Integer) sunday.getTag();
		if(sunTag==1){
			int monTag = (Integer) monday.getTag();
			if(monTag==1){
				int tueTag = (Integer) tuesday.getTag();
				if(tueTag==1){
					int widTag = (Integer) wednesday.getTag();
					if(widTag==1){
						int thuTag = (Integer) thursday.getTag();
						if(thuTag==1){
							int friTag = (Integer) friday.getTag();
							if(friTag==1){
								int satTag = (Integer) saturday.getTag();
								if(satTag==1){
									selectAllDay.setChecked(true);
								}else{
									selectAllDay.setChecked(false);
								}
							}else{
								selectAllDay.setChecked(false);
							}
						}else{
							selectAllDay.setChecked(false);
						}
					}else{
						selectAllDay.setChecked(false);
					}
				}else{
					selectAllDay.setChecked(false);
				}
			}else{
				selectAllDay.setChecked(false);
			}
		}else{
			selectAllDay.setChecked(false);
		}
		selectAllDay.setTag(selectAllDay.isChecked()?1:0);
	}
	
	/**
	 * Sets every tag to the opposite of the goal, then clicks each day so the click handler flips
	 * it to the goal and repaints it. For true, the tags are set to 0, and each click paints the
	 * selected colour and sets the tag to 1. Each click also runs isAllDaySelected, so after the
	 * last click selectAllDay matches the result.
	 */
	private void manageSelection(boolean isChecked){
		if(isChecked){
			sunday.setTag(0);	
			monday.setTag(0);	
			tuesday.setTag(0);	
			wednesday.setTag(0);	
			thursday.setTag(0);	
			friday.setTag(0);	
			saturday.setTag(0);	
			sunday.performClick();	
			monday.performClick();	
			tuesday.performClick();	
			wednesday.performClick();	
			thursday.performClick();	
			friday.performClick();	
			saturday.performClick();	
		}else{
			sunday.setTag(1);	
			monday.setTag(1);	
			tuesday.setTag(1);	
			wednesday.setTag(1);	
			thursday.setTag(1);	
			friday.setTag(1);	
			saturday.setTag(1);	
			sunday.performClick();	
			monday.performClick();	
			tuesday.performClick();	
			wednesday.performClick();	
			thursday.performClick();	
			friday.performClick();	
			saturday.performClick();	
		
		}
	}
	
	/**
	 * Reads the form into a new TimeLockInfo and inserts it. Only when the insert returns an id
	 * other than -1 does it set the alarm, mark the lock saved and close the screen. An empty
	 * title only shows a toast and leaves the screen open.
	 */
	protected void saveLock(){
		if(locktitle.getText().toString().equals("")||locktitle.getText().toString().length()==0){
			LockerUtil.displayToast(AddNewTimeLockActivity.this, getResources().getString(R.string.location_lock_enter_title));
			isLockSaved = false ;
		}else{
			TimeLockInfo timeLockInfo = new TimeLockInfo();
			timeLockInfo.setLockTitle(locktitle.getText().toString());
			// Joins the four digit views, e.g. "0","7","3","5" gives "07:35".
			String time = fDigitOfHour.getText().toString() +
							sDigitOfHour.getText().toString() + ":" +
							fDigitOfMin.getText().toString() +
							sDigitOfMin.getText().toString() ;
			timeLockInfo.setLockTime(time);
			timeLockInfo.setProfileName(proflieNames[selectedProfile]);
			timeLockInfo.setProfileID(profileInfos.get(selectedProfile).getProfileId());
			timeLockInfo.setRepeat(repeatLock.isChecked());
			// With repeat on, the helper may still turn the lock into a non-repeating one if no
			// day is selected.
			if(repeatLock.isChecked()){
				timeLockInfo =  configureThetimeLockForRepeatingDays(timeLockInfo);
			}else{
				// A one-time lock stores the never string as its days and a single freshly
				// requested request code.
				timeLockInfo.setRepeatDays(getResources().getString(R.string.never));
				timeLockInfo.setIntentCode(String.valueOf(AppLockerManager.getInstance(this).getTimeLockRequestcode()));
			}
			timeLockInfo.setCreateDate(System.currentTimeMillis());
			long id = DatabaseManager.getInstance(this).savetimeLock(timeLockInfo);
			// An id of -1 means the insert failed, and the user is asked to change the name or
			// time.
			if(id!=-1){
				LockerUtil.displayToast(AddNewTimeLockActivity.this, getResources().getString(R.string.time_lock_created));
				isLockSaved = true;
				LockerUtil.setAlarmInAlarmManagerOfTimeLock(this,timeLockInfo,alarmManager);
				finish();
			}else{
				LockerUtil.displayToast(AddNewTimeLockActivity.this, getResources().getString(R.string.change_lock_name_or_time));
			}
		}
	}
	
	/**
	 * Updates an existing time lock and reschedules its alarms.
	 * @param timeLockInfo
	 */
	protected void  updateLock(TimeLockInfo timeLockInfo){
		// Applies the same empty-title check as saveLock; the lock is left untouched when it
		// fails.
		if(locktitle.getText().toString().equals("")||locktitle.getText().toString().length()==0){
			LockerUtil.displayToast(AddNewTimeLockActivity.this, getResources().getString(R.string.location_lock_enter_title));
			isLockSaved = false ;
		}else{
			//delete all alarms by using alarm manager
			deleteAlarms(alarmManager , timeLockInfo);
			// The old alarms must be cancelled above before these fields change, because the
			// branches below replace the intent codes that deleteAlarms looks the alarms up by.
			timeLockInfo.setLockTitle(locktitle.getText().toString());
			String time = fDigitOfHour.getText().toString() +
							sDigitOfHour.getText().toString() + ":" +
							fDigitOfMin.getText().toString() +
							sDigitOfMin.getText().toString() ;
			timeLockInfo.setLockTime(time);
			timeLockInfo.setProfileName(proflieNames[selectedProfile]);
			timeLockInfo.setProfileID(profileInfos.get(selectedProfile).getProfileId());
			timeLockInfo.setRepeat(repeatLock.isChecked());
			if(repeatLock.isChecked()){
				timeLockInfo =  configureThetimeLockForRepeatingDays(timeLockInfo);
			}else{
				timeLockInfo.setRepeatDays(getResources().getString(R.string.never));
				timeLockInfo.setIntentCode(String.valueOf(AppLockerManager.getInstance(this).getTimeLockRequestcode()));
			}
			// The create date is reset to the time of the update.
			timeLockInfo.setCreateDate(System.currentTimeMillis());
			// The value returned by updatetimeLock is not read here; rescheduling, the toast and
			// finish follow in every case.
			DatabaseManager.getInstance(this).updatetimeLock(timeLockInfo);
			LockerUtil.setAlarmInAlarmManagerOfTimeLock(this, timeLockInfo, alarmManager);
			LockerUtil.displayToast(AddNewTimeLockActivity.this, getResources().getString(R.string.time_lock_updated));
			isLockSaved = true;
			finish();
		}
	
	}
	
	/**
	 * Builds two parallel comma-separated lists in Sunday-to-Saturday order: the names of days
	 * whose tag is 1, and one freshly requested alarm request code per such day. The nth code
	 * therefore belongs to the nth day. E.g. Monday and Friday give the two resource names joined
	 * by a comma and two codes in the same order, once the trailing comma is trimmed.
	 */
	private TimeLockInfo configureThetimeLockForRepeatingDays(TimeLockInfo timeLockInfo){
		String repeatDays = "";
		String intentCodes = "";
		int sundayTag = (Integer)sunday.getTag();
		if(sundayTag==1){
			repeatDays+=getResources().getString(R.string.sunday)+",";
		}else{
			repeatDays = "";
		}
		if(sundayTag==1){
			intentCodes += String.valueOf(AppLockerManager.getInstance(this).getTimeLockRequestcode())+",";
		}else{
			intentCodes = "";
		}
		int mondayTag = (Integer)monday.getTag();
		if(mondayTag==1){
			repeatDays+=getResources().getString(R.string.monday)+",";
		}
		if(mondayTag==1){
			intentCodes += String.valueOf(AppLockerManager.getInstance(this).getTimeLockRequestcode())+",";
		}
		int tuesdayTag = (Integer)tuesday.getTag();
		if(tuesdayTag==1){
			repeatDays+=getResources().getString(R.string.tuesday)+",";
		}
		if(tuesdayTag==1){
			intentCodes += String.valueOf(AppLockerManager.getInstance(this).getTimeLockRequestcode())+",";
		}
		int WednesdayTag = (Integer)wednesday.getTag();
		if(WednesdayTag==1){
			repeatDays+=getResources().getString(R.string.wednesday)+",";
		}			
		if(WednesdayTag==1){
			intentCodes += String.valueOf(AppLockerManager.getInstance(this).getTimeLockRequestcode())+",";
		}
		int thurdayTag = (Integer)thursday.getTag();
		if(thurdayTag==1){
			repeatDays+=getResources().getString(R.string.thursday)+",";
		}
		if(thurdayTag==1){
			intentCodes += String.valueOf(AppLockerManager.getInstance(this).getTimeLockRequestcode())+",";
		}
		int fridayTag = (Integer)friday.getTag();
		if(fridayTag==1){
			repeatDays+=getResources().getString(R.string.friday)+",";
		}			
		if(fridayTag==1){
			intentCodes += String.valueOf(AppLockerManager.getInstance(this).getTimeLockRequestcode())+",";
		}
		int saturdayTag = (Integer)saturday.getTag();
		if(saturdayTag==1){
			repeatDays+=getResources().getString(R.string.satday)+",";
		}			
		if(saturdayTag==1){
			intentCodes += String.valueOf(AppLockerManager.getInstance(this).getTimeLockRequestcode())+",";
		}
		// If no day is selected, the lock is stored as non-repeating even though the repeat box
		// was checked, with the never string and a single code.
		if(repeatDays.equals("")){
			timeLockInfo.setRepeat(false);
			timeLockInfo.setRepeatDays(getResources().getString(R.string.never));
			timeLockInfo.setIntentCode(String.valueOf(AppLockerManager.getInstance(this).getTimeLockRequestcode()));
		}else{
			// Drops the comma added after the last entry of each list.
			timeLockInfo.setRepeatDays(repeatDays.substring(0, repeatDays.length()-1));
			timeLockInfo.setIntentCode(intentCodes.substring(0, intentCodes.length()-1));
		}
		return timeLockInfo;
	}

	@Override
	public void onBackPressed() {
		if(!isLockSaved){
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage(getResources().getString(R.string.time_lock_save_confirm_msg));
			builder1.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
               
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder1.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // saveLock closes the screen only when it saved, so a declined entry (empty
                    // title or failed insert) is kept.
                    saveLock();
                }
            });
			builder1.create().show();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The repeat box controls whether the day row and the select-all box are shown. Day tags
		// keep their values while hidden, but saving ignores them while repeat is off.
		if(buttonView == repeatLock){
			if(isChecked){
				selectAllDay.setVisibility(View.VISIBLE);
				dayContaner.setVisibility(View.VISIBLE);
			}else{
				selectAllDay.setVisibility(View.GONE);
				dayContaner.setVisibility(View.GONE);
			}
		}else if(buttonView == selectAllDay){
			
		}
	}

	/**
	 * Writes the chosen time into the four digit views, e.g. 14:07 gives "1","4","0","7".
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = 
            new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
  
				String hour = pad(selectedHour);
				fDigitOfHour.setText(hour.substring(0, 1));
				sDigitOfHour.setText(hour.substring(1));
				
				String min  = pad(selectedMinute);
				fDigitOfMin.setText(min.substring(0, 1));
				sDigitOfMin.setText(min.substring(1));

		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		 Dialog dialog = null;
		    switch (id) {
		    case TIME_DIALOG_ID:
		        // set time picker as current time
		    	final Calendar c = Calendar.getInstance();
				int hour = c.get(Calendar.HOUR_OF_DAY);
		        int minute = c.get(Calendar.MINUTE);
		        dialog =  new TimePickerDialog(this, timePickerListener, hour, minute,true);
		    }
	    return dialog;
	}

	/**
	 * Zero-pads to two characters, e.g. 7 gives "07" and 15 gives "15", because callers split the
	 * result character by character.
	 */
	private String pad(int val) {
		return val >= 10 ? String.valueOf(val) : "0" + String.valueOf(val);
	}
	
	/**
	 * Cancels a lock's alarms by rebuilding a PendingIntent for AlarmReceiver under each stored
	 * request code. FLAG_NO_CREATE returns null when no matching PendingIntent exists, so codes
	 * with no pending alarm are skipped. Every code must be a decimal integer, or parseInt throws
	 * NumberFormatException.
	 */
	private void deleteAlarms(AlarmManager alarmManager ,TimeLockInfo data){
		if(data.isRepeat()){
			String[] intentCodeArr = data.getIntentCode().split(",");
			for(String code:intentCodeArr){
				int intentCode = Integer.parseInt(code);
				Intent i = new Intent(this, AlarmReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, intentCode, i,PendingIntent.FLAG_NO_CREATE);
				if(pendingIntent!=null){
					alarmManager.cancel(pendingIntent);
				}
			}
		}else{
			// A non-repeating lock holds a single code, not a list.
			int intentCode = Integer.parseInt(data.getIntentCode());
			Intent i = new Intent(this, AlarmReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, intentCode, i,PendingIntent.FLAG_NO_CREATE);
			if(pendingIntent!=null){
				alarmManager.cancel(pendingIntent);
			}
		}
	}
}
