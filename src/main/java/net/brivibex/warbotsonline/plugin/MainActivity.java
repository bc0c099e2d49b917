/*
 * Hands the Unity activity's creation and every activity result to LoginActivity's static
 * handlers, each after the base class has run, so the account chooser's answer reaches the sign-in
 * code.
 */
package net.brivibex.warbotsonline.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginActivity.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginActivity.onActivityResult(requestCode, resultCode, data);
    }
}
