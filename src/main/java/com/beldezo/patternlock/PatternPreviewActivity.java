/*
 * Shows the pattern lock layout as a preview, drawn with the active theme, the keyboard colour and
 * the launcher icon. No pattern listener is attached, so drawing on the grid unlocks nothing. The
 * only action is the Back icon, which closes the activity.
 */
package com.beldezo.patternlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.themes_combined.ThemeModelUtil;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

public class PatternPreviewActivity extends Activity implements View.OnClickListener {

    LockPatternView mLockPatternView;
    private ImageView bgImage;

    /**
     * Starts the preview from any Context. A Context that is not an Activity would need
     * FLAG_ACTIVITY_NEW_TASK, which is not added here.
     */
    public static void launch(final Context context) {
        Intent intent = new Intent(context, PatternPreviewActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alp_lock_pattern_activity);
        ImageView mAppIcon = (ImageView) findViewById(R.id.password_app_icon);
        // From API 21 the icon drawable is loaded with this activity's theme; older versions use
        // the getDrawable overload without a theme.
        if (Build.VERSION.SDK_INT >= 21) {
            mAppIcon.setImageDrawable(getResources().getDrawable(com.azeesoftlib.colorpicker.R.mipmap.ic_launcher, getTheme()));
        } else {
            mAppIcon.setImageDrawable(getResources().getDrawable(com.azeesoftlib.colorpicker.R.mipmap.ic_launcher));
        }

        mLockPatternView = (LockPatternView) findViewById(R.id.alp_view_lock_pattern);
        // Sizes the grid square, the same way as the real lock screen, so the preview matches it.
        int dimension = (int) getResources().getDimensionPixelSize(R.dimen.alp_lockpatternview_size);
        ViewGroup.LayoutParams params = mLockPatternView.getLayoutParams();
        params.width = dimension;
        params.height = dimension;
        mLockPatternView.setLayoutParams(params);

        bgImage = (ImageView) findViewById(R.id.password_background_lay);
        ThemeModelUtil.doColorBackgroundFromTheme(this, bgImage);
        ImageView backBtn = (ImageView) findViewById(R.id.key_cancel);
        // The click listener is on the icon itself, not on its wrapper, which is why onClick
        // compares against key_cancel.
        backBtn.setOnClickListener(this);
        ThemeModelUtil.doColorControlButton(this, backBtn);
        ThemeModelUtil.doSetRingAroundAppIconAsBg(this, (LinearLayout) findViewById(R.id.password_app_icon_lay));

        LinearLayout backButton = (LinearLayout) findViewById(R.id.key_cancel_wrapper);
        backButton.setVisibility(View.VISIBLE);

        // The keyboard colour comes from AppLockerManager and must be a colour string that
        // parseColor accepts, or the preview fails to open.
        String hexcolor = AppLockerManager.getInstance(this).getKeyboardColor();
        LinearLayout swichtoPass = (LinearLayout) findViewById(R.id.ll_switch_to_pin);
        swichtoPass.setBackgroundColor(Color.parseColor(hexcolor));
        swichtoPass.setVisibility(View.VISIBLE);

        TextView mTextInfo = (TextView) findViewById(R.id.alp_textview_info);
        mTextInfo.setTextColor(ThemesStorageHelper.getActiveTheme(this).getTextColor());

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.key_cancel) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The background bitmap is recycled before the superclass tears the activity down.
        LockerUtil.recycleImageView(bgImage);
        super.onDestroy();
    }
}
