/*
 * Shows a themed preview of the PIN unlock screen: ten digit keys and a delete key feeding a text
 * field. onCreate makes each key visible, gives each digit key its theme drawable and text colour,
 * labels it from numberArray and registers the activity itself as the click listener. A single
 * onClick therefore handles digits, delete and cancel. Digit taps append the same numberArray
 * entry that labels the key. The switch to the password screen is hidden, and the label shows the
 * enter-PIN string.
 */
package com.beldezo.passwordlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldezo.themes_combined.ThemeModelUtil;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

public class PinLockPreviewActivity extends Activity implements View.OnClickListener{
	private EditText passwordEditText = null;
	private ImageView bgImage;
	
	/**
	 * Digit labels and typed values in key order 1 through 9 then 0; both the label and the
	 * appended text read the same entry, so changing an entry changes both together.
	 */
	String[] numberArray = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

	/**
	 * Starts the preview with a plain intent from the caller's context; no extras are passed or
	 * read.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, PinLockPreviewActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pin_matcher);
		
		bgImage = (ImageView) (findViewById(R.id.password_background_lay));
		ThemeModelUtil.doColorBackgroundFromTheme(PinLockPreviewActivity.this, bgImage);		
		ThemeModelUtil.doSetRingAroundAppIconAsBg(PinLockPreviewActivity.this, (LinearLayout) findViewById(R.id.password_app_icon_lay));
		
		ImageView backBtn = (ImageView) findViewById(R.id.key_cancel);
		backBtn.setOnClickListener(this);
		ThemeModelUtil.doColorControlButton(PinLockPreviewActivity.this, backBtn);
		
		passwordEditText = (EditText) findViewById(R.id.password_edittext);
		passwordEditText.setTextColor(ThemesStorageHelper
				.getActiveTheme(PinLockPreviewActivity.this).getTextColor());
		
		TextView mPassLable=(TextView)findViewById(R.id.password_lable);
		mPassLable.setTextColor(ThemesStorageHelper
				.getActiveTheme(PinLockPreviewActivity.this).getTextColor());
		
		ImageView deleteKey = (ImageView) findViewById(R.id.password_delete_key);
		TextView keyOne = (TextView) findViewById(R.id.key_one);
		TextView keyTwo = (TextView) findViewById(R.id.key_two);
		TextView keyThree = (TextView) findViewById(R.id.key_three);
		TextView keyFour = (TextView) findViewById(R.id.key_four);
		TextView keyFive = (TextView) findViewById(R.id.key_five);
		TextView keySix = (TextView) findViewById(R.id.key_six);
		TextView keySeven = (TextView) findViewById(R.id.key_seven);
		TextView keyEight = (TextView) findViewById(R.id.key_eight);
		TextView keyNine = (TextView) findViewById(R.id.key_nine);
		TextView keyZero = (TextView) findViewById(R.id.key_zero);
		
		// Forced visible here whatever visibility the layout declares, so the preview always shows
		// the full keypad and the delete key.
		deleteKey.setVisibility(View.VISIBLE);
		ThemeModelUtil.doColorControlButton(PinLockPreviewActivity.this, deleteKey);
		keyOne.setVisibility(View.VISIBLE);
		keyTwo.setVisibility(View.VISIBLE);
		keyThree.setVisibility(View.VISIBLE);
		keyFour.setVisibility(View.VISIBLE);
		keyFive.setVisibility(View.VISIBLE);
		keySix.setVisibility(View.VISIBLE);
		keySeven.setVisibility(View.VISIBLE);
		keyEight.setVisibility(View.VISIBLE);
		keyNine.setVisibility(View.VISIBLE);
		keyZero.setVisibility(View.VISIBLE);
		
		// Button drawable i goes to the key at position i in the order 1 to 9 then 0, so drawable
		// 9 belongs to the zero key and the returned array must hold at least 10 entries.
		keyOne.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[0]);
		keyTwo.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[1]);
		keyThree.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[2]);
		keyFour.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[3]);
		keyFive.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[4]);
		keySix.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[5]);
		keySeven.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[6]);
		keyEight.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[7]);
		keyNine.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[8]);
		keyZero.setBackground(ThemeModelUtil.getArrOfButtonDrawables(this)[9]);
		
		int textcolor = ThemesStorageHelper
				.getActiveTheme(PinLockPreviewActivity.this).getTextColor();
		
		keyOne.setTextColor(textcolor);
		keyTwo.setTextColor(textcolor);
		keyThree.setTextColor(textcolor);
		keyFour.setTextColor(textcolor);
		keyFive.setTextColor(textcolor);
		keySix.setTextColor(textcolor);
		keySeven.setTextColor(textcolor);
		keyEight.setTextColor(textcolor);
		keyNine.setTextColor(textcolor);
		keyZero.setTextColor(textcolor);
		
		// One listener, the activity, serves all eleven keys; onClick tells them apart by view id.
		deleteKey.setOnClickListener(this);
		keyOne.setOnClickListener(this);
		keyOne.setText(numberArray[0]);
		keyTwo.setOnClickListener(this);
		keyTwo.setText(numberArray[1]);
		keyThree.setOnClickListener(this);
		keyThree.setText(numberArray[2]);
		keyFour.setOnClickListener(this);
		keyFour.setText(numberArray[3]);
		keyFive.setOnClickListener(this);
		keyFive.setText(numberArray[4]);
		keySix.setOnClickListener(this);
		keySix.setText(numberArray[5]);
		keySeven.setOnClickListener(this);
		keySeven.setText(numberArray[6]);
		keyEight.setOnClickListener(this);
		keyEight.setText(numberArray[7]);
		keyNine.setOnClickListener(this);
		keyNine.setText(numberArray[8]);
		keyZero.setOnClickListener(this);
		keyZero.setText(numberArray[9]);
		
    	// The switch-to-password view is optional in this layout and is hidden when present, so
    	// only PIN entry is offered.
    	TextView switchButton = (TextView) findViewById(R.id.switch_to_passlock);		
		if (switchButton != null) { 
			switchButton.setVisibility(View.GONE); 
		}			
mPassLable.setText(getResources().getString(R.string.enter_pin));
	}

	/**
	 * Each tap adds exactly one digit to the end of the field; no length cap is applied here.
	 */
	private void enterKey(String x) {
		passwordEditText.append(x);
	}

	/**
	 * The key_zero case appends numberArray[9], because zero is stored last to match the keypad
	 * order.
	 */
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.key_cancel:
			finish();
			break;
		case R.id.key_one :
			enterKey(numberArray[0]);
			break;
		case R.id.key_two :
			enterKey(numberArray[1]);
			break;
		case R.id.key_three :
			enterKey(numberArray[2]);
			break;
		case R.id.key_four :
			enterKey(numberArray[3]);
			break;
		case R.id.key_five :
			enterKey(numberArray[4]);
			break;
		case R.id.key_six :
			enterKey(numberArray[5]);
			break;
		case R.id.key_seven :
			enterKey(numberArray[6]);
			break;
		case R.id.key_eight :
			enterKey(numberArray[7]);
			break;
		case R.id.key_nine :
			enterKey(numberArray[8]);
			break;
		case R.id.key_zero :
			enterKey(numberArray[9]);
			break;
		// Removes the last digit and puts the cursor at the new end: "1234" becomes "123" and the
		// selection is old length 4 minus 1, which is 3. An empty field is left unchanged.
		case R.id.password_delete_key :
			String password = passwordEditText.getText().toString();
			if (password.length() > 0) {
				passwordEditText.setText(password.substring(0, password.length() - 1));
				if (passwordEditText != null) { 
					passwordEditText.setSelection(password.length()-1);
				}
			}
			break;

		}		
	}

	@Override
	protected void onDestroy() {
		// The background view themed in onCreate is handed to LockerUtil before the superclass
		// teardown runs.
		LockerUtil.recycleImageView(bgImage);
		super.onDestroy();
	}

}
