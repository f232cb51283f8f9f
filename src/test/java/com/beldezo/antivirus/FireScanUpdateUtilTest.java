package com.beldezo.antivirus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.beldezo.util.LockerUtil;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

/** The daily block-list update: its job and the SFTP download from the server remote config names. */
@RunWith(RobolectricTestRunner.class)
public class FireScanUpdateUtilTest {

    private SshServer sshd;

    @After
    public void stopServer() throws Exception {
        stop(sshd);
    }

    /** Stops the server of serve and drops the remote config that names it. */
    static void stop(SshServer sshd) throws Exception {
        if (sshd != null) sshd.stop(true);
        FirebaseRemoteConfig.getInstance().setDefaults(new HashMap<String, Object>());
    }

    @Test
    public void dailyJobIsScheduledRunsTheUpdateAndEndsWithTheVpn() {
        Application app = RuntimeEnvironment.getApplication();
        FireScanUpdateUtil.scheduleBinFilesDailyUpdate(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(12 * 60 * 60 * 1000L, alarm.getIntervalMs());

        Intent job = shadowOf(alarm.operation).getSavedIntent();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildService(FireScanUpdateUtil.BinFilesDailyUpdateJob.class, job).create().startCommand(0, 1);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(FireScanUpdateUtil.UpdateBinFilesJobIntentService.JOB_ID, scheduler.getAllPendingJobs().get(0).getId());

        // the user turns FireScan off: the service stops and cancels the job
        FireScanVpnService.publicStop(app);
        Intent stop = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FireScanVpnService.class, stop).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void updateDownloadsOnlyANewVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("sftp").toFile();
        sshd = serve(root, "version=7", new byte[]{8, 8, 4, 4}, new byte[]{10, 0, 0, 0, 8});
        FireScanUpdateUtil.updateBinFiles(app);
        assertTrue(FireScanVpnService.mapOfSingleIps.containsKey("8.8.4.4"));
        assertTrue(FireScanVpnService.binaryTrieOfSubnets.contains("10.2.3.4"));
        SharedPreferences prefs = LockerUtil.getPreferences(app);
        assertEquals("7", prefs.getString("numberOfVersionWhichWasDownloadedLastTime", null));

        // same version: nothing is downloaded again
        Files.write(new File(root, "binIps").toPath(), new byte[]{1, 1, 1, 1});
        FireScanUpdateUtil.updateBinFiles(app);
        File singles = new File(app.getFilesDir(), FireScanUpdateUtil.FILE_NAME_IP_SINGLE_BINARY);
        assertArrayEquals(new byte[]{8, 8, 4, 4}, Files.readAllBytes(singles.toPath()));

        // a newer version is downloaded and loaded
        Files.write(new File(root, "version.txt").toPath(), "version=8\n".getBytes());
        FireScanUpdateUtil.updateBinFiles(app);
        assertTrue(FireScanVpnService.mapOfSingleIps.containsKey("1.1.1.1"));
        assertFalse(FireScanVpnService.mapOfSingleIps.containsKey("8.8.4.4"));

        // a server without the subnet list fails and keeps the lists
        new File(root, "binSubnets").delete();
        Files.write(new File(root, "version.txt").toPath(), "version=9\n".getBytes());
        FireScanUpdateUtil.updateBinFiles(app);
        assertEquals("failed", prefs.getString("numberOfVersionWhichWasDownloadedLastTime", null));
        assertTrue(FireScanVpnService.mapOfSingleIps.containsKey("1.1.1.1"));
    }

    /** An SFTP server on 127.0.0.1 holding the lists, named to the app through remote config. */
    static SshServer serve(File root, String version, byte[] ips, byte[] subnets) throws Exception {
        Files.write(new File(root, "version.txt").toPath(), (version + "\n").getBytes());
        Files.write(new File(root, "binIps").toPath(), ips);
        Files.write(new File(root, "binSubnets").toPath(), subnets);
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "fs".equals(user) && "pw".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        sshd.start();
        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("barrier1_host1_host2_port_usr", "127.0.0.1 127.0.0.1 " + sshd.getPort() + " fs");
        FirebaseRemoteConfig.getInstance().setDefaults(defaults);
        // the app's password is encoded in the code; the test server takes its own
        FireScanUpdateUtil.SFTPPASS = "pw";
        return sshd;
    }
}
