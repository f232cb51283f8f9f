package com.beldezo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stored passwords: Base64-URL text with its line breaks escaped as "__". */
@RunWith(RobolectricTestRunner.class)
public class LockerUtilTest {

    @Test
    public void passwordsSurviveEncodingWhateverTheirLengthOrScript() {
        assertEquals("", LockerUtil.encodeString(null));
        assertEquals("", LockerUtil.decodeString(""));
        String[] passwords = {"1234", "?>?>?>", "пароль-ÿ€", "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ.abcdefghij"};
        for (String psw : passwords) {
            String stored = LockerUtil.encodeString(psw);
            assertEquals(-1, stored.indexOf('\n'));
            assertEquals(psw, LockerUtil.decodeString(stored));
        }
    }
}
