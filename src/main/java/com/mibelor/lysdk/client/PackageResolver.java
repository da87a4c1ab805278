/*
 * Picks the installed package that should receive a task and builds the default extras Bundle sent
 * with it. findTargetPackageName first returns the static targetPkg, which fillParams stores after
 * asking the task. Otherwise it tries a VM host package, then queries activities for the stub
 * action and, when several match, passes their names and signature digests to Util.request to
 * choose one. getDefault fills the params Bundle once per instance, except on the runningOnYun
 * path, where it rewrites only type on each call. computeSignature turns the first signature into
 * a digest through Util.md5File.
 */
package com.mibelor.lysdk.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.lysdk.client.util.Util;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public final class PackageResolver {

    private Context context;
    private Task task;
    /**
     * Handed straight to callers, who write into it (Task adds taskId, ReportTask adds report
     * fields), so it is mutable state shared across a task's calls.
     */
    private Bundle params;
    /**
     * Set after the first full fill, so later getDefault calls return params without refilling it.
     */
    private boolean extrasReady;

    /**
     * Private and static, so once fillParams sets it, every resolver in the process returns it
     * from findTargetPackageName without a lookup; nothing here clears it.
     */
    private static String targetPkg;
    private boolean vmMode = Util.runningOnVM();

    public PackageResolver(Context context, Task task) {
        this.context = context;
        this.task = task;
        this.params = new Bundle();
    }

    private void fillParams(boolean runningOnYun) {
        if (runningOnYun) { // 只需要赋值type，其它参数都不需要
            params.putInt("type", task.getType());
        } else {
            // Reads the calling app's own package for its signature and version.
            PackageInfo packageInfo = getPackageInfo(context.getPackageName());
            // String.valueOf turns a null digest into the text "null" instead of leaving the key
            // out.
            params.putString("sign", String.valueOf(computeSignature(packageInfo)));
            // getLongVersionCode exists from API 28; older releases use the int versionCode,
            // widened to long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.putLong("version", packageInfo.getLongVersionCode());
            } else {
                params.putLong("version", packageInfo.versionCode);
            }
            params.putInt("type", task.getType());
            params.putString("versionName", packageInfo.versionName);
            params.putBoolean("vm", vmMode);
            Log.d(Task.TAG, "running on vm :" + vmMode);
            // Going through the task lets a subclass override the lookup; the answer also fills
            // the static cache.
            targetPkg = task.getTargetPackageName();
            Log.d(Task.TAG, "found pkg:"+targetPkg);
            params.putString("targetPkg", targetPkg);
            // 应用的包名
            params.putString("pkg", context.getPackageName());
            params.putLong("sdkVersion", 3L);
        }
    }

    public final PackageInfo getPackageInfo(String pkg) {
        // GET_SIGNING_CERTIFICATES is defined only from API 28, so it is added only there;
        // GET_SIGNATURES stays so that pkg.signatures is filled.
        int flags = PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            flags = PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA | PackageManager.GET_SIGNING_CERTIFICATES;
        }
        PackageInfo packageInfo = null;
        // A package that is not found yields null instead of an exception.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Synchronized on the resolver, so two concurrent first calls fill params only once.
     */
    public final synchronized Bundle getDefault() {
        // runningOnYun is checked on every call; that path runs fillParams(true) each time and
        // never sets extrasReady.
        if (Util.runningOnYun(context)) {
            fillParams(true);
        } else {
            if (!extrasReady) {
                fillParams(false);
                extrasReady = true;
            } else {
                return params;
            }
        }

        return params;
    }

    protected final String findTargetPackageName() {
        // The cached value wins even on the runningOnYun path.
        if (targetPkg != null) {
            return targetPkg;
        }

        if (Util.runningOnYun(context)) {
            Log.d(Task.TAG, "yun findTargetPackageName:com.mibelor.lysdk");
            // In local debug mode the first activity that handles the debug action supplies the
            // package; null if none does.
            if (Util.isLocalDebugMode(context)) {
                Intent intent = new Intent("com.excelliance.yungame.local.debug");
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (!resolveInfos.isEmpty()) {
                    return resolveInfos.get(0).activityInfo.packageName;
                }
                return null;
            }
            return "com.mibelor.lysdk";
        }
        Log.d(Task.TAG, "ly findTargetPackageName");

        // Candidate targets are packages that expose an activity for this stub action.
        Intent dispatcher = new Intent("com.mibelor.lysdk.action.stub");
        PackageManager pm = context.getPackageManager();
        // 先尝试 vm 宿主包
        if (vmMode) {
            try {
                // The host package comes from a system property and is accepted only if an
                // activity for the stub action resolves inside it; otherwise, or on any exception,
                // the general query below runs.
                String hostPkg = System.getProperty("lb.vm.hostpkg");
                if (TextUtils.isEmpty(hostPkg)){
                    Log.d(Task.TAG, "not found pkg");
                } else {
                    Intent vmIntent = new Intent(dispatcher);
                    vmIntent.setPackage(hostPkg);
                    if (vmIntent.resolveActivity(pm) != null) {
                        return hostPkg;
                    } else {
                        Log.d(Task.TAG, "findTargetPackageName: " + hostPkg + " from vm but invalid");
                    }
                }
            } catch (Exception e) {
            }
        }
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(
                dispatcher, PackageManager.MATCH_DEFAULT_ONLY);
        // A single match is taken without comparing signatures; no match returns null.
        if (resolveInfos.size() == 1) {
            return resolveInfos.get(0).activityInfo.packageName;
        } else if (resolveInfos.size() == 0) {
            return null;
        } else {
            List<SignedPackage> packages = new ArrayList<SignedPackage>(resolveInfos.size());
            for (ResolveInfo resolve : resolveInfos) {
                // Entries without activityInfo are skipped; a failed signature read still adds the
                // package, with a null signature.
                if (null == resolve.activityInfo) {
                    continue;
                }
                String signature = null;
                try {
                    PackageInfo packageInfo = getPackageInfo(resolve.activityInfo.packageName);
                    signature = computeSignature(packageInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                packages.add(new SignedPackage(resolve.activityInfo.packageName, signature));
            }
            // Util.request makes the choice among the candidates; a null choice means there is no
            // target.
            SignedPackage pkg = Util.request(packages);
            return pkg != null ? pkg.getPackageName() : null;
        }
    }

    /**
     * Only the first signature is used. Example: a 1,500-character hex string from toCharsString
     * is cut to its first 128 characters, which are encoded with the default charset and then
     * digested.
     */
    private static String computeSignature(PackageInfo pkg) {
        String signature = null;
        try {
            Signature[] signs = pkg.signatures;
            if (signs == null) {
                return null;
            }
            signature = signs[0].toCharsString();
            if (signature != null && signature.length() > 128) {
                signature = signature.substring(0, 128);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null PackageInfo also lands here as null, because the NullPointerException from
        // pkg.signatures is caught above.
        if (signature == null) return null;
        return Util.md5File(new ByteArrayInputStream(
                signature.getBytes()));
    }
}
