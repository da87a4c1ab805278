package com.mibelor.lysdk.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.mibelor.lysdk.app.IndulgenceProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Stand-in of the part Android plays on a device between a game and the platform app: it starts the
 * app's declared providers, installs a platform package, runs a game's call on a worker thread, and
 * carries the activities that call starts, handing the platform activity's result back to the
 * activity that asked for it.
 */
public final class PlatformHost {

    public static final String PLATFORM_PACKAGE = "com.mibelor.lysdk";
    public static final String ACTION = "com.mibelor.lysdk.action.stub";
    public static final String PLATFORM_ACTIVITY = "com.mibelor.lysdk.app.StubActivity";

    private final Application app;
    /** Started activities that are neither the library's nor the platform's (a download page, say). */
    public final List<Intent> otherStarts = new ArrayList<Intent>();
    private Activity asking;
    private Intent request;
    private Activity platform;

    public PlatformHost(Application app) throws PackageManager.NameNotFoundException {
        this.app = app;
        com.mibelor.lysdk.app.StubActivity.reset();
        // a device creates the app's providers when the app starts
        PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        if (own.providers != null) {
            for (ProviderInfo provider : own.providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority).release();
            }
        }
    }

    /**
     * Installs a platform package whose activity answers the library's action, with its play-time
     * provider at "content://package.indulgence".
     */
    public void installPlatform(String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(packageName, PLATFORM_ACTIVITY);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = packageName;
        provider.name = IndulgenceProvider.class.getName();
        provider.authority = packageName + ".indulgence";
        Robolectric.buildContentProvider(IndulgenceProvider.class).create(provider);
    }

    /** Runs a game's call on a worker thread and carries what it starts until it returns. */
    public <T> T run(Callable<T> gameCall) throws Exception {
        Future<T> call = start(gameCall);
        carry(call);
        return call.get();
    }

    public <T> Future<T> start(Callable<T> gameCall) {
        FutureTask<T> call = new FutureTask<T>(gameCall);
        new Thread(call, "game").start();
        return call;
    }

    /**
     * Carries started activities and results until the call has returned and nothing is left to
     * start, or until a dialog waits for the user (the test presses a button, then carries on).
     */
    public void carry(Future<?> call) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (next != null) {
                launch(next);
            } else if (platform != null && platform.isFinishing()) {
                shadowOf(asking).receiveResult(request, shadowOf(platform).getResultCode(),
                        shadowOf(platform).getResultIntent());
                platform = null;
            } else if (call.isDone() || (dialog != null && dialog.isShowing())) {
                return;
            } else if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the game's call did not return");
            } else {
                Thread.sleep(5);
            }
        }
    }

    /** The last request carried to a platform activity. */
    public Intent lastRequest() {
        return request;
    }

    private void launch(Intent intent) {
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        if (component != null && component.getClassName().equals(com.mibelor.lysdk.client.StubActivity.class.getName())) {
            asking = Robolectric.buildActivity(com.mibelor.lysdk.client.StubActivity.class, intent).setup().get();
        } else if (component != null && component.getClassName().equals(PLATFORM_ACTIVITY)) {
            request = intent;
            platform = Robolectric.buildActivity(com.mibelor.lysdk.app.StubActivity.class, intent).setup().get();
        } else {
            otherStarts.add(intent);
        }
    }
}
