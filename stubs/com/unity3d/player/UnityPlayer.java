// Stand-in for the Unity engine's UnityPlayer, which only a Unity game has: it holds the current
// activity and logs each message meant for the game as "gameObject.methodName(message)" under the
// tag "Unity". Only the members that the plug-in calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
