package com.beldezo.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.beldezo.antivirus.vpnprocessing.Packet;
import com.dalrotia.mydevicelock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Method;

/** The block-list rule of the VPN: the native engine asks isAddressAllowed for each packet's destination. */
@RunWith(RobolectricTestRunner.class)
public class FireScanVpnServiceTest {

    @Test
    public void bundledListsBlockTheirAddressesAndNotify() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new File(app.getFilesDir(), FireScanUpdateUtil.FILE_NAME_IP_SINGLE_BINARY).delete();
        new File(app.getFilesDir(), FireScanUpdateUtil.FILE_NAME_IP_SUBNET_BINARY).delete();
        FireScanUpdateUtil.loadAddressesIntoMemory(app, true);
        ServiceController<FireScanVpnService> controller = Robolectric.buildService(FireScanVpnService.class).create();
        // called by the native engine only
        Method isAddressAllowed = FireScanVpnService.class.getDeclaredMethod("isAddressAllowed", Packet.class);
        isAddressAllowed.setAccessible(true);

        Packet subnet = packet("198.51.100.77");
        assertNull(isAddressAllowed.invoke(controller.get(), subnet));
        assertFalse(subnet.allowed);
        Packet single = packet("192.0.2.1");
        assertNull(isAddressAllowed.invoke(controller.get(), single));
        assertFalse(single.allowed);
        assertNotNull(isAddressAllowed.invoke(controller.get(), packet("198.51.101.1")));
        assertNotNull(isAddressAllowed.invoke(controller.get(), packet("2001:db8::1")));

        // one notification update a second: the second block within it leaves the first text
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(2022);
        assertEquals(app.getString(R.string.blocked_dangerous_ip, "198.51.100.77"),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        controller.destroy();
    }

    private static Packet packet(String daddr) {
        Packet packet = new Packet();
        packet.daddr = daddr;
        packet.allowed = true;
        return packet;
    }
}
