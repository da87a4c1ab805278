/*
 * Tests login against an installed platform: a signed-in user gives a successful response, stores
 * the platform and starts the report timer, and a refused login leaves no timer and no stored
 * file.
 */
package com.mibelor.lysdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibelor.lysdk.app.StubActivity;
import com.mibelor.lysdk.client.request.LoginRequest;
import com.mibelor.lysdk.client.task.LoginResp;
import com.mibelor.lysdk.client.task.LoginTask;
import com.mibelor.lysdk.host.PlatformHost;

import org.junit.Test;

public class LoginTest extends GameTest {

    @Test
    public void loginGivesTheUserRemembersThePlatformAndStartsReports() throws Exception {
        host.installPlatform(PlatformHost.PLATFORM_PACKAGE, "0a0b0c");
        // The user is not adult, so login must start a report timer.
        StubActivity.signIn("kid", false);
        final LoginRequest request = new LoginRequest.Builder(game).putAppId("app-1").build();

        LoginResp resp = host.run(() -> new LoginTask(game).login(request));

        assertTrue(resp.isSuccessful());
        String openId = StubActivity.openIdOf("kid", app.getPackageName());
        assertEquals(openId, resp.getOpenId());
        assertEquals("kid", resp.getNickName());
        assertFalse(resp.isAdult());
        // The "openId" key of app.json holds the platform's package, which a later process reads
        // to find the platform.
        assertEquals(PlatformHost.PLATFORM_PACKAGE,
                SdkPreferences.getPreference(appConfigFile()).getString("openId", null));
        assertNotNull(Sdk.timer);
        assertEquals(openId, Sdk.timer.getUser().getOpenId());
        assertEquals("app-1", Sdk.timer.getAppId());
    }

    @Test
    public void aRefusedLoginIsNoSuccessAndStartsNothing() throws Exception {
        host.installPlatform(PlatformHost.PLATFORM_PACKAGE, "0a0b0c");

        // No user has signed in, so the platform refuses.
        LoginResp resp = host.run(() -> new LoginTask(game).login());

        assertFalse(resp.isSuccessful());
        assertNull(resp.getOpenId());
        assertNull(Sdk.timer);
        // A failed login writes no app.json.
        assertFalse(appConfigFile().exists());
    }
}
