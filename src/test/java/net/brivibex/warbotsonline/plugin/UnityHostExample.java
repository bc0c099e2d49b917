/*
 * Runs one full sign-in as a Unity game would and prints each message to standard output as it
 * reaches Unity. The activity is created first, then the account and its token are stored, then
 * the game's script calls the plug-in. Finally a simulated pick is delivered, and the log is
 * followed until a Ready or SetAndroidProblem message appears.
 */
package net.brivibex.warbotsonline.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the plug-in as a Unity game would, with Robolectric as the Android host:
 * {@code mvn -B test -Dtest=UnityHostExample}. Prints each message that reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void signIn() throws InterruptedException {
        // Android starts the game's activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The device holds a Google account with a token for getToken's scope.
        AccountManager accountManager = AccountManager.get(activity);
        Account account = new Account("player@example.com", "com.google");
        shadowOf(accountManager).addAccount(account);
        // The scope must match the one LoginActivity requests, or the stub finds no token and the
        // run ends with SetAndroidProblem.
        accountManager.setAuthToken(account,
                "audience:server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com", "example-token");

        // The game's script.
        LoginActivity.setCallbackObjectName("Login");
        LoginActivity.selectAccount();

        // The player picks the account in the chooser.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));

        // Counts the log entries already printed, so each poll prints only the new ones.
        int printed = 0;
        // Polls up to 100 times at 50 ms, about 5 seconds, before giving up.
        for (int i = 0; i < 100; i++) {
            List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
            for (; printed < messages.size(); printed++) {
                String message = messages.get(printed).msg;
                System.out.println("Unity got: " + message);
                // Stops at the first Ready or SetAndroidProblem message, which ends both success
                // and failure.
                if (message.startsWith("Login.Ready(") || message.startsWith("Login.SetAndroidProblem(")) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Neither Ready nor SetAndroidProblem reached Unity.");
    }
}
