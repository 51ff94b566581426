// Stand-in for the Unity engine's UnityPlayer: not the engine. It keeps the current activity
// and logs each message meant for the game's scripts under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * This stub only logs, while the Unity engine calls the named method on the named GameObject.
     */
    public static void UnitySendMessage(String object, String method, String text) {
        Log.i("Unity", object + "." + method + "(" + text + ")");
    }
}
