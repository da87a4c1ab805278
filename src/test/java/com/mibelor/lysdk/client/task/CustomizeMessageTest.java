/*
 * Checks the custom-message path both ways under Robolectric. A sent message must leave as one
 * broadcast with a fixed action and extras. A CustomizeReceiver must hand its listener the extras
 * Bundle of only the action it listens for, and only until it is destroyed. The app, the game and
 * the local-debug setup come from GameTest. Each test builds its receiver before broadcasting,
 * because construction alone is what makes the receiver hear broadcasts.
 */
package com.mibelor.lysdk.client.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.mibelor.lysdk.client.GameTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CustomizeMessageTest extends GameTest {

    /**
     * Collects the Bundles the listener is handed. JUnit makes a new test instance for each test
     * method, so each test starts with an empty list.
     */
    private final List<Bundle> heard = new ArrayList<Bundle>();

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).putExtra("msg", action));
        // Idling the main looper delivers the broadcast to the registered receivers before the
        // caller asserts. Without it, heard would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMessageIsBroadcastToThePlatformHelper() {
        CustomizeSender.getInstance(game).sendAsyncCustomizeMessage("hello");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Taking the last intent keeps the checks on this call's broadcast even if others were
        // sent before it.
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.docker.HELPER_REPORT_MSG", intent.getAction());
        assertEquals(app.getPackageName(), intent.getStringExtra("msg_reporter"));
        assertEquals("yun_customize_title", intent.getStringExtra("msg_title"));
        assertEquals("hello", intent.getStringExtra("msg_content"));
    }

    @Test
    public void theListenerHearsItsActionUntilDestroyed() {
        CustomizeReceiver receiver = new CustomizeReceiver(game, heard::add);
        String action = app.getPackageName() + ".CustomizeMessage";
        broadcast(action);
        // Calling onReceive directly with another action checks that the receiver itself ignores
        // foreign actions, apart from any filter it was registered with.
        receiver.onReceive(app, new Intent("other.CustomizeMessage"));
        receiver.destroy();
        // After destroy, the same broadcast must no longer reach the listener, so heard stays at
        // the single entry from the first broadcast.
        broadcast(action);
        assertEquals(1, heard.size());
        assertEquals(action, heard.get(0).getString("msg"));
    }

    @Test
    public void inLocalDebugModeTheListenerHearsTheTestAction() {
        // In local debug mode the receiver listens for the fixed test action instead of the
        // package's own action. The package action is therefore ignored and only the test action
        // is heard.
        installLocalDebugApp();
        new CustomizeReceiver(game, heard::add);
        broadcast(app.getPackageName() + ".CustomizeMessage");
        assertEquals(0, heard.size());
        broadcast("com.yun.local.test.CustomizeMessage");
        assertEquals(1, heard.size());
    }
}
