/*
 * Launches MainActivity under Robolectric and checks what happens at launch: the keep-screen-on
 * flag, the low-memory warning and the self-restart. It also checks the lifecycle messages sent to
 * Unity and the channel id and device info strings. The static helpers are shared with ChannelTest
 * and UnityHostExample. setAvailMemory feeds ActivityManager's shadow, while unity and lastLog
 * read ShadowLog back, where UnityPlayer logs each message as "Global.Method(text)" under the tag
 * "Unity".
 */
package com.alderel.wxsgz.guopan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Sets the memory that Android reports as available, in bytes. */
    static void setAvailMemory(long bytes) {
        // Each call replaces the memory info that the shadow hands to the activity when it
        // launches.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = bytes;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(mi);
    }

    /** The text of the last message that reached Unity's object "Global" under this method. */
    static String unity(String method) {
        // Every log line is scanned, so the last match wins; the answer is null when nothing
        // matched.
        String text = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("Global." + method + "(")) {
                // Skips "Global." (7), the method name and "(" at the front and drops ")" at the
                // end. For "Global.OnExitGame(onDestroy)", the text starts at 10 + 8 = 18, giving
                // "onDestroy".
                text = item.msg.substring(method.length() + 8, item.msg.length() - 1);
            }
        }
        return text;
    }

    /** The last message logged under this tag. */
    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // null when nothing was logged under the tag.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Before
    public void enoughMemory() {
        // Tests that don't set the memory themselves see 512 MB and no warning.
        setAvailMemory(512L * 1024 * 1024);
    }

    @Test
    public void launchKeepsScreenOnWarnsUnder50MbAndStartsItselfAgain() {
        // One byte under 50 MB is expected to warn. The next test, at exactly 50 MB, expects no
        // warning, so the line falls at 50 MB.
        setAvailMemory(50L * 1024 * 1024 - 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前可用内存过小，可能影响游戏的正常运行，请清理内存以获得更好的游戏体验。", shadowOf(dialog).getMessage().toString());
        // OK is expected to finish the activity and start MainActivity again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchWith50MbAndTwoActivitiesInItsTaskNeitherWarnsNorStartsAgain() {
        setAvailMemory(50L * 1024 * 1024);
        // A task whose base is MainActivity and which holds two activities; with it the test
        // expects no dialog and no new start.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName("com.alderel.wxsgz.guopan", MainActivity.class.getName());
        task.numActivities = 2;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lifecycleReachesUnity() {
        long before = System.currentTimeMillis();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The text is parsed as a millisecond time that must be no earlier than the moment before
        // setup. The pause time later must not be earlier than it.
        assertTrue(Long.parseLong(unity("OnRunInResume")) >= before);

        // A copy of the current configuration in which only the orientation changes.
        Configuration rotated = new Configuration(controller.get().getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        Configuration[] seen = new Configuration[1];
        // Records the configuration that the change delivers, so that its landscape orientation
        // can be checked.
        controller.get().registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                seen[0] = newConfig;
            }

            @Override
            public void onLowMemory() {
            }
        });
        controller.configurationChange(rotated);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, seen[0].orientation);
        controller.pause();
        assertTrue(Long.parseLong(unity("OnRunInPause")) >= Long.parseLong(unity("OnRunInResume")));
        controller.stop().destroy();
        assertEquals("onDestroy", unity("OnExitGame"));
    }

    @Test
    public void getChannelIdAnswers10() {
        assertEquals("10", Robolectric.buildActivity(MainActivity.class).setup().get().GetChannelID());
    }

    @Test
    public void getBasicInfoJoinsDeviceIdModelBrandAndMac() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);

        shadowOf(telephony).setDeviceId("860000000000001");
        // The fields are joined with "|": device id, Build.MODEL, Build.BRAND and the MAC the
        // shadow WifiManager reports by default.
        assertEquals("860000000000001|" + Build.MODEL + "|" + Build.BRAND + "|02:00:00:00:00:00", activity.getBasicInfo());

        WifiManager wifi = activity.getSystemService(WifiManager.class);
        WifiInfo noMac = wifi.getConnectionInfo();
        // With a null MAC and an all-zero device id, the test expects "UnKnown" first and an empty
        // last field.
        shadowOf(noMac).setMacAddress(null);
        shadowOf(wifi).setConnectionInfo(noMac);
        shadowOf(telephony).setDeviceId("000000000000000");
        assertEquals("UnKnown|" + Build.MODEL + "|" + Build.BRAND + "|", activity.getBasicInfo());
    }
}
