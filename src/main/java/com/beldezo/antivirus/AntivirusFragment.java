/*
 * Shows a switch that starts and stops the FireScanVpnService, keeps the switch in step with the
 * service's static state, and offers a button that refreshes scan data in the background. On first
 * use a dimmed panel and a policy checkbox cover the controls until the switch or its button is
 * used, which stores the agreement. onStart syncs the UI from FireScanVpnService.state and
 * registers a local broadcast receiver, and each state broadcast then drives one of the three
 * setButtonStatus methods. Turning the switch on goes through VpnService.prepare, an optional
 * explanation dialog and the system consent screen before onActivityResult starts the service. The
 * isRefreshing flag is shared by the initializing state and the update task, and it blocks a
 * second update while either is active.
 */
package com.beldezo.antivirus;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.FirescanPrivacyPolicyActivity;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AntivirusFragment extends Fragment implements View.OnClickListener
{
	private static final String TAG = "AntivirusFragment";
	/**
	 * Opened through LockerUtil.openURL when the barrier1_url view is clicked.
	 */
	private static final String BARRIER1_URL = "https://www.av-partner.example";

	/**
	 * Created in onActivityCreated, registered in onStart, unregistered in onStop and set to null
	 * in onDestroyView, so onActivityCreated must have run before the next onStart registers it.
	 */
	private AntivirusVpnServiceStatusReceiver serviceStatusReceiver;
	/**
	 * Only broadcasts with this action reach the receiver.
	 */
	private IntentFilter serviceStatusIntentFilter;

	private RelativeLayout antivirusButton;
	private RelativeLayout pb;
	private LinearLayout antivirusButtnWrapper;
	private LinearLayout policyWrapper;
	private TextView switchBtnLabel;
	private SwitchCompat mSwitch;
	private TextView textLastUpdate;

	private LinearLayout updateAvBtn;

	/**
	 * True while the service is initializing or an update task runs. The update button's click
	 * handler returns early while it is set.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set true at the end of onActivityCreated and false in onDestroyView. Dialog callbacks check
	 * it so they do nothing once the view is gone.
	 */
	private boolean isFragmentShowing = false;
	/**
	 * Passed to startActivityForResult and matched in onActivityResult. initVpnAndStart also calls
	 * onActivityResult directly with it when no consent screen is needed.
	 */
	protected static final int REQ_CODE_VPN_SERVICE = 3412;

	private MaterialDialog enableVpnDialog;
	private MaterialDialog dialogDisableDoze;

	/**
	 * Holds the state of the dialog's "don't show again" checkbox. When true,
	 * checkBatteryOptimization shows no dialog.
	 */
	private static final String PREF_KEY_NO_DOZE = "disableDozeModeForOurApp";

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.antivirus_fragment, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// initUi reads views through getView(), which is available here because onCreateView has
		// already returned the layout.
		initUi();

		try
		{
			// If the host is not a LandingScreen, the cast failure is caught and only printed.
			LandingScreen activity = (LandingScreen) getActivity();
			if (activity != null) activity.initHelpScreen();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		serviceStatusReceiver = new AntivirusVpnServiceStatusReceiver();
		serviceStatusIntentFilter = new IntentFilter("intentFilterActionToUpdateStatusOfVpnService");

		isFragmentShowing = true;
	}

	private TextView dividerUnderPolicy;
	private void initUi()
	{
		noPolicyBlocker = getView().findViewById(R.id.no_policy_blocker_dimmed_panel);
		policyWrapper = getView().findViewById(R.id.policy_wrapper);
		cbPrivacy = getView().findViewById(R.id.cb_policy_agree);
		agreeText = getView().findViewById(R.id.agree_policy_text);
		TextView firescanPrivacyPolicyTv = getView().findViewById(R.id.firescan_privacy_policy_link);
		firescanPrivacyPolicyTv.setOnClickListener(firescanPolicyUrlClickListener);
		dividerUnderPolicy = getView().findViewById(R.id.divider_under_policy);

		// To indent the user,that he need to agree with privacy policy
		// if already once agreed, then don't disable or dim screen
		boolean isUserAgreeWithPrivacyPolicy = LockerUtil.getPreferences(getContext()).getBoolean(PREF_IS_PRIVACY_POLICY_AGREED, false);
		// The preference defaults to false, so the gate shows until a click stores the agreement.
		if (!isUserAgreeWithPrivacyPolicy)
		{
			// Until agreement is stored, the service is stopped each time the UI is built.
			FireScanVpnService.publicStop(getContext());

			dividerUnderPolicy.setVisibility(View.VISIBLE);;
			noPolicyBlocker.setVisibility(View.VISIBLE);
			// The panel is clickable, so taps land on it and flash the policy area instead of
			// reaching the controls.
			noPolicyBlocker.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					highlightPolicyCheckbox();
				}
			});
			policyWrapper.setVisibility(View.VISIBLE);
			colorAgreeText();
			agreeText.setOnClickListener(firescanPolicyUrlClickListener);

			// The checkbox only hides or shows the blocker. The agreement is persisted by
			// firescanClick or onClick when the switch or its button is used.
			cbPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton checkBoxBtn, boolean isChecked)
				{
					if (isChecked) noPolicyBlocker.setVisibility(View.GONE);
					else noPolicyBlocker.setVisibility(View.VISIBLE);
				}
			});
		}

		mSwitch = (SwitchCompat) getView().findViewById(R.id.switch_antivirus);
		// A click stores the agreement. The checked-state change itself is handled by
		// switchListener, which initSwitchButton attaches.
		mSwitch.setOnClickListener(firescanClick);


		antivirusButtnWrapper = getView().findViewById(R.id.switch_wrapper);
		antivirusButton = getView().findViewById(R.id.antivirus_switch_btn);
		antivirusButton.setOnClickListener(this);

		switchBtnLabel = getView().findViewById(R.id.antivirus_btn_label);

		getView().findViewById(R.id.barrier1_url).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				LockerUtil.openURL(BARRIER1_URL, getActivity());
			}
		});

		pb = getView().findViewById(R.id.antivirus_pb);

		textLastUpdate = getView().findViewById(R.id.last_update_label);
		updateLastUpdateTime();

		// This button lives in the host activity's layout, so onStart and onStop show and hide it
		// as the fragment becomes visible or hidden.
		updateAvBtn = ((LandingScreen)getActivity()).updateAvBtn;
		updateAvBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isRefreshing) return;
				if (LockerUtil.isNetworkConnected(getContext()))
				{
					new CheckForUpdatesTask(getContext()).execute();
				} else Toast.makeText(getContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
			}
		});

		// When firescan is on, then check battery optimization
		if (FireScanVpnService.state == FireScanVpnService.State.ON) checkBatteryOptimization();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Broadcasts sent while the fragment was stopped were missed because the receiver was
		// unregistered, so the UI is rebuilt from the static state first.
		initSwitchButton();

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(serviceStatusReceiver, serviceStatusIntentFilter);

		if (updateAvBtn != null) updateAvBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((LandingScreen) getActivity()).disableHelpDrawer(true);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		((LandingScreen) getActivity()).disableHelpDrawer(false);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(serviceStatusReceiver);

		if (updateAvBtn != null) updateAvBtn.setVisibility(View.GONE);
	}

	private void initSwitchButton()
	{
		if (FireScanVpnService.state == FireScanVpnService.State.ON) setButtonStatusON();
		else if (FireScanVpnService.state == FireScanVpnService.State.OFF) setButtonStatusOFF();
		else if (FireScanVpnService.state == FireScanVpnService.State.INITIALIZING) setButtonStatusInitializing();

		// to prevent cyclec trigerring
		mSwitch.setOnCheckedChangeListener(null);
		// Checked for ON and INITIALIZING. For example, INITIALIZING gives a checked but disabled
		// switch. With the listener detached, this call neither starts nor stops the service.
		mSwitch.setChecked(FireScanVpnService.state != FireScanVpnService.State.OFF);
		mSwitch.setOnCheckedChangeListener(switchListener);
	}

	private View.OnClickListener firescanPolicyUrlClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			FirescanPrivacyPolicyActivity.launch(getContext());
		}
	};

	private TextView agreeText;
	/**
	 * Colours and underlines one character range of the agree_to_policy text. The range is chosen
	 * by language: the index stored in preferences (default 0) picks an entry of language_locale,
	 * and "auto" falls back to the system locale's language.
	 */
	private void colorAgreeText()
	{
		agreeText.setText(R.string.agree_to_policy, TextView.BufferType.SPANNABLE);
		Spannable span = (Spannable) agreeText.getText();

		int colorToUse = Color.BLUE;

		int begin = 0;
		int end = 0;

		SharedPreferences pref = LockerUtil.getPreferences(getActivity());
		int currentLanguageIndex = pref.getInt("selected_language_by_user", 0);
		String currentLanguage = getResources().getStringArray(R.array.language_locale)[currentLanguageIndex];
		if (currentLanguage.equals("auto")) currentLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();

		switch (currentLanguage)
		{
			case "en":
				// For "en" the span covers characters 15 up to, but not including, 38.
				begin = 15;
				end = 38;
				break;

			case "ru":
				begin = 13;
				end = 50;
				break;

			case "de":
				begin = 15;
				end = 45;
				break;

			case "es":
				begin = 24;
				end = 58;
				break;

			case "fr":
				begin = 13;
				end = 54;
				break;

			case "pl":
				begin = 14;
				end = 43;
				break;

			case "it":
				begin = 8;
				end = 48;
				break;

			case "pt":
				begin = 12;
				end = 47;
				break;

			default:
				// For an unlisted language the range 0 to 0 is empty, so the text shows no colour.
				begin = 0;
				end = 0;
				break;
		}

		// If setSpan throws, for example for a range past the end of a shorter translation, the
		// exception is only printed and the text stays plain.
		try
		{
			span.setSpan(new ForegroundColorSpan(colorToUse), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new UnderlineSpan(), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private CheckBox cbPrivacy;
	private static final String PREF_IS_PRIVACY_POLICY_AGREED = "isUserAgreeWithPrivacyPolicy";
	private LinearLayout noPolicyBlocker;
	/**
	 * Persists the agreement and removes the policy row and divider. This listener is attached
	 * only to the switch.
	 */
	View.OnClickListener firescanClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			LockerUtil.getPreferences(getContext()).edit().putBoolean(PREF_IS_PRIVACY_POLICY_AGREED, true).apply();
			policyWrapper.setVisibility(View.GONE);
			dividerUnderPolicy.setVisibility(View.GONE);
		}
	};

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.antivirus_switch_btn)
		{
			// toggle() changes the checked state, which fires switchListener and starts or stops
			// the service.
			mSwitch.toggle();

			LockerUtil.getPreferences(getContext()).edit().putBoolean(PREF_IS_PRIVACY_POLICY_AGREED, true).apply();
			policyWrapper.setVisibility(View.GONE);
			dividerUnderPolicy.setVisibility(View.GONE);
		}
	}

	/**
	 * The only state method guarded against a null context, since a broadcast can arrive while the
	 * fragment is detached. It re-enables the controls, clears isRefreshing, hides the progress
	 * bar and records the state as an analytics user property.
	 */
	private void setButtonStatusON()
	{
		if (getContext() == null) return;
		antivirusButtnWrapper.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.material_cyan_700));
		switchBtnLabel.setText(R.string.firescan_on);
		antivirusButton.setEnabled(true);
		mSwitch.setEnabled(true);

		updateAvBtn.setEnabled(true);
		updateAvBtn.setAlpha(1.0f);

		isRefreshing = false;
		pb.setVisibility(View.GONE);

		// report to Firebase Analytics
		FirebaseAnalytics.getInstance(getContext()).setUserProperty("firescan_user", "firescan_on");
	}

	/**
	 * Disables the switch, the button and the update button, and sets isRefreshing so an update
	 * cannot start while the service initializes.
	 */
	private void setButtonStatusInitializing()
	{
		antivirusButtnWrapper.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_gray_750));
		switchBtnLabel.setText(R.string.firescan_initializing);
		antivirusButton.setEnabled(false);
		mSwitch.setEnabled(false);

		updateAvBtn.setEnabled(false);
		updateAvBtn.setAlpha(0.5f);

		isRefreshing = true;
		pb.setVisibility(View.VISIBLE);
	}

	private void setButtonStatusOFF()
	{
		antivirusButtnWrapper.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_red));
		switchBtnLabel.setText(R.string.firescan_off);
		antivirusButton.setEnabled(true);
		mSwitch.setEnabled(true);

		// Unchecks the switch with the listener detached, so a failed or cancelled start resets
		// the UI without calling publicStop.
		mSwitch.setOnCheckedChangeListener(null);
		mSwitch.setChecked(false);
		mSwitch.setOnCheckedChangeListener(switchListener);

		updateAvBtn.setEnabled(true);
		updateAvBtn.setAlpha(1.0f);

		isRefreshing = false;
		pb.setVisibility(View.GONE);

		// report to Firebase Analytics
		FirebaseAnalytics.getInstance(getContext()).setUserProperty("firescan_user", "firescan_off");
	}

	/**
	 * Dismisses any open dialogs so they do not outlive the view. Clearing isFragmentShowing makes
	 * late dialog callbacks return early.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		serviceStatusReceiver = null;

		if (dialogDisableDoze != null)
		{
			dialogDisableDoze.dismiss();
			dialogDisableDoze = null;
		}

		if (enableVpnDialog != null)
		{
			enableVpnDialog.dismiss();
			enableVpnDialog = null;
		}

		isFragmentShowing = false;
	}

	/**
	 * Both branches disable the controls. They stay disabled until a state broadcast, or the OFF
	 * fallback in initVpnAndStart and onActivityResult, enables them again.
	 */
	CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
		{
			if (isChecked)
			{
				antivirusButton.setEnabled(false);
				mSwitch.setEnabled(false);
				initVpnAndStart();
			}
			else
			{
				antivirusButton.setEnabled(false);
				mSwitch.setEnabled(false);
				FireScanVpnService.publicStop(getContext());
			}
		}
	};

	/**
	 * VpnService.prepare returns null when consent is already granted. In that case the flow jumps
	 * straight to onActivityResult with RESULT_OK. Otherwise an explanation dialog opens the
	 * system consent screen on OK, and Cancel resets to OFF.
	 */
	private void initVpnAndStart()
	{
		setButtonStatusInitializing();

		try
		{
			final Intent vpnPrepareIntent = VpnService.prepare(getContext());

			// Calling onActivityResult here reuses its start path without launching any activity.
			if (vpnPrepareIntent == null) onActivityResult(REQ_CODE_VPN_SERVICE, Activity.RESULT_OK, null);
			else
			{
				enableVpnDialog = new MaterialDialog.Builder(getContext())
						.customView(R.layout.enable_vpn_permission_dialog, true)
						.autoDismiss(true)
						.cancelable(false)
						.title(R.string.firescan_menu)
						.iconRes(R.drawable.ic_verified_user_black_36dp)
						.limitIconToDefaultSize()
						.widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_dark_blue)
						.positiveText(R.string.ok)
						.onPositive(new MaterialDialog.SingleButtonCallback()
						{
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
							{
								if (!isFragmentShowing) return;
								try
								{
									// The result comes back to this fragment's onActivityResult
									// under REQ_CODE_VPN_SERVICE.
									startActivityForResult(vpnPrepareIntent, REQ_CODE_VPN_SERVICE);
								} catch (Throwable e)
								{
									e.printStackTrace();
									setButtonStatusOFF();
								}
							}
						}).negativeText(R.string.cancel)
						.onNegative(new MaterialDialog.SingleButtonCallback()
						{
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
							{
								if (!isFragmentShowing) return;
								setButtonStatusOFF();
							}
						})
						.dismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								// Clears the field so onDestroyView does not dismiss a dialog that
								// is already closed.
								enableVpnDialog = null;
							}
						}).build();
				enableVpnDialog.show();
			}
		} catch (Throwable e)
		{
			// Any failure while preparing or showing the dialog puts the UI back to OFF, so the
			// switch is not left disabled in the initializing state.
			e.printStackTrace();
			setButtonStatusOFF();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQ_CODE_VPN_SERVICE)
		{
			// The UI stays in the initializing state until the service broadcasts ON or OFF.
			if (resultCode == Activity.RESULT_OK) FireScanVpnService.publicStart(getContext());
			else
			{
				setButtonStatusOFF();
				Toast.makeText(getContext(), R.string.vpn_cancelled, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Runs the data update off the main thread. onPreExecute and onPostExecute run on the UI
	 * thread and lock and unlock the controls around it.
	 */
	private class CheckForUpdatesTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Holds the context weakly, so a running task does not keep it reachable. If it has been
		 * collected, doInBackground skips the update.
		 */
		private WeakReference<Context> weakContext;
		public CheckForUpdatesTask(Context context)
		{
			weakContext = new WeakReference<>(context);
		}

		@Override
		protected void onPreExecute()
		{
			antivirusButton.setEnabled(false);
			mSwitch.setEnabled(false);
			antivirusButton.setAlpha(0.7f);
			updateAvBtn.setEnabled(false);
			updateAvBtn.setAlpha(0.5f);
			isRefreshing = true;
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			if (weakContext.get() == null) return null;
			FireScanUpdateUtil.updateBinFiles(weakContext.get());
			return null;
		}

		@Override
		protected void onPostExecute(Void some)
		{
			// The null checks let the task finish harmlessly after the views are gone.
			if (antivirusButton != null) antivirusButton.setEnabled(true);
			if (mSwitch != null) mSwitch.setEnabled(true);
			if (antivirusButton != null) antivirusButton.setAlpha(1.0f);
			if (updateAvBtn != null)
			{
				updateAvBtn.setEnabled(true);
				updateAvBtn.setAlpha(1.0f);
			}
			isRefreshing = false;
			if (pb != null) pb.setVisibility(View.GONE);

			// Reads the stored timestamp again, so the label shows the time just written by the
			// update.
			updateLastUpdateTime();
		}
	}

	/**
	 * Turns the stored update timestamp into "yesterday", "today" or a localized long date. A
	 * value of 0 is treated as never updated and leaves the label unchanged.
	 */
	@Nullable
	private void updateLastUpdateTime()
	{
		long lup = FireScanUpdateUtil.getUpdatedTime(getContext());
		if (lup == 0) return;

		try
		{
			Calendar now = Calendar.getInstance();
			Calendar yesterday = Calendar.getInstance();
			// Going back one day also handles the year boundary. On the first day of a year,
			// yesterday moves to the last day of the previous year, so both the year and the
			// day-of-year comparisons still match.
			yesterday.add(Calendar.DAY_OF_YEAR, -1);

			Calendar someTimeAgo = Calendar.getInstance();
			someTimeAgo.setTime(new Date(lup));

			String dateToDisplay = "";

			// If yesterday
			if (yesterday.get(Calendar.YEAR) == someTimeAgo.get(Calendar.YEAR) &&
					yesterday.get(Calendar.DAY_OF_YEAR) == someTimeAgo.get(Calendar.DAY_OF_YEAR))
			{
				dateToDisplay = getString(R.string.yesterday);
			}

			// If today
			else if (now.get(Calendar.YEAR) == someTimeAgo.get(Calendar.YEAR) &&
					now.get(Calendar.DAY_OF_YEAR) == someTimeAgo.get(Calendar.DAY_OF_YEAR))
			{
				dateToDisplay = getString(R.string.today);
			}

			// On any other date
			else
			{
				// Other dates show the full month name, a two-digit day and a four-digit year in
				// the current configuration's locale.
				SimpleDateFormat fmt = new SimpleDateFormat("MMMM dd, yyyy", getResources().getConfiguration().locale);
				dateToDisplay = fmt.format(new Date(lup));
			}

			textLastUpdate.setText(dateToDisplay);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Maps the State extra of each status broadcast to the matching UI method. A missing extra
	 * gives null, which matches no branch, so nothing changes.
	 */
	private class AntivirusVpnServiceStatusReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent == null) return;

			FireScanVpnService.State state = (FireScanVpnService.State) intent.getSerializableExtra("extraForStatusOfVpnService");
			if (state == FireScanVpnService.State.ON)
			{
				// Check battery optimization for firescan
				checkBatteryOptimization();

				setButtonStatusON();
			}
			else if (state == FireScanVpnService.State.OFF) setButtonStatusOFF();
			else if (state == FireScanVpnService.State.INITIALIZING) setButtonStatusInitializing();
		}
	}

	/**
	 * Flashes the policy row's background from gray to blue and back over one second. It returns
	 * if the view is gone, and each frame checks policyWrapper for null.
	 */
	public void highlightPolicyCheckbox()
	{
		if (getView() == null) return;

		int colorBlue = ContextCompat.getColor(getContext(),com.azeesoftlib.colorpicker.R.color.main_blue);
		int colorOrig = ContextCompat.getColor(getContext(),R.color.main_gray_300);

		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorOrig, colorBlue, colorOrig);
		colorAnimation.setDuration(1000); // milliseconds

		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animator)
			{
				if (policyWrapper != null) policyWrapper.setBackgroundColor((int) animator.getAnimatedValue());
			}
		});

		colorAnimation.start();
	}

	/**
	 * Runs only on API 23 and later. The dialog appears only when LockerUtil reports the app as
	 * battery-optimized, the settings screen can be resolved and the "don't ask" preference is
	 * false.
	 */
	private void checkBatteryOptimization()
	{
		if (getActivity() == null) return;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			final Intent doze = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
			if (LockerUtil.batteryOptimizing(getContext()) && getContext().getPackageManager().resolveActivity(doze, 0) != null)
			{
				final SharedPreferences prefs = LockerUtil.getPreferences(getContext());
				if (!prefs.getBoolean(PREF_KEY_NO_DOZE, false))
				{
					View dontAskLayout = LayoutInflater.from(getContext()).inflate(R.layout.disable_doze_dialog, null, false);

					final CheckBox cbDontAsk = dontAskLayout.findViewById(R.id.cb_doze_dont_show_again);
					dialogDisableDoze = new MaterialDialog.Builder(getContext())
							.customView(dontAskLayout,true)
							.autoDismiss(true)
							.cancelable(true)
							.title(R.string.firescan_menu)
							.iconRes(R.drawable.ic_verified_user_black_36dp)
							.limitIconToDefaultSize()
							.widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_dark_blue)
							.positiveText(R.string.ok)
							.onPositive(new MaterialDialog.SingleButtonCallback()
							{
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
								{
									if (!isFragmentShowing) return;
									// Both buttons save the checkbox state, but only OK opens the
									// battery optimization settings.
									prefs.edit().putBoolean(PREF_KEY_NO_DOZE, cbDontAsk.isChecked()).apply();
									startActivity(doze);
								}
							}).negativeText(R.string.cancel)
							.onNegative(new MaterialDialog.SingleButtonCallback()
							{
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
								{
									if (!isFragmentShowing) return;
									prefs.edit().putBoolean(PREF_KEY_NO_DOZE, cbDontAsk.isChecked()).apply();
								}
							})
							.dismissListener(new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialogInterface)
								{
									// After onDestroyView the field is already null, so the early
									// return leaves it alone.
									if (!isFragmentShowing) return;
									dialogDisableDoze = null;
								}
							}).build();
					dialogDisableDoze.show();
				}
			}
		}
	}
}
