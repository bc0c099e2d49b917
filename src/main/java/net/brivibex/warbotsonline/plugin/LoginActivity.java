/*
 * Lets a Unity game pick a Google account and fetch a token for it. onCreate must run first to
 * capture Unity's current activity and its context, and setCallbackObjectName must set the Unity
 * object name before selectAccount opens the picker. The host activity must pass results to
 * onActivityResult, which reports the account and starts the token request; every outcome returns
 * through UnitySendMessage.
 */
package net.brivibex.warbotsonline.plugin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.unity3d.player.UnityPlayer;

public class LoginActivity {

    public static Activity current;
    public static String CALLBACK_OBJECT_NAME;
    public static Context ctx;
    /**
     * Tags the picker request so that results from other requests are ignored.
     */
    public static int REQUEST_CODE = 67854;

    public static void onCreate(Bundle savedInstance){
        current = UnityPlayer.currentActivity;
        ctx = current.getApplicationContext();
    }

    public static void setCallbackObjectName(String callbackObjectName){
        CALLBACK_OBJECT_NAME = callbackObjectName;
    }

    public static void selectAccount() {
        // Fails early, because every later message to Unity is addressed by this name.
        if (CALLBACK_OBJECT_NAME == null || CALLBACK_OBJECT_NAME.isEmpty()){
            throw new RuntimeException("Android CallbackObjectName not defined");
        }

        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                new String[] {"com.google"}, true, null, null, null, null);
        current.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request code sends nothing to Unity.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_NAME, "SetAccount", account);
            getToken(account);
        }
    }

    public static void getToken(final String account){
        // Uses a separate thread because GoogleAuthUtil.getToken blocks on network work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String scope = "audience:server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
                    String token = GoogleAuthUtil.getToken(
                            ctx,
                            account,
                            scope);
                    Log.i("XXX", "token received");
                    UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_NAME, "SetToken", token);
                    UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_NAME, "Ready", "");
                } catch (Exception e) {
                    UnityPlayer.UnitySendMessage(CALLBACK_OBJECT_NAME, "SetAndroidProblem", e.getMessage());
                }
            }
        }).start();
    }

}
