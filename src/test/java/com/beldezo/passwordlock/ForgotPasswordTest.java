package com.beldezo.passwordlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.beldezo.landing.TestApps;
import com.beldezo.settings_combined.ResetPinPswActivity;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.mail.internet.MimeMessage;

/** "Forgot password" on the PIN overlay: security question, or a code mailed to the recovery address. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private Application app;
    private GreenMail mail;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mail = TestApps.mailServer(app);
        // the login ForgotPasswordController's mailer uses
        mail.setUser("server@mail.example", "server@mail.example", "YOUR_SMTP_PASSWORD");
        PinLockOverlayTest.lockedApp(500)
                .putString("pinpassword", LockerUtil.encodeString("1234"))
                .putBoolean("appseting_lock_advanceprotection", true)
                .putString("securityquestion", "First pet?")
                .putString("securityanswer", "rex")
                .putString("securityemail", "owner@example.org").commit();
    }

    @After
    public void tearDown() {
        LockUtil.getInstance().unlock();
        mail.stop();
    }

    private View openForgotPassword() {
        View lock = PinLockOverlayTest.lockApp(app);
        assertTrue(lock.findViewById(R.id.login_help_wrapper).performClick());
        View forgot = PinLockOverlayTest.topWindow(app);
        assertTrue(forgot.findViewById(R.id.forgotpass_answer) != null);
        return forgot;
    }

    private void assertResetOpened() {
        Intent reset = shadowOf(app).getNextStartedActivity();
        assertEquals(ResetPinPswActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals(500, reset.getIntExtra("extraUnlockMode", 0));
        assertFalse(LockUtil.isLockScreenShowing);
    }

    @Test
    public void rightSecurityAnswerOpensThePinReset() {
        View forgot = openForgotPassword();
        assertTrue(forgot.findViewById(R.id.forgotpass_back_button).performClick());
        View lock = PinLockOverlayTest.topWindow(app);
        assertTrue(lock.findViewById(R.id.key_one) != null);
        assertTrue(lock.findViewById(R.id.login_help_wrapper).performClick());
        assertTrue(forgot == PinLockOverlayTest.topWindow(app));
        EditText answer = (EditText) forgot.findViewById(R.id.forgotpass_answer);
        answer.setText("cat");
        forgot.findViewById(R.id.forgotpass_question_reset_pass).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(LockUtil.isLockScreenShowing);

        answer.setText("rex");
        forgot.findViewById(R.id.forgotpass_question_reset_pass).performClick();
        assertResetOpened();
    }

    @Test
    public void mailedCodeOpensThePinReset() throws Exception {
        View forgot = openForgotPassword();
        forgot.findViewById(R.id.forgotpass_email_radio).performClick();
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.forgotpass_email_holder).getVisibility());
        forgot.findViewById(R.id.forgotpass_email_sendcode).performClick();

        boolean received = false;
        for (int i = 0; i < 40 && !received; i++) {
            received = mail.waitForIncomingEmail(250, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), received);
        MimeMessage sent = mail.getReceivedMessages()[0];
        assertEquals("owner@example.org", sent.getAllRecipients()[0].toString());
        String code = GreenMailUtil.getBody(sent).trim();
        assertEquals(5, code.length());
        shadowOf(Looper.getMainLooper()).idle();

        EditText typed = (EditText) forgot.findViewById(R.id.forgotpass_code_emailcode);
        typed.setText("wrong");
        forgot.findViewById(R.id.forgotpass_code_resetpass).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        typed.setText(code);
        forgot.findViewById(R.id.forgotpass_code_resetpass).performClick();
        assertResetOpened();
    }
}
