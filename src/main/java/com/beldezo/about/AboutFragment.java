/*
 * Shows the about screen. It inflates about_fragment, binds each social icon, link text and action
 * button to one shared click handler, and turns each click into a URL open, a rate, share or
 * feedback action, or a privacy-policy launch through LockerUtil. Views are looked up only after
 * the host activity is created, so getView() already returns the inflated layout. While the
 * fragment is resumed, the host LandingScreen's help drawer stays disabled and left-menu item 5 is
 * marked current. Every click ends by finishing the host activity.
 */
package com.beldezo.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldezo.landing.LandingScreen;
import com.beldezo.util.LockerUtil;
import com.beldezo.util.PrivacyPolicyActivity;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

public class AboutFragment extends Fragment implements View.OnClickListener {

	private static final String YOUTUBE_URI = "https://www.youtube.com/watch?v=exampleVid0";
	private static final String FACEBOOK_URI = "https://www.facebook.com/pages/ExampleLocker/100000000000000";
	private static final String TWITTER_URI = "https://twitter.com/ExampleLocker";
	private static final String GOOGLE_PLUS_URI = "https://plus.google.com/u/0/100000000000000000000/about";
	private static final String LINKEDIN_URI = "https://www.linkedin.com/company/examplelocker";
	private static final int key = 899;

	/**
	 * These views are kept as fields so onClick can tell which one was tapped by comparing
	 * references. They stay null until initUi runs.
	 */
	private ImageView youTube = null;
	private ImageView facebookPage = null;
	private ImageView twitterPage = null;
	private ImageView googlePlusPage = null;
	private ImageView linkedInPage = null;
	private TextView companylink = null;
	private TextView supportlink = null;
	private LinearLayout rateBtn = null;
	private LinearLayout shareBtn = null;
	private LinearLayout feedbackBtn = null;
	private TextView copyrightsLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to
		// container itself.
		View rView = inflater.inflate(R.layout.about_fragment, container, false);
		return rView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The lookups run here rather than in onCreateView because they read views through
		// getView(), which is only set once onCreateView has returned.
		initUi();
	}

	private void initUi() {
		LockUtil.checkLockStability(getActivity(), key);
		youTube = (ImageView) getView().findViewById(R.id.you_tube_page);
		youTube.setOnClickListener(this);
		facebookPage = (ImageView) getView().findViewById(R.id.facebook_page);
		facebookPage.setOnClickListener(this);
		twitterPage = (ImageView) getView().findViewById(R.id.twitter_page);
		twitterPage.setOnClickListener(this);
		googlePlusPage = (ImageView) getView().findViewById(R.id.google_plus_page);
		googlePlusPage.setOnClickListener(this);
		linkedInPage = (ImageView) getView().findViewById(R.id.linkedin_page);
		linkedInPage.setOnClickListener(this);
		companylink = (TextView) getView().findViewById(R.id.application_company_link);
		companylink.setOnClickListener(this);
		supportlink = (TextView) getView().findViewById(R.id.application_company_support_link);
		supportlink.setOnClickListener(this);

		rateBtn = (LinearLayout) getView().findViewById(R.id.about_rate_btn);
		// When the stored is_app_disliked flag is true, the rate button is hidden and gets no
		// listener, so the rateBtn branch of onClick can never fire. A missing flag counts as
		// false.
		if (LockerUtil.getPreferences(getActivity()).getBoolean("is_app_disliked", false))
			rateBtn.setVisibility(View.GONE);
		else
			rateBtn.setOnClickListener(this);
		shareBtn = (LinearLayout) getView().findViewById(R.id.about_share_btn);
		shareBtn.setOnClickListener(this);
		feedbackBtn = (LinearLayout) getView().findViewById(R.id.about_feedback_btn);
		feedbackBtn.setOnClickListener(this);
		copyrightsLink = (TextView) getView().findViewById(R.id.copyright_text);
		copyrightsLink.setOnClickListener(this);
		
	}

	/**
	 * The host is cast to LandingScreen, so this fragment can only be hosted by that activity. The
	 * drawer is disabled here and re-enabled in onPause, which keeps the two calls paired.
	 */
	@Override
	public void onResume() {
		((LandingScreen) getActivity()).disableHelpDrawer(true);
		LockerUtil.updateLeftMenuCurrentItem(getActivity(), 5);
		super.onResume();
	}

	/**
	 * This undoes the drawer change made in onResume before the fragment leaves the foreground.
	 */
	@Override
	public void onPause() {
		((LandingScreen) getActivity()).disableHelpDrawer(false);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by identity against the stored fields. A view that matches none of them
		// skips straight to finishing the activity.
		if (v == youTube) {
			LockerUtil.openURL(YOUTUBE_URI, getActivity());
		} else if (v == facebookPage) {
			LockerUtil.openURL(FACEBOOK_URI, getActivity());
		} else if (v == twitterPage) {
			LockerUtil.openURL(TWITTER_URI, getActivity());
		} else if (v == googlePlusPage) {
			LockerUtil.openURL(GOOGLE_PLUS_URI, getActivity());
		} else if (v == linkedInPage) {
			LockerUtil.openURL(LINKEDIN_URI, getActivity());
		} else if (v == companylink) {
			// Whatever text the link view currently shows is opened as the URL, so changing that
			// label in the layout changes the destination.
			LockerUtil.openURL(companylink.getText().toString(), getActivity());
		} else if (v == supportlink) {
			LockerUtil.openURL(supportlink.getText().toString(), getActivity());
		} else if (v == rateBtn) {
			LockerUtil.rateTheApp(getActivity());
		} else if (v == shareBtn) {
			LockerUtil.shareTheApp(getActivity());
		} else if (v == feedbackBtn) {
			LockerUtil.emailFeedback(getActivity());
		}else if(v==copyrightsLink){
			PrivacyPolicyActivity.launch(getActivity());
		}
		// This runs after every branch, so the host activity is finished after any tap, including
		// the privacy-policy launch.
		getActivity().finish();
	}

}
