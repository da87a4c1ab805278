/*
 * Tests the play-time reports of a non-adult user: the timer's first run reaches the platform's
 * provider with one PERIOD, and a report of IndulgenceProvider.LIMIT gets the forbid answer. An
 * adult starts no timer.
 */
package com.mibelor.lysdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.mibelor.lysdk.app.IndulgenceProvider;
import com.mibelor.lysdk.app.StubActivity;
import com.mibelor.lysdk.client.request.LoginRequest;
import com.mibelor.lysdk.client.task.LoginTask;
import com.mibelor.lysdk.host.PlatformHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class ReportTest extends GameTest {

    @Before
    public void installPlatform() {
        host.installPlatform(PlatformHost.PLATFORM_PACKAGE, "0a0b0c");
    }

    /**
     * Signs in as adult or not, logs in and returns the new user's openId.
     */
    private String login(boolean adult) throws Exception {
        StubActivity.signIn("kid", adult);
        final LoginRequest request = new LoginRequest.Builder(game).putAppId("app-1").build();
        return host.run(() -> new LoginTask(game).login(request)).getOpenId();
    }

    @Test
    public void theTimerReportsPlayTimeAndThePlatformForbidsPastTheLimit() throws Exception {
        String openId = login(false);
        // The provider is found by the report Uri that User built from the platform package.
        IndulgenceProvider provider = (IndulgenceProvider) ShadowContentResolver.getProvider(
                Uri.parse(Sdk.timer.getUser().getReportUri()));

        // Advancing the fake clock by one PERIOD lets the timer's delayed run fire.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ReportTimer.PERIOD));
        long deadline = System.currentTimeMillis() + 5000;
        // The run happens on the timer's own thread, so the test polls for up to five seconds of
        // real time.
        while (provider.total(openId, "app-1") == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(ReportTimer.PERIOD, provider.total(openId, "app-1"));

        // Reports IndulgenceProvider.LIMIT directly, on top of the minute already reported.
        IndulgenceInfo info = new ReportTask(Sdk.timer).report(IndulgenceProvider.LIMIT);
        assertEquals(IndulgenceInfo.TIME_FORBID, info.getLevel());
        assertEquals("Play time is up", info.getTitle());
        assertEquals("You have played 61 minutes today.", info.getMessage());
    }

    @Test
    public void anAdultStartsNoTimer() throws Exception {
        login(true);
        assertNull(Sdk.timer);
    }
}
