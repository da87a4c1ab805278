/*
 * Tests how the library picks the platform package and builds its default extras. Several
 * installed platforms are sent to a choice server; system properties can name a VM host package;
 * one installed package switches to cloud mode and a debug app to local debug mode. It also checks
 * that request builders filter default keys, and that with no platform a game activity is offered
 * the download while other contexts return at once.
 */
package com.mibelor.lysdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.mibelor.lysdk.client.request.CustomizeRequest;
import com.mibelor.lysdk.client.request.LoginRequest;
import com.mibelor.lysdk.client.request.PayRequest;
import com.mibelor.lysdk.client.task.CustomizeTask;
import com.mibelor.lysdk.client.task.LoginResp;
import com.mibelor.lysdk.client.task.LoginTask;
import com.mibelor.lysdk.client.util.Util;
import com.mibelor.lysdk.host.PlatformHost;
import com.mibelor.lysdk.server.PlatformChoiceServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Future;

public class ResolverTest extends GameTest {

    private PlatformChoiceServer server;

    @After
    public void clearSettings() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("lysdk.platform.url");
        System.clearProperty("lb.vm.version");
        System.clearProperty("lb.vm.hostpkg");
    }

    private static String md5(String signature) {
        // Hashes the string's bytes with Util.md5File, to compare with the "sign" values the
        // library sends.
        return Util.md5File(new ByteArrayInputStream(signature.getBytes()));
    }

    private void installCloud() {
        // The tests use this package's presence to put the library in cloud mode.
        PackageInfo cloud = new PackageInfo();
        cloud.packageName = "com.excelliance.virtualdisplay";
        shadowOf(app.getPackageManager()).installPackage(cloud);
    }

    @Test
    public void severalPlatformsAreChosenByTheVendorsServer() throws Exception {
        host.installPlatform("com.a.platform", "aaaa");
        host.installPlatform("com.b.platform", "bbbb");
        // The server chooses the platform whose signature hash matches that of "bbbb".
        server = new PlatformChoiceServer(md5("bbbb"));
        System.setProperty("lysdk.platform.url", server.url());

        assertEquals("com.b.platform", new CustomizeTask(app).getTargetPackageName());
        // The first request listed both platforms, each with its package and signature hash.
        JSONArray sent = server.requests.get(0);
        assertEquals(2, sent.length());
        for (int i = 0; i < 2; i++) {
            String pkg = sent.getJSONObject(i).getString("pkg");
            assertEquals(md5(pkg.equals("com.a.platform") ? "aaaa" : "bbbb"), sent.getJSONObject(i).getString("sign"));
        }

        server.stop();
        // A server that chooses a hash matching neither platform leaves no target.
        server = new PlatformChoiceServer(md5("cccc"));
        System.setProperty("lysdk.platform.url", server.url());
        assertNull(new CustomizeTask(app).getTargetPackageName());
    }

    @Test
    public void theDefaultExtrasDescribeTheGameAndThePlatform() {
        host.installPlatform(PlatformHost.PLATFORM_PACKAGE, "0a0b0c");
        Bundle extras = new LoginTask(app).getExtra();
        // LoginTask's extras carry type 1.
        assertEquals(1, extras.getInt("type"));
        assertFalse(extras.getBoolean("vm"));
        assertEquals(PlatformHost.PLATFORM_PACKAGE, extras.getString("targetPkg"));
        assertEquals(app.getPackageName(), extras.getString("pkg"));
        // The extras also carry sdkVersion 3 and the game's signature and versions.
        assertEquals(3L, extras.getLong("sdkVersion"));
        assertTrue(extras.containsKey("sign") && extras.containsKey("version") && extras.containsKey("versionName"));
    }

    @Test
    public void aVmHostPackageIsTakenWithoutAskingTheServer() {
        host.installPlatform("com.a.platform", "aaaa");
        host.installPlatform("com.b.platform", "bbbb");
        // These properties put the library in VM mode with com.b.platform as host, so no server is
        // needed to choose between the two.
        System.setProperty("lb.vm.version", "2");
        System.setProperty("lb.vm.hostpkg", "com.b.platform");
        Bundle extras = new LoginTask(app).getExtra();
        assertTrue(extras.getBoolean("vm"));
        assertEquals("com.b.platform", extras.getString("targetPkg"));
    }

    @Test
    public void cloudModeTargetsThePlatformPackageAndSendsOnlyTheType() {
        installCloud();
        CustomizeTask task = new CustomizeTask(app);
        assertEquals("com.mibelor.lysdk", task.getTargetPackageName());
        Bundle extras = task.getExtra();
        // In cloud mode the extras carry the type, 3 here, but not the game's package.
        assertEquals(3, extras.getInt("type"));
        assertFalse(extras.containsKey("pkg"));
    }

    @Test
    public void localDebugModeTargetsTheDebugApp() {
        installLocalDebugApp();
        // The debug app answering the local debug action becomes the target.
        assertEquals("com.yun.local.test", new CustomizeTask(app).getTargetPackageName());
    }

    @Test
    public void requestBuildersRefuseDefaultKeysOutsideCloudMode() {
        Bundle login = new LoginRequest.Builder(app).putString("sign", "forged").putString("level", "7").build().getBundle();
        // Outside cloud mode default keys such as "sign" and "price" are dropped while other keys
        // pass.
        assertFalse(login.containsKey("sign"));
        assertEquals("7", login.getString("level"));
        assertFalse(new PayRequest.Builder(app).putLong("price", 1).build().getBundle().containsKey("price"));

        installCloud();
        // In cloud mode the same keys are kept.
        assertEquals("forged", new LoginRequest.Builder(app).putString("sign", "forged").build().getBundle().getString("sign"));
        assertEquals(1L, new PayRequest.Builder(app).putLong("price", 1).build().getBundle().getLong("price"));
    }

    @Test
    public void withNoPlatformAGameActivityIsOfferedTheDownload() throws Exception {
        // With no platform installed and a game activity, login shows the download prompt.
        Future<LoginResp> login = host.start(() -> new LoginTask(game).login());
        host.carry(login);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录服务未安装，前往下载安装？", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.carry(login);

        assertFalse(login.get().isSuccessful());
        // Confirming starts a view intent, and login still fails.
        assertEquals(Intent.ACTION_VIEW, host.otherStarts.get(0).getAction());
    }

    @Test
    public void withNoPlatformCancelOpensNothingAndOtherContextsReturnAtOnce() throws Exception {
        Future<LoginResp> login = host.start(() -> new LoginTask(game).login());
        host.carry(login);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.carry(login);
        assertFalse(login.get().isSuccessful());
        // Cancelling starts nothing.
        assertTrue(host.otherStarts.isEmpty());

        ShadowAlertDialog.reset();
        // With an application context no dialog is shown and an empty response comes back at once.
        Response resp = new CustomizeTask(app).sendSyncCustomizeRequest(new CustomizeRequest());
        assertTrue(resp.data().isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
