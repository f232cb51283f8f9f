// Stand-in for the lock-pattern library's (group.pals.android.lib.ui.lockpattern) LockPatternActivity:
// creates (draw twice, confirm) or compares a pattern and answers through setResult and the
// pending intents this app hands it. Only what this app calls.
package group.pals.android.lib.ui.lockpattern;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotia.mydevicelock.R;

import group.pals.android.lib.ui.lockpattern.prefs.DisplayPrefs;
import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternUtils;
import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.List;

public class LockPatternActivity extends Activity {

    private static final String CLASSNAME = LockPatternActivity.class.getName();

    public static final String ACTION_CREATE_PATTERN = CLASSNAME + ".create_pattern";
    public static final String ACTION_COMPARE_PATTERN = CLASSNAME + ".compare_pattern";
    /** char[]: the pattern to compare with, or the created one (LockPatternUtils.patternToSha1). */
    public static final String EXTRA_PATTERN = CLASSNAME + ".pattern";

    public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;
    public static final int RESULT_FORGOT_PATTERN = RESULT_FIRST_USER + 2;

    private static final String TAG = LockPatternActivity.class.getSimpleName();

    /** Lets the app tell this screen that the lock was released elsewhere. */
    public interface IHandlerManager {
        void registerHandler(String id, Handler handler);

        void unregisterHandler(String id);
    }

    private static IHandlerManager sHandlerManager;

    public static void setHandlerManager(IHandlerManager handlerManager) {
        sHandlerManager = handlerManager;
    }

    private LockPatternView mLockPatternView;
    private TextView mTextInfo;
    private Button mBtnConfirm;
    private boolean mCreate;
    private char[] mFirstPattern;
    private char[] mCreatedPattern;
    private int mRetryCount = 0;

    private final Handler mUnlockedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mCreate) {
                finishWith(RESULT_OK, "pendingComparePatternOk", null);
            }
        }
    };

    private final Runnable mClearPattern = new Runnable() {
        @Override
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alp_lock_pattern_activity);
        mCreate = ACTION_CREATE_PATTERN.equals(getIntent().getAction());

        setImage(R.id.password_background_lay, getIntent().getByteArrayExtra("background"));
        setImage(R.id.password_app_icon, getIntent().getByteArrayExtra("appIcon"));

        mTextInfo = (TextView) findViewById(R.id.alp_textview_info);
        mBtnConfirm = (Button) findViewById(R.id.alp_button_confirm);
        mLockPatternView = (LockPatternView) findViewById(R.id.alp_view_lock_pattern);
        mLockPatternView.setInStealthMode(!mCreate && DisplayPrefs.isStealthMode(this));
        mLockPatternView.setOnPatternListener(mListener);

        View switchToPin = findViewById(R.id.ll_switch_to_pin);
        String keyboardColor = getIntent().getStringExtra("keyboardcolor");
        if (keyboardColor != null) {
            try {
                switchToPin.setBackgroundColor(Color.parseColor(keyboardColor));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (!mCreate && getIntent().getParcelableExtra("pendingComparePatternSwitchtopass") != null) {
            switchToPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(RESULT_CANCELED, "pendingComparePatternSwitchtopass", null);
                }
            });
        } else {
            switchToPin.setVisibility(View.GONE);
        }

        View forgot = findViewById(R.id.login_help_wrapper);
        if (!mCreate && getIntent().getBooleanExtra("extraShowLifebuy", false)) {
            forgot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(RESULT_FORGOT_PATTERN, "pendingForgotPattern", null);
                }
            });
        } else {
            forgot.setVisibility(View.GONE);
        }

        findViewById(R.id.key_cancel_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mBtnConfirm.setText(R.string.confirm);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCreatedPattern != null) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_PATTERN, mCreatedPattern);
                    finishWith(RESULT_OK, "pendingCreatePatternOk", data);
                }
            }
        });
        mBtnConfirm.setEnabled(false);
        mBtnConfirm.setVisibility(mCreate ? View.VISIBLE : View.GONE);

        if (mCreate) {
            mTextInfo.setText(R.string.alp_msg_draw_an_unlock_pattern);
        } else {
            String appName = getIntent().getStringExtra("appName");
            mTextInfo.setText(appName != null ? appName : getString(R.string.alp_msg_confirm_pattern_to_unlock));
        }
    }

    private void setImage(int viewId, byte[] bytes) {
        if (bytes == null) return;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap != null) {
            ((ImageView) findViewById(viewId)).setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sHandlerManager != null) {
            sHandlerManager.registerHandler(TAG, mUnlockedHandler);
        }
    }

    @Override
    protected void onPause() {
        if (sHandlerManager != null) {
            sHandlerManager.unregisterHandler(TAG);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED, mCreate ? null : "pendingComparePatternCanceled", null);
    }

    /** Sets the result, sends the pending intent named by key (with data filled in) and finishes. */
    private void finishWith(int resultCode, String pendingIntentKey, Intent data) {
        setResult(resultCode, data);
        if (pendingIntentKey != null) {
            PendingIntent pi = getIntent().getParcelableExtra(pendingIntentKey);
            if (pi != null) {
                try {
                    pi.send(this, resultCode, data);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
        finish();
    }

    private void showWrong(int messageId) {
        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        mTextInfo.setText(messageId);
        mLockPatternView.postDelayed(mClearPattern, 1000L);
    }

    private void doCreatePattern(List<LockPatternView.Cell> pattern) {
        int minDots = DisplayPrefs.getMinWiredDots(this);
        if (pattern.size() < minDots) {
            mTextInfo.setText(getResources().getQuantityString(R.plurals.alp_pmsg_connect_x_dots, minDots, minDots));
            mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            mLockPatternView.postDelayed(mClearPattern, 1000L);
            return;
        }
        char[] sha1 = LockPatternUtils.patternToSha1(pattern).toCharArray();
        if (mFirstPattern == null) {
            mFirstPattern = sha1;
            mTextInfo.setText(R.string.alp_msg_redraw_pattern_to_confirm);
            mLockPatternView.postDelayed(mClearPattern, 500L);
        } else if (Arrays.equals(mFirstPattern, sha1)) {
            mCreatedPattern = sha1;
            mTextInfo.setText(R.string.alp_msg_your_new_unlock_pattern);
            mBtnConfirm.setEnabled(true);
        } else {
            mFirstPattern = null;
            showWrong(R.string.alp_msg_patterns_differ);
        }
    }

    private void doComparePattern(List<LockPatternView.Cell> pattern) {
        char[] expected = getIntent().getCharArrayExtra(EXTRA_PATTERN);
        if (expected == null) {
            expected = SecurityPrefs.getPattern(this);
        }
        if (expected != null && Arrays.equals(expected, LockPatternUtils.patternToSha1(pattern).toCharArray())) {
            finishWith(RESULT_OK, "pendingComparePatternOk", null);
            return;
        }
        mRetryCount++;
        if (mRetryCount >= DisplayPrefs.getMaxRetry(this)) {
            finishWith(RESULT_FAILED, "pendingComparePatternFailed", null);
        } else {
            showWrong(R.string.alp_msg_try_again);
        }
    }

    private final LockPatternView.OnPatternListener mListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPattern);
            if (mCreate && mCreatedPattern != null) {
                // Drawing again after a confirmed repeat starts over.
                mCreatedPattern = null;
                mFirstPattern = null;
                mBtnConfirm.setEnabled(false);
                mTextInfo.setText(R.string.alp_msg_draw_an_unlock_pattern);
            }
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPattern);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (mCreate) {
                doCreatePattern(pattern);
            } else {
                doComparePattern(pattern);
            }
        }
    };
}
