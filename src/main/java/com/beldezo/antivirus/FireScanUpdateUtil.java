/*
 * Keeps the app's IP blocklists current. A scheduled recurring job enqueues a background service,
 * which reads SFTP settings from remote config and tries each configured server in turn. When a
 * server's version differs from the last one recorded, it downloads the single-address and subnet
 * binary files into the app's files folder. Those files, or the bundled assets of the same names,
 * are then parsed into FireScanVpnService's static single-IP map and subnet trie. The static
 * connection fields and two preferences (last downloaded version, last update time) carry state
 * between runs, and errors are printed and optionally sent to Crashlytics.
 */
package com.beldezo.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.beldezo.firebase.RemoteConfigUtil;
import com.beldezo.util.LockerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class FireScanUpdateUtil {

    /**
     * Prefix of the line in the server's version.txt whose remainder is taken as the server
     * version.
     */
    public static final String VERSION_KEY = "version=";
    public static final String VERSIONS_FILE_NAME = "version.txt";

    /**
     * Local names of the downloaded files: this one holds 4-byte IPv4 records, the next holds
     * 5-byte subnet records.
     */
    static final String FILE_NAME_IP_SINGLE_BINARY = "promo.gif";
    static final String FILE_NAME_IP_SUBNET_BINARY = "logo.gif";
    /**
     * Sentinel for a failed version read or download. It is also saved as the last version on
     * failure, so the next run cannot treat the server version as already downloaded.
     */
    private static final String FAILURE_CODE = "failed";
    private static final String PREF_LAST_VERSION_DOWNLOADED = "numberOfVersionWhichWasDownloadedLastTime";
    public static final String PREF_ANTIVIRUS_LAST_UPDATE_TIME = "lastUpdateAntivirusText";

    /**
     * Defaults that updateBinFiles overwrites from remote config before any connection is made.
     */
    public static String[] REMOTE_SERVERS_ARRAY = {"203.0.113.10", "203.0.113.11"};
    public static int SFTPPORT = 22;
    public static String SFTPUSER = "sftp_user";
    /**
     * Empty until decodePsw fills it; updateBinFiles stops before connecting while it stays empty.
     */
    public static String  SFTPPASS = "";

    public static final String BIN_FILES_DAILY_UPDATE_JOB_TAG = "BinFilesDailyUpdateJob";
    /**
     * Remote file names that must both be listed in the server's current directory before anything
     * is downloaded.
     */
    public static final String BIN_OUT_SINGLE_IP = "binIps";
    public static final String BIN_OUT_SUBNETS = "binSubnets";

    //check version
    //if no newer version -> exit
    //download updated versions of binary files -> to internal store
    //load binary files into memory
    public static synchronized void updateBinFiles(@Nullable Context context) {
        if(context == null) return;
        //parse settings from remote_config
        FirebaseRemoteConfig config = RemoteConfigUtil.getRemoteConfig();
        String settingsFromRemoteConfig = null;
        if(config != null){
            // Expected form is four space-separated fields "host1 host2 port user", e.g. "h1 h2 22
            // u" gives servers {h1, h2}, port 22 and user u; any other field count returns early.
            settingsFromRemoteConfig = config.getString("barrier1_host1_host2_port_usr");
        }
        if(settingsFromRemoteConfig == null) return;
        String[] parsedSettingsArray = settingsFromRemoteConfig.split(" ");
        if(parsedSettingsArray.length != 4) return;  //data in remote_config is incorrect or not exist -> return
        //set up all config fields with values taken from remote_config
        REMOTE_SERVERS_ARRAY = new String[]{parsedSettingsArray[0], parsedSettingsArray[1]};
        // A non-numeric port throws NumberFormatException, which is not caught here and propagates
        // to the caller.
        SFTPPORT = Integer.parseInt(parsedSettingsArray[2]);
        SFTPUSER = parsedSettingsArray[3];
        // IllegalArgumentException from decodePsw covers both a bad byte token and bad Base64.
        // When it is caught, SFTPPASS keeps whatever value it had before this call.
        try { decodePsw(context); } catch (IllegalArgumentException e) { e.printStackTrace(); }
        //if password is still empty -> do not try to log into sftp
        if(SFTPPASS.isEmpty()) {
            return;
        }
        //all is ready for connecting and downloading updated bin files
        String statusOfOperation = FAILURE_CODE;
        String lastDownloadedVersion = "";
        if(context != null) {
            // Empty on the first run, otherwise the last saved version or the failure code.
            lastDownloadedVersion = LockerUtil.getPreferences(context).getString(PREF_LAST_VERSION_DOWNLOADED, "");
        }
        try {
            //get internal store folder
            String internalStoreFolder = "data/user/0/com.example.app/files";
            if(context != null) {
                internalStoreFolder = context.getFilesDir().getAbsolutePath();
            }
            // Servers are tried in array order, and the loop stops at the first one that returns
            // anything other than the failure code.
            for(String server : REMOTE_SERVERS_ARRAY){
                statusOfOperation = FireScanUpdateUtil.connectAndDownload(server, lastDownloadedVersion, internalStoreFolder, context);
                if(!statusOfOperation.equals(FAILURE_CODE)){
                    break;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            reportCrash(context, e.getMessage());
        }
        if(context != null) {
            //save new version number in shared preferences or set failure code
            LockerUtil.getPreferences(context).edit().putString(PREF_LAST_VERSION_DOWNLOADED, statusOfOperation).apply();
            if(!statusOfOperation.equals(FAILURE_CODE)) {//if operation succeed update time of last antivirus update
                setUpdatedTime(context);
            }
        }
        // Reload happens only for a new version. E.g. stored "5" and server "5" makes
        // connectAndDownload return "5", so the update time is refreshed but memory is not
        // reloaded.
        if(!statusOfOperation.equals(lastDownloadedVersion) && !statusOfOperation.equals(FAILURE_CODE)) { //if a new version was downloaded with not failure code
            loadAddressesIntoMemory(context, true);    //load new downloaded data into static memory
        }
    }

    /**
     * Opens an SFTP session and channel, checks that both data files are listed, then reads the
     * server version. The files are downloaded only when that version differs from versionNumber.
     * Exceptions are reported and not rethrown, and the finally block always tears the connection
     * down.
     */
    private static String connectAndDownload(String host, String versionNumber, String outPutFolder, Context context) throws Exception {
        String versionOfDownloadedData = FAILURE_CODE;
        System.out.println("preparing the host information for sftp.");
        JSch jsch = new JSch();
        Session session = null;
        Channel channel = null;
        ChannelSftp channelSftp = null;

        try {
            session = jsch.getSession(SFTPUSER, host, SFTPPORT);
            session.setPassword(SFTPPASS);
            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);
            session.connect();
            System.out.println("Host connected.");
            channel = session.openChannel("sftp");
            channel.connect();
            System.out.println("sftp channel opened and connected.");
            channelSftp = (ChannelSftp)channel;
            //if files exists on ftp
            boolean filesExists = true;
            boolean fileContainsSingleIpsHasBeenChecked = false;
            boolean fileContainsSubnetsHasBeenChecked = false;
            // Lists the session's current remote directory; only exact name matches count.
            for (Object child : channelSftp.ls("./")) {
                String fileName = ((ChannelSftp.LsEntry) child).getFilename();
                if(fileName.equals(BIN_OUT_SINGLE_IP)){
                    fileContainsSingleIpsHasBeenChecked = true;
                }else
                if(fileName.equals(BIN_OUT_SUBNETS)){
                    fileContainsSubnetsHasBeenChecked = true;
                }
            }
            if(!(fileContainsSingleIpsHasBeenChecked && fileContainsSubnetsHasBeenChecked)){    //if single ips file or subnets file does not contain on the server -> wrong data is provided
                filesExists = false;
                reportCrash(context, "No mandatory files found on host: " + host);
            }
            if(filesExists){
                //get version number from web(server)
                versionOfDownloadedData = getServerVersion(context, channelSftp);
                //if the server has the same version that was already downloaded -> nothing to download
                if (versionOfDownloadedData.equals(versionNumber) && !versionOfDownloadedData.equals(FAILURE_CODE)) {
                    versionOfDownloadedData = versionNumber;
                } else if (!versionOfDownloadedData.equals(FAILURE_CODE)) {
                    // The subnet file is fetched only when the single-IP file was written, through
                    // && short-circuiting. Failure of either sets the result to the failure code,
                    // although the single-IP file may already have been replaced.
                    boolean singleIpsFileHasBeenDownloaded = writeInputStreamToFile(context, channelSftp.get(BIN_OUT_SINGLE_IP), outPutFolder + File.separator + FILE_NAME_IP_SINGLE_BINARY);
                    //subnets file is downloaded only if single ips file has been downloaded
                    boolean subnetsFileHasBeenDownloaded = singleIpsFileHasBeenDownloaded && writeInputStreamToFile(context, channelSftp.get(BIN_OUT_SUBNETS), outPutFolder + File.separator + FILE_NAME_IP_SUBNET_BINARY);
                    if(!subnetsFileHasBeenDownloaded){
                        versionOfDownloadedData = FAILURE_CODE;
                    }
                }
            }else{
                versionOfDownloadedData = FAILURE_CODE;
            }
        } catch(final Exception e) {
            e.printStackTrace();
            reportCrash(context, e.getMessage());
        } finally {
            // Closed in reverse order of opening; each is null-checked because connect may have
            // failed partway.
            if(channelSftp != null)
                channelSftp.exit();
            if(channel != null)
                channel.disconnect();
            if(session != null)
                session.disconnect();
        }
        return versionOfDownloadedData;
    }

    /**
     * Returns the text after the key on the first line of version.txt that contains it, e.g.
     * "version=42" gives "42". The substring skips a fixed length from index 0, so the key is
     * expected at the start of the line. A missing file or no matching line gives the failure
     * code.
     */
    private static String getServerVersion(Context context, ChannelSftp channelSftp) {
        String result = FAILURE_CODE;
        String lineOfFile;
        BufferedReader reader = null;
        try{
            reader = new BufferedReader(new InputStreamReader(channelSftp.get(VERSIONS_FILE_NAME)) );
            while ((lineOfFile = reader.readLine()) != null) {
                if(lineOfFile.contains(VERSION_KEY)){
                    result = lineOfFile.substring(VERSION_KEY.length(), lineOfFile.length());
                    break;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            try {
                // Looking up the host can itself throw JSchException, so the fallback message
                // omits the host.
                reportCrash(context, "Did't find the 'version.txt' file on host: " + channelSftp.getSession().getHost() + "\n" +e.getMessage());
            } catch (JSchException e1) {
                reportCrash(context, "Did't find the 'version.txt' file" + "\n" +e.getMessage());
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Copies the stream into fileName + ".tmp" and then renames it onto the target, so the target
     * is not replaced until the copy has completed. The result is the rename's outcome, or false
     * on an IOException. The input stream is closed in every case.
     */
    private static boolean writeInputStreamToFile(Context context, InputStream iS, String fileName){
        boolean result = true;
        InputStream inputStream = iS;
        OutputStream outputStream = null;
        try {
            // write the inputStream to a File
            File file = new File(fileName);
            File tmpFile = new File(fileName + ".tmp");
            // Removes a temp file left by an earlier interrupted copy so the new copy starts
            // empty.
            if(tmpFile.exists()){
                tmpFile.delete();
            }
            tmpFile.createNewFile();
            outputStream = new FileOutputStream(tmpFile);
            int read = 0;
            byte[] bytes = new byte[8192];
            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
            // Closed before the rename so all bytes are flushed; the later close in finally then
            // does nothing harmful.
            outputStream.close();
            result = tmpFile.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
            reportCrash(context, e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private static void fillMapWithSingleIps(Context context) {
        // The map is replaced before reading, so an IOException leaves a partly filled or empty
        // map, not the old one.
        FireScanVpnService.mapOfSingleIps = new HashMap<String, String>();
        try {
            InputStream inputStream;
            byte [] buffer = new byte[4];
            String ip;
            //check if there is file promo.gif in private app store -> load ips set from it
            File file = new File(context.getFilesDir() + File.separator + FILE_NAME_IP_SINGLE_BINARY);
            // A downloaded file in internal storage takes precedence over the asset bundled with
            // the app.
            if(file.exists()) {
                inputStream = new FileInputStream(file);
            } else {
                inputStream = context.getAssets().open(FILE_NAME_IP_SINGLE_BINARY);
            }
            while (inputStream.read(buffer) != -1) {
                InetAddress ipAddr = InetAddress.getByAddress(buffer);
                ip = ipAddr.getHostAddress();
                FireScanVpnService.mapOfSingleIps.put(ip, "");
            }
            inputStream.close();
        } catch (IOException e) {
            System.out.println("Single ips Error "+ e.getMessage());
        }
    }

    //logo.gif
    private static void fillBinaryTrieWithSubnets(Context context) {
        // Cleared first, so callers see null until the new trie is created below.
        FireScanVpnService.binaryTrieOfSubnets = null;
        ArrayList<String> subnetsList = new ArrayList<>();
        try {
            InputStream inputStream;
            // Each record is 5 bytes: four address bytes and one prefix-length byte.
            byte [] buffer = new byte[5];
            String subnetMask;
            //check if there is file logo.gif in private app store -> load subnets set from it
            File file = new File(context.getFilesDir() + File.separator + FILE_NAME_IP_SUBNET_BINARY);
            if(file.exists()) {
                inputStream = new FileInputStream(file);
            } else {
                inputStream = context.getAssets().open(FILE_NAME_IP_SUBNET_BINARY);
            }
            while (inputStream.read(buffer) != -1) {
                //AND 0xFF to get unsigned value of bytes
                //because byte has -128:+127 range and we need 0:255 range
                //1-4 byte: network address
                //5 byte: subnet prefix length
                subnetMask = (buffer[0] & 0xFF) + "." + (buffer[1] & 0xFF) + "." + (buffer[2] & 0xFF) + "." + (buffer[3] & 0xFF) + "/" + (buffer[4] & 0xFF);
                subnetsList.add(subnetMask);
            }
            inputStream.close();
        } catch (IOException e) {
            System.out.println("BIN_TRIE Error "+ e.getMessage());
        }
        // Built after the try block, so a read error still produces a trie from whatever records
        // were parsed, possibly none.
        FireScanVpnService.binaryTrieOfSubnets = new SubnetIpTrie.SubNetTrie();
        FireScanVpnService.binaryTrieOfSubnets.create(subnetsList);
    }

    /**
     * With update true both structures are rebuilt from disk; otherwise only a structure that is
     * still null is loaded, which gives a lazy first load.
     */
    static void loadAddressesIntoMemory(Context context, boolean update) {
        if(context == null) return;
        if ((update) || (FireScanVpnService.mapOfSingleIps == null)) {
            fillMapWithSingleIps(context);
        }
        if ((update) || (FireScanVpnService.binaryTrieOfSubnets == null)) {
            fillBinaryTrieWithSubnets(context);
        }
    }

    /**
     * Sends a Crashlytics report only when the remote config long
     * "send_crashes_on_b1_server_issues" equals 1. A null context or a missing config sends
     * nothing.
     */
    private static void reportCrash(Context context, String crashMessage){
        if(context == null) return;
        boolean sendCrashes = false;
        //check if we need to send crash
        FirebaseRemoteConfig remoteConfig = RemoteConfigUtil.getRemoteConfig();
        if(remoteConfig != null) {
            if(1L == remoteConfig.getLong("send_crashes_on_b1_server_issues")) {
                sendCrashes = true;
            }
        }
        if(sendCrashes) {
            try {
                Crashlytics.logException(new Throwable("FireScanUpdateUtil report:\n" + crashMessage));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    //password is stored as space-separated byte codes of a Base64 string, XORed with the package name
    public static void decodePsw(Context context) {
            // Each space-separated token must fit a signed byte (-128 to 127). Otherwise
            // Byte.parseByte throws NumberFormatException, a subclass of IllegalArgumentException.
            String passwordCodesString = "PLACEHOLDER_ENCODED_PASSWORD_CODES";
            String[] passwordCodesStringArray = passwordCodesString.split(" ");
            byte[] passwordDecodedFromBase64 = new byte[passwordCodesStringArray.length];    //initialize temporal array
            byte[] passwordDecryptedArray;
            for(int i = 0; i < passwordCodesStringArray.length; i++){
                passwordDecodedFromBase64[i] = Byte.parseByte(passwordCodesStringArray[i]);
            }
            // The parsed bytes are Base64 text, decoded here into the masked password bytes.
            passwordDecodedFromBase64 = Base64.decode(passwordDecodedFromBase64, Base64.DEFAULT);
            byte[] currentPackageName = context.getPackageName().getBytes();
            passwordDecryptedArray = new byte[passwordDecodedFromBase64.length];
            for(int i = 0; i < passwordDecodedFromBase64.length; i++){
                // The key repeats every package-name length; with a 20-byte package name, index 20
                // uses key byte 0 again.
                passwordDecryptedArray[i] = (byte) (passwordDecodedFromBase64[i] ^ (currentPackageName[i % currentPackageName.length]));
            }
            SFTPPASS = new String(passwordDecryptedArray);
    }

    private static void setUpdatedTime(Context context) {
        if(context == null) return;
        // Wall-clock milliseconds, read back by getUpdatedTime.
        LockerUtil.getPreferences(context).edit().putLong(PREF_ANTIVIRUS_LAST_UPDATE_TIME, System.currentTimeMillis()).apply();
    }

    //get last database update time
    public static long getUpdatedTime(Context context) {
        // Falls back to the install time when no update was ever recorded. It stays 0 if the
        // context is null or the package lookup fails and nothing is stored.
        if(context == null) return 0;
        //get default last update time
        long lastUpdateTime = 0;
        try {
            lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //read last update time from shared preferences
        lastUpdateTime = LockerUtil.getPreferences(context).getLong(PREF_ANTIVIRUS_LAST_UPDATE_TIME, lastUpdateTime);
        return lastUpdateTime;
    }

    public static void scheduleBinFilesDailyUpdate(Context context) {
        if(context == null) return;
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // Recurring, survives reboots, and replaces any job with the same tag, so calling this
        // repeatedly keeps a single schedule.
        Job updateJob = dispatcher.newJobBuilder()
                .setService(BinFilesDailyUpdateJob.class)
                .setTag(BIN_FILES_DAILY_UPDATE_JOB_TAG)
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(43200, 86400))//window start-from time and end-to time (in seconds)
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .setConstraints(
                        Constraint.ON_UNMETERED_NETWORK
                )
                .build();
        // mustSchedule throws instead of returning a status when scheduling fails.
        dispatcher.mustSchedule(updateJob);
    }

    /**
     * Runs on the dispatcher's schedule. It hands the network work to
     * UpdateBinFilesJobIntentService and finishes only when that service broadcasts
     * ACTION_UPDATE_FINISHED.
     */
    public static class BinFilesDailyUpdateJob extends com.firebase.jobdispatcher.JobService {
        public static final String ACTION_UPDATE_FINISHED = "actionUpdateBinFilesFinished";
        private JobParameters mJobParams;
        /**
         * Unregisters itself on the first broadcast, so each job start registers one fresh
         * listener. jobFinished is called with false because the recurring schedule already covers
         * the next run.
         */
        private BroadcastReceiver updateFinishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //unregister receiver after it has been triggered
                try {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                }catch (Exception e){
                    e.printStackTrace();
                }
                //finish job after updating ips files
                if (mJobParams != null) {
                    jobFinished(mJobParams, false);
                }
            }
        };

        @Override
        public boolean onStartJob(JobParameters job) {
            mJobParams = job;
            //register receiver which will finish job when anti-virus ips updating process has finished
            IntentFilter updateFinishedIntentFilter = new IntentFilter(ACTION_UPDATE_FINISHED);
            // Registered before enqueueing the work so the finish broadcast cannot arrive before
            // the receiver exists.
            LocalBroadcastManager.getInstance(this).registerReceiver(updateFinishedReceiver, updateFinishedIntentFilter);
            //enqueue work for async download of files from sftp
            UpdateBinFilesJobIntentService.enqueueWork(getApplicationContext());
            // true tells the dispatcher the job is still running after this method returns.
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters job) {
            // false means a job stopped by the system is not rescheduled for a retry.
            return false;
        }
    }

    public static class UpdateBinFilesJobIntentService extends JobIntentService {
        /**
         * Every enqueue uses this ID, so all work goes through the same JobIntentService queue.
         */
        static final int JOB_ID = 1000;//must be unique within the app
        public static void enqueueWork(Context context) {
            enqueueWork(context, UpdateBinFilesJobIntentService.class, JOB_ID, new Intent(context, UpdateBinFilesJobIntentService.class));
        }
        /**
         * Runs on a background thread. The finish broadcast is sent even when updateBinFiles
         * returns early or records a failure, but not when it throws.
         */
        @Override
        protected void onHandleWork(@NonNull Intent intent) {
            //start to download updated ips files from sftp
            updateBinFiles(getApplicationContext());
            //send signal that files has been downloaded
            Intent updateFinishedIntent = new Intent(BinFilesDailyUpdateJob.ACTION_UPDATE_FINISHED);
            LocalBroadcastManager.getInstance(this).sendBroadcast(updateFinishedIntent);
        }
    }
}
