/*
 * Static helpers for an Android client SDK: hashing a stream to lowercase hex, posting JSON or
 * form bodies over HTTP and reading the reply as one string, shutting down the app's own
 * processes, and detecting a plugin or cloud-play environment. request builds on postJson, which
 * shares connection setup with post through openConnection. exit runs a fixed sequence: stop
 * matching services and kill the other processes of the app's UID (killAllProcessExceptSelf, which
 * first calls stopGameServices), poll until those PIDs disappear (waitKilled), then kill the
 * calling process. Processes whose names contain ":lebian." or end in ":lbcore" or ":lbmain" are
 * left running. runningOnYun caches only a positive result in default shared preferences and
 * otherwise falls back to isLocalDebugMode.
 */
package com.mibelor.lysdk.client.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.lysdk.client.StubActivity;
import com.mibelor.lysdk.client.SignedPackage;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {

    /**
     * Gives each connection 10-second connect and read timeouts and disables caching. It copies
     * the class-wide redirect default onto the instance, so both POST helpers follow the same
     * redirect policy.
     */
    private static HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        // both callers post a body, which URLConnection allows only with doOutput set
        conn.setDoOutput(true);
        return conn;
    }

    /**
     * Feeds the stream to MD5 in 4 KB chunks until read returns -1, then returns the 32-character
     * hex digest. Returns null for null input or any failure. Once the stream is non-null it is
     * closed in every case, so the caller must not reuse it.
     */
    public static String md5File(InputStream is) {
        String md5 = null;
        if (is != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[4096];
                int read;
                while ((read = is.read(buffer, 0, buffer.length)) != -1) {
                    digest.update(buffer, 0, read);
                }
                byte[] md5Bytes = digest.digest();
                md5 = byteToHexString(md5Bytes);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }

    public static String byteToHexString(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a signed byte such as -1 into 255, so toHexString gives "ff" rather
            // than "ffffffff".
            int num = bytes[i] & 0xFF;
            // Values under 16 get a leading zero, for example 10 becomes "0a", so each byte yields
            // exactly two characters.
            if (num < 0x10) {
                ret.append(0);
            }
            ret.append(Integer.toHexString(num));
        }
        return ret.toString();
    }

    /**
     * Sends every package as one JSON array to the vendor's server (the system property
     * lysdk.platform.url, by default the vendor's address). Returns the first entry of "data" only when "code" is
     * 0. An empty response, a missing code, a nonzero code or a parse error all give null.
     */
    public static SignedPackage request(List<SignedPackage> signedPackageList) {
        JSONArray array = new JSONArray();
        for (SignedPackage signedPackage : signedPackageList) {
            array.put(signedPackage.toJson());
        }
        String req = array.toString();
        String resp = postJson(System.getProperty("lysdk.platform.url",
                "https://pay.vendor.example/plat/get-login-plat"), req);
        if (TextUtils.isEmpty(resp)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(resp);
            int code = json.optInt("code", -1);
            if (code != 0) {
                return null;
            }
            // "data" is re-parsed from its string form, so it must be JSON array text; an empty
            // array makes getJSONObject(0) throw, and the catch below turns that into null.
            Object data = json.opt("data");
            array = new JSONArray(data.toString());
            return SignedPackage.from(array.getJSONObject(0));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the reply body with its line breaks removed, since readLine drops terminators and
     * the lines are joined directly. Any status other than 200, or an IOException, gives null. The
     * finally block disconnects on every path, including the early returns.
     */
    public static String postJson(String url, String json) {
        HttpURLConnection connection = null;
        String result;
        try {
            connection = openConnection(new URL(url));
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-type", "application/json");

            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            dos.write(json.getBytes());
            // Reading the response code completes the request, so the body must be written before
            // this call.
            int httpResult = connection.getResponseCode();
            if (httpResult == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(in)));
                // 用StringBuilder对象存储服务器的响应信息
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                result = response.toString();
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Does not return normally, because the last step kills the calling process. The wait in
     * between lasts at most about two seconds.
     */
    public static void exit(Context context) {
        Log.d("lysdk.client", "exit killProcess : " + Process.myPid());
        // 杀死除自己以外的所有进程
        Set<Integer> pids = killAllProcessExceptSelf(context);
        // 等待进程被杀死
        waitKilled(context, pids);
        // 杀死自己
        Process.killProcess(Process.myPid());
    }


    /**
     * Stops each running service owned by this app's UID, except services whose process name
     * carries one of the three excluded patterns. Only the first 3000 running services are
     * examined. Any exception is swallowed, including a null ActivityManager, so the exit sequence
     * continues.
     */
    public static void stopGameServices(Context context) {
        try {
            int uid = Process.myUid();
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningServiceInfo> procList = am.getRunningServices(3000);
            for (ActivityManager.RunningServiceInfo info : procList) {
                if (info.uid == uid
                        && !info.process.contains(":lebian.")
                        && !info.process.endsWith(":lbcore")
                        && !info.process.endsWith(":lbmain")) {
                    Intent i = new Intent();
                    i.setComponent(info.service);
                    context.stopService(i);
                    Log.d("lebian.process",
                            "stop services in pid=" + info.pid + ", pname=" + info.process);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * 杀死除自己以外的所有进程
     */
    public static Set<Integer> killAllProcessExceptSelf(Context context) {
        // Returns the PIDs it killed so waitKilled knows which ones to watch. Excluded processes
        // and the calling process are never in the set. The set is empty when the ActivityManager
        // or its process list is unavailable.
        stopGameServices(context);
        int uid = Process.myUid();
        int myPid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return Collections.emptySet();
        }
        List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return Collections.emptySet();
        }
        Set<Integer> pids = new HashSet<>();
        for (RunningAppProcessInfo process : processes) {
            // Matching on the UID limits the kill loop to this app's own processes, and skipping
            // myPid keeps the caller alive to finish the sequence.
            if (process.uid == uid && process.pid != myPid) {
                Log.d("lebian.process", "alive " + process.processName + ", pid=" + process.pid);
                if (process.processName.contains(":lebian.")
                        || process.processName.endsWith(":lbcore")
                        || process.processName.endsWith(":lbmain")) {
                    continue;
                }
                Process.killProcess(process.pid);
                pids.add(process.pid);
            }
        }

        return pids;
    }

    /**
     * True when the property lb.vm.version holds a positive integer, or when the named proxy class
     * can be loaded. If the property is set, it must be a decimal integer. A missing class throws
     * ClassNotFoundException, which the empty catch turns into false.
     */
    public static boolean runningOnVM() {
        int ver = -1;
        String prop = System.getProperty("lb.vm.version");
        if (prop != null) {
            ver = Integer.parseInt(prop);
        }
        if (ver > 0) {
            return true;
        }

        try {
            Class.forName("com.excelliance.kxqp.platform.gameplugin.ApplicationProxy");
            return true;
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity context.
     * CLEAR_TASK replaces any existing task, and StubActivity receives the "exit" extra set to
     * true.
     */
    public static void requestExit(Context context) {
        Intent intent = new Intent(context, StubActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("exit", true);
        context.startActivity(intent);
    }

    /**
     * Catches everything, but can still return null when getRunningAppProcesses itself returns
     * null; waitKilled checks for that.
     */
    public static List<RunningAppProcessInfo> getRunningAppProcessesNoThrows(Context context) {
        List<RunningAppProcessInfo> procList;
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                procList = am.getRunningAppProcesses();
            } else {
                procList = Collections.emptyList();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            procList = Collections.emptyList();
        }
        return procList;
    }

    /**
     * Sleeps before each check, so the wait lasts at least 100 ms and at most about 20 × 100 ms =
     * 2 s. It stops as soon as no listed PID appears among running processes. For example, with an
     * empty pids set it breaks after the first non-empty poll. An interrupt ends the wait silently
     * through the catch.
     */
    public static final void waitKilled(Context context, Set<Integer> pids) {
        long start = System.currentTimeMillis();
        try {
            for (int waitIdx = 0; waitIdx < 20; waitIdx++) {
                // 先等待，再判断进程是否已被杀死
                Thread.sleep(100);
                List<RunningAppProcessInfo> processes = getRunningAppProcessesNoThrows(context);
                // A null or empty list gives no evidence either way, so the loop keeps waiting
                // instead of treating the PIDs as gone.
                if (processes == null || processes.isEmpty()) {
                    continue;
                }
                boolean processKilled = true;
                for (RunningAppProcessInfo info : processes) {
                    if (pids.contains(info.pid)) {
                        processKilled = false;
                    }
                }
                if (processKilled) {
                    Log.w("lebain.process",
                            "waiting " + (System.currentTimeMillis() - start));
                    break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Unlike the other helpers, this is an instance method. Pairs are written in the map's keySet
     * order, and status and error handling match postJson.
     */
    public String post(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        String result;
        try {
            connection = openConnection(new URL(url));
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            int index = 0;
            String charsetName = Charset.defaultCharset().name();
            for (String key : params.keySet()) {
                // index counts pairs already written, so '&' goes only between pairs. For example,
                // {a="x y", b="1"} becomes a=x+y&b=1.
                if (index > 0) {
                    dos.writeByte('&');
                }
                // URLEncoder output is ASCII, so writeBytes, which keeps only the low byte of each
                // char, loses nothing here.
                dos.writeBytes(URLEncoder.encode(key, charsetName));
                dos.writeByte('=');
                dos.writeBytes(URLEncoder.encode(params.get(key), charsetName));
                index++;
            }
            int httpResult = connection.getResponseCode();
            if (httpResult == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(in)));
                // 用StringBuilder对象存储服务器的响应信息
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                result = response.toString();
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    // 根据缓存标记或是否安装 com.excelliance.virtualdisplay 判断
    public static boolean runningOnYun(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = prefs.getBoolean("runningOnYun", false);

        // Only a cached true skips the scan. While the flag is false, every call scans all
        // installed packages again.
        if (!result) {
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if ("com.excelliance.virtualdisplay".equals(packageName)) {
                    result = true;
                    // Only a positive detection is cached. A not-found result and the local-debug
                    // result are recomputed on each call.
                    prefs.edit().putBoolean("runningOnYun", result).apply();
                }
            }

            // 未检测到时，回退到本地调试模式检测
            if (!result) {
                // This early return skips the log line below, so only package-based or cached
                // results are logged here.
                return isLocalDebugMode(context);
            }
        }

        Log.d("lysdk.client", "runningOnYun:" + result);
        return result;
    }

    public static boolean isLocalDebugMode(Context context) {
        // True when at least one activity resolves this action under MATCH_DEFAULT_ONLY, which
        // requires the default category.
        boolean localDebug = !context.getPackageManager().queryIntentActivities(
                new Intent("com.excelliance.yungame.local.debug"), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        Log.d("lysdk.client", "isLocalDebugMode : " + localDebug);
        return localDebug;
    }
}
