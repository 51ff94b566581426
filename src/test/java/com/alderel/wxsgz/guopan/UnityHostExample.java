/*
 * Runs a whole session and prints it rather than checking it, so the output is read by eye.
 * waitFor is its one check.
 */
package com.alderel.wxsgz.guopan;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import userserver.UserServer;

/**
 * Plays the Unity game's part. It starts the user server stand-in at the url of
 * appinfo.properties, launches MainActivity and calls what the game's scripts call, printing
 * what each returns and every log line, the messages that reach Unity ("I/Unity") among them.
 * Run: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playAsTheGame() throws Exception {
        // Every log line now prints to stdout as it is logged, the Unity messages among them.
        ShadowLog.stream = System.out;
        UserServer server = new UserServer(UserServer.configuredPort());
        MainActivityTest.setAvailMemory(512L * 1024 * 1024);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        System.out.println("GetChannelID -> " + activity.GetChannelID());
        System.out.println("getBasicInfo -> " + activity.getBasicInfo());
        activity.InitSDK();
        activity.OnLogin();
        // Waits, failing after about 5 s, until user_On has marked someone online.
        ChannelTest.waitFor(() -> !server.online.isEmpty());
        System.out.println("user server: users " + server.ids + ", online " + server.online);
        // The shared GPApi's payAnswer has not been changed here, so this purchase is answered 4.
        activity.Pay("1", "6", "元宝", "60元宝");
        activity.OnReLogin();
        activity.OnExit();
        // Runs what the calls posted, so the exit dialog exists before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("OnExit -> dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The negative button ends the exit there, so System.exit is never reached; ChannelTest
        // shows that the positive one calls exit(0).
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }
}
