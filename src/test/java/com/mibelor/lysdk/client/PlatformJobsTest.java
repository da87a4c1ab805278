/*
 * Runs each platform job end to end through PlatformHost, with one platform installed and a
 * non-adult user signed in before every test. It covers payment, sharing of text, links and files,
 * a platform dialog, custom requests and the platform's order to exit the game. Most jobs run to
 * their answer with host.run; where a dialog button must be pressed mid-way, host.start and
 * host.carry are used instead. Assertions check both what the platform answered and what the job
 * did to the device.
 */
package com.mibelor.lysdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowProcess.wasKilled;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Process;

import com.mibelor.lysdk.app.StubActivity;
import com.mibelor.lysdk.client.request.CustomizeRequest;
import com.mibelor.lysdk.client.request.LoginRequest;
import com.mibelor.lysdk.client.request.PayRequest;
import com.mibelor.lysdk.client.share.ShareAction;
import com.mibelor.lysdk.client.share.media.ImageMediaObject;
import com.mibelor.lysdk.client.share.media.TextMediaObject;
import com.mibelor.lysdk.client.share.media.UrlMediaObject;
import com.mibelor.lysdk.client.task.CustomizeTask;
import com.mibelor.lysdk.client.task.DialogResp;
import com.mibelor.lysdk.client.task.DialogTask;
import com.mibelor.lysdk.client.task.LoginResp;
import com.mibelor.lysdk.client.task.LoginTask;
import com.mibelor.lysdk.client.task.PayTask;
import com.mibelor.lysdk.host.PlatformHost;
import com.mibelor.lysdk.host.UriGrants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Future;

public class PlatformJobsTest extends GameTest {

    @Before
    public void installPlatform() {
        host.installPlatform(PlatformHost.PLATFORM_PACKAGE, "0a0b0c");
        StubActivity.signIn("kid", false);
    }

    private LoginResp login() throws Exception {
        final LoginRequest request = new LoginRequest.Builder(game).putAppId("app-1").build();
        // Logs in through the platform, which stores the platform's package in app.json and starts
        // the report timer.
        return host.run(() -> new LoginTask(game).login(request));
    }

    @Test
    public void payGoesToThePlatformRememberedAtLoginAndIsUnpaidUntilSet() throws Exception {
        final String openId = login().getOpenId();
        // a new game process, with a second platform installed: only app.json names the first
        newProcess();
        host.installPlatform("com.mibelor.lysdk.beta", "0d0e0f");
        final PayRequest order = new PayRequest.Builder(game)
                .putPrice(600).putProduct("gems").putOrderData("order-1").build();

        PayResp unpaid = host.run(() -> new PayTask(game, openId).pay(order));
        // The pay request went to the platform remembered at login.
        assertEquals(PlatformHost.PLATFORM_PACKAGE, host.lastRequest().getComponent().getPackageName());
        assertFalse(unpaid.isSuccessful());
        // The order data is echoed under "data" even when unpaid.
        assertEquals("order-1", unpaid.data().getString("data"));

        StubActivity.setPaying(true);
        PayResp paid = host.run(() -> new PayTask(game, openId).pay(order));
        assertTrue(paid.isSuccessful());
        // The price comes back as a long under "price".
        assertEquals(600L, paid.data().getLong("price"));
    }

    @Test
    public void shareHandsTheMediaToThePlatform() throws Exception {
        // Text and link content both come back under "share_content".
        Response text = host.run(() -> new ShareAction(game, "app-1").with(new TextMediaObject("hello")).share());
        assertEquals("hello", text.data().getString("share_content"));
        Response url = host.run(() -> new ShareAction(game, "app-1").with(new UrlMediaObject("https://a.example/b")).share());
        assertEquals("https://a.example/b", url.data().getString("share_content"));
    }

    @Test
    public void aSharedFileIsReadThroughTheProviderWhileGranted() throws Exception {
        // The picture lies in the app's external data directory, under a provider root, so it can
        // be shared by Uri.
        File picture = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/pic.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("picture bytes".getBytes("UTF-8"));
        }
        final ImageMediaObject image = new ImageMediaObject(game, picture);

        Response shared = host.run(() -> new ShareAction(game, "app-1").with(image).share());

        // The "error" extra serves as the failure message if sharing fails.
        assertTrue(shared.data().getString("error"), shared.isSuccessful());
        assertEquals("picture bytes", shared.data().getString("share_content"));
        // The share transaction id made for the media is echoed back.
        assertEquals(image.transaction, shared.data().getString("share_transaction"));
        // The platform's read grant on the file is withdrawn once the share returns.
        assertFalse(UriGrants.isGranted(PlatformHost.PLATFORM_PACKAGE, image.filePath));
    }

    @Test
    public void shareWithNoMediaLaunchesNothing() {
        // With no media there is nothing to launch, the case where StubActivity answers at once
        // with an empty response.
        assertFalse(new ShareAction(game, "app-1").performLaunchActivity(game, 1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPlatformDialogGivesTheButtonPressed() throws Exception {
        Future<DialogResp> shown = host.start(() -> new DialogTask(game, "app-1", "open-1").show("Rest", "Take a break"));
        // Advances the job until the dialog is up.
        host.carry(shown);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rest", shadowOf(dialog).getTitle().toString());
        assertEquals("Take a break", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the job see the press and finish.
        host.carry(shown);

        // which() gives the button that was pressed, here BUTTON_NEGATIVE.
        assertEquals(DialogInterface.BUTTON_NEGATIVE, shown.get().which());
    }

    @Test
    public void aCustomRequestIsAnsweredFromItsKeys() throws Exception {
        final CustomizeRequest request = new CustomizeRequest();
        request.putString("level", "7");
        request.putInt("score", 42);

        Response resp = host.run(() -> new CustomizeTask(game).sendSyncCustomizeRequest(request));

        assertTrue(resp.isSuccessful());
        // The answer carries type 6 along with the request's keys as sent.
        assertEquals(6, resp.data().getInt("type"));
        assertEquals("7", resp.data().getString("level"));
        assertEquals(42, resp.data().getInt("score"));
    }

    @Test
    public void thePlatformsExitOrderStopsAndKillsTheGame() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        int uid = Process.myUid();
        // Five processes: the game, three of its sub-processes under the same uid, and one of
        // another uid.
        shadowOf(am).setProcesses(Arrays.asList(
                process("game", Process.myPid(), uid), process("game:remote", 2001, uid),
                process("game:lbcore", 2002, uid), process("game:lebian.a", 2003, uid),
                process("other", 2004, uid + 1)));
        // A running service of the game in its remote process, which the exit must stop.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.uid = uid;
        service.process = "game:remote";
        service.service = new ComponentName(app, "com.game.Sync");
        shadowOf(am).setServices(Arrays.asList(service));
        // Makes the platform answer with the order to exit.
        StubActivity.orderExit(true);

        Response resp = host.run(() -> new CustomizeTask(game).sendSyncCustomizeRequest(new CustomizeRequest()));

        // The exit order comes back with code Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, resp.code());
        assertEquals(service.service, shadowOf(app).getNextStoppedService().getComponent());
        // Of the sub-processes only game:remote is killed; lbcore, lebian.a and the other uid's
        // process are left alone.
        assertTrue(wasKilled(2001));
        assertFalse(wasKilled(2002));
        assertFalse(wasKilled(2003));
        assertFalse(wasKilled(2004));
        // Last, the game's own process is killed.
        assertTrue(wasKilled(Process.myPid()));
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int pid, int uid) {
        // The constructor takes no uid, so it is set afterwards to tie the process to the game.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, null);
        info.uid = uid;
        return info;
    }
}
