package com.beldezo.email;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldezo.util.CustomApplication;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a mail over SMTP with login. The server is a setting: preferences "smtp_host" and
 * "smtp_port", else the string resources smtp_host and smtp_port.
 */
public class GoDaddySender2 {

    public static final String PREF_SMTP_HOST = "smtp_host";
    public static final String PREF_SMTP_PORT = "smtp_port";

    private final String user;
    private final String password;

    public GoDaddySender2(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public synchronized void sendMail(String subject, String body, String sender, String recipient) throws Exception {
        Context context = CustomApplication.getAppContext();
        SharedPreferences prefs = LockerUtil.getPreferences(context);
        String host = prefs.getString(PREF_SMTP_HOST, context.getString(R.string.smtp_host));
        String port = prefs.getString(PREF_SMTP_PORT, context.getString(R.string.smtp_port));

        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.connectiontimeout", "30000");
        props.put("mail.smtp.timeout", "30000");

        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        message.setSentDate(new Date());
        Transport.send(message);
    }
}
