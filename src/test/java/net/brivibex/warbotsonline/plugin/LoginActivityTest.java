/*
 * Robolectric tests that drive LoginActivity through a real MainActivity and read back what it
 * sends to Unity. The stub UnityPlayer logs each message under the tag "Unity", so the tests
 * compare that log against the expected sequence. Setup builds the activity, takes its
 * AccountManager and names the callback object, in that order. Some replies only appear after a
 * delay, so the tests poll until the last message is Ready or SetAndroidProblem.
 */
package net.brivibex.warbotsonline.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Must be the scope LoginActivity asks for, because the stub GoogleAuthUtil looks up the token
     * stored under exactly this scope; with any other scope no token is found.
     */
    private static final String SCOPE = "audience:server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    private MainActivity activity;
    private AccountManager accountManager;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        accountManager = AccountManager.get(activity);
        // Every message is logged as this name plus a dot, for example "Login.Ready()".
        LoginActivity.setCallbackObjectName("Login");
    }

    private void addAccount(String name, String token) {
        // "com.google" is the type the stub GoogleAuthUtil builds its Account with, so a token set
        // here is the one it finds.
        Account account = new Account(name, "com.google");
        shadowOf(accountManager).addAccount(account);
        accountManager.setAuthToken(account, SCOPE, token);
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds in all. The return after fail only satisfies
     * the compiler, because fail throws.
     */
    private static List<String> waitForEnd() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<String> messages = unityMessages();
            // An empty log gives "", which matches neither prefix, so the loop keeps waiting.
            String last = messages.isEmpty() ? "" : messages.get(messages.size() - 1);
            if (last.startsWith("Login.Ready(") || last.startsWith("Login.SetAndroidProblem(")) {
                return messages;
            }
            Thread.sleep(50);
        }
        fail("Neither Ready nor SetAndroidProblem reached Unity: " + unityMessages());
        return null;
    }

    @Test
    public void signInSendsAccountThenTokenThenReady() throws InterruptedException {
        addAccount("first@example.com", "first-token");
        // Two accounts, so the test shows that the picked account is used and not simply the first
        // one.
        addAccount("player@example.com", "player-token");

        LoginActivity.selectAccount();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The result later comes back with this request code, and a result under any other code is
        // ignored, as the last test shows.
        assertEquals(67854, chooser.requestCode);
        assertArrayEquals(new String[] {"com.google"},
                chooser.intent.getStringArrayExtra("allowableAccountTypes"));

        Intent picked = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com");
        // Delivers the result through MainActivity.onActivityResult to
        // LoginActivity.onActivityResult, as Android would.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked);

        assertEquals(Arrays.asList("Login.SetAccount(player@example.com)", "Login.SetToken(player-token)",
                "Login.Ready()"), waitForEnd());
    }

    @Test
    public void unknownAccountSendsProblemAndNoToken() throws InterruptedException {
        // No account was added, so the stub throws. The test expects a single SetAndroidProblem
        // message and no SetAccount or SetToken before it.
        LoginActivity.getToken("stranger@example.com");

        List<String> messages = waitForEnd();
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("Login.SetAndroidProblem("));
    }

    @Test
    public void selectAccountWithoutCallbackObjectThrows() {
        // Null and empty names both throw, and neither may start the chooser.
        for (String name : new String[] {null, ""}) {
            LoginActivity.setCallbackObjectName(name);
            try {
                LoginActivity.selectAccount();
                fail("selectAccount ran without a callback object name: " + name);
            } catch (RuntimeException e) {
                assertEquals("Android CallbackObjectName not defined", e.getMessage());
            }
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        }
    }

    @Test
    public void cancelledOrForeignResultSendsNothing() throws InterruptedException {
        addAccount("player@example.com", "player-token");
        Intent picked = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com");

        LoginActivity.selectAccount();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, picked);
        // A result whose request code differs from LoginActivity.REQUEST_CODE, even with
        // RESULT_OK, must be ignored.
        activity.onActivityResult(LoginActivity.REQUEST_CODE + 1, Activity.RESULT_OK, picked);

        // No message ends this case, so the test waits a fixed time and then expects the log to be
        // completely empty.
        Thread.sleep(200);
        assertEquals(new ArrayList<String>(), unityMessages());
    }
}
