package com.beldezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.beldezo.landing.TestApps;
import com.beldezo.settings_combined.ResetPinPswActivity;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Recovery by mailed code: the code goes out over SMTP with login to a local server. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    private GreenMail mail;
    private Application app;

    @Before
    public void startMailServer() {
        app = RuntimeEnvironment.getApplication();
        mail = TestApps.mailServer(app);
        LockerUtil.getPreferences(app).edit().putString(SecuritySettingsFragment.SECURITY_EMAIL, "me@mail.example").commit();
    }

    @After
    public void stopMailServer() {
        mail.stop();
    }

    private Activity startAndSendCode() throws InterruptedException {
        Intent reset = new Intent(app, ResetPinPswActivity.class);
        Intent intent = new Intent(app, ForgotPasswordActivity.class).putExtra(ForgotPasswordActivity.EXTRA_PENDING_RESET_SCREEN,
                PendingIntent.getActivity(app, 0, reset, PendingIntent.FLAG_IMMUTABLE));
        Activity screen = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        screen.findViewById(R.id.forgotpass_email_sendcode).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void mailedCodeOpensTheResetScreen() throws Exception {
        mail.setUser("noreply@mailer.example", "noreply@mailer.example", "MAIL_PASSWORD_PLACEHOLDER");
        Activity screen = startAndSendCode();
        assertEquals(screen.getString(R.string.code_send_to_mail), ShadowToast.getTextOfLatestToast());
        MimeMessage[] received = mail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("me@mail.example", received[0].getAllRecipients()[0].toString());

        ((EditText) screen.findViewById(R.id.forgotpass_code_emailcode)).setText(GreenMailUtil.getBody(received[0]).trim());
        screen.findViewById(R.id.forgotpass_code_resetpass).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(ResetPinPswActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongMailPasswordIsRefused() throws Exception {
        mail.setUser("noreply@mailer.example", "noreply@mailer.example", "another password");
        Activity screen = startAndSendCode();
        assertEquals(screen.getString(R.string.error_send_to_mail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, mail.getReceivedMessages().length);
    }
}
