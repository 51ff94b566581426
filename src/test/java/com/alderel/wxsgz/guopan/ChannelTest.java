/*
 * Drives MainActivity's channel calls (login, re-login, switch account, pay, exit) against the
 * GPApi from GPApiFactory. Some tests also run a local UserServer. The tests check what reaches
 * Unity's log, the dialogs, the toasts and the server's recorded calls. That GPApi is one shared
 * instance and CyConstants.openid is static, so launch resets both before every test. Work the
 * activity posts to the main looper only runs when a test idles the Robolectric looper, and
 * background exchanges with the server are awaited with waitFor.
 */
package com.alderel.wxsgz.guopan;

import static com.alderel.wxsgz.guopan.MainActivityTest.lastLog;
import static com.alderel.wxsgz.guopan.MainActivityTest.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.cy.utils.CommitUtils;
import com.cy.utils.CyConstants;
import com.flamingo.sdk.access.GPApi;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPSDKGamePayment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import userserver.UserServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * The factory returns one static GPApi, so field changes made here are what the activity sees,
     * and they carry into later tests unless launch resets them.
     */
    private final GPApi api = GPApiFactory.getGPApi();
    private UserServer server;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        // 512 MB is far above the 50 MB line at which MainActivityTest expects a memory warning
        // dialog, so no such dialog gets in the way here.
        MainActivityTest.setAvailMemory(512L * 1024 * 1024);
        api.uin = "20001";
        api.payAnswer = 4;
        api.loginAnswer = 0;
        // A previous test's login leaves the shared GPApi signed in; this clears it.
        api.logout();
        CyConstants.openid = "";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test starts with the channel initialised; initSdkReadsAppInfoAndInitsTheChannel
        // checks the result it logged.
        activity.InitSDK();
    }

    /** Only the tests that need the user server start it: the others' login threads find none. */
    private void startServer() throws Exception {
        // The port comes from the url in appinfo.properties, the same url the activity's requests
        // go to.
        server = new UserServer(UserServer.configuredPort());
    }

    @After
    public void stopServer() {
        // server is null when the test never started one or stopped it itself.
        if (server != null) {
            server.stop();
        }
    }

    /** Runs what the threads post to the main looper until done, for five seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s. Each round idles the looper so that whatever the
        // threads posted runs, and the final assert fails the test if done is still false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean online(String userName) {
        // A player counts as online only if the name was registered and its id is in the online
        // set.
        Integer userId = server.ids.get(userName);
        return userId != null && server.online.contains(userId);
    }

    @Test
    public void initSdkReadsAppInfoAndInitsTheChannel() {
        assertEquals("GPSDKInitResult mInitErrCode: 0", lastLog("guoguo"));
    }

    @Test
    public void loginRegistersANewPlayerOnceAndSendsLoginInfo() throws Exception {
        startServer();
        activity.OnLogin();
        assertEquals("20001|111111111111111111|7", unity("SendLoginInfo"));
        assertEquals("20001", CyConstants.openid);
        // The server knows the player as "gp#" plus the uin. The first login is refused, which
        // leads to register, a second login and then user_On.
        waitFor(() -> online("gp#20001"));
        assertEquals(Arrays.asList("login", "register", "login", "user_On"), server.calls);

        // ids is kept, so the second OnLogin finds the registered user and needs only login and
        // user_On.
        server.calls.clear();
        server.online.clear();
        activity.OnLogin();
        waitFor(() -> online("gp#20001"));
        assertEquals(Arrays.asList("login", "user_On"), server.calls);
    }

    @Test
    public void loginServerGoneBeforeRegisterDoesNotCrashTheThread() throws Exception {
        startServer();
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler sees uncaught exceptions from every thread, so a crash in the login
        // thread is recorded in crash[0] instead of lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            activity.OnLogin();
            // Waits, for about 5 s at most, until something is queued on the main looper, then
            // stops the server so the rest of the login thread's requests find nothing listening.
            for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(50);
            }
            server.stop();
            // Set to null so that stopServer does not stop the server a second time.
            server = null;
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the login thread a second to run against the missing server before checking
            // that nothing crashed.
            Thread.sleep(1000);
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void cancelledLoginOrUid0ShowsARestartDialogAndAnEmptyUidToasts() {
        // Any non-zero loginAnswer fails the GPApi sign-in. The test expects no openid, no
        // SendLoginInfo and a dialog.
        api.loginAnswer = 1;
        activity.OnLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", CyConstants.openid);
        assertNull(unity("SendLoginInfo"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        api.loginAnswer = 0;
        // The sign-in succeeds, but uin "0" is expected to be treated as a failure. The restart
        // dialog must stay up through a back press, so it must not be cancelable.
        api.uin = "0";
        activity.OnLogin();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要重启客户端完成当前操作", shadowOf(dialog).getMessage().toString());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // The toast is checked without idling the looper, so it is expected to appear during
        // OnLogin itself.
        api.uin = "";
        activity.OnLogin();
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoServerTheUserServerClientAnswersNull() {
        // No server runs in this test, so the connection is refused and CommitUtils answers null.
        assertNull(CommitUtils.login("gp#20001", "111111"));
    }

    @Test
    public void switchAccountWithUid0RestartsTheClient() {
        api.uin = "0";
        activity.OnSwitchAccount();
        // The positive button of the restart dialog is expected to finish the activity and start
        // MainActivity again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void reLoginSendsTheHeldOpenidOrToastsWithoutOne() {
        // launch left openid empty, which is expected to give the toast. Once openid is held,
        // OnReLogin sends it without any new sign-in.
        activity.OnReLogin();
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());

        CyConstants.openid = "20002";
        activity.OnReLogin();
        assertEquals("20002|111111111111111111|7", unity("SendLoginInfo"));
    }

    @Test
    public void payHandsTheChannelTheOrderAndLogsItsAnswer() {
        // No server runs, but the GPApi sign-in succeeds, which is all that Pay needs.
        activity.OnLogin();
        activity.Pay("s7", "6", "元宝", "60元宝");
        shadowOf(Looper.getMainLooper()).idle();
        GPSDKGamePayment payment = api.lastPayment;
        assertEquals(6f, payment.mItemPrice, 0f);
        assertEquals("元宝", payment.mItemName);
        assertEquals("s7", payment.mReserved);
        // The serial is 17 digits, then "||", then the uin. The 4 that launch set as payAnswer is
        // expected to be logged as "用户取消".
        assertTrue(payment.mSerialNumber, payment.mSerialNumber.matches("\\d{17}\\|\\|20001"));
        assertEquals("用户取消", lastLog("guoguo"));

        api.payAnswer = 0;
        activity.Pay("s7", "6", "元宝", "60元宝");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("succ", lastLog("guoguo"));
        // Two orders in a row must not share a serial.
        assertNotEquals(payment.mSerialNumber, api.lastPayment.mSerialNumber);

        // Once signed out, GPApi answers -1, expected in the log as "无登陆".
        api.logout();
        activity.Pay("s7", "6", "元宝", "60元宝");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无登陆", lastLog("guoguo"));
    }

    @Test
    public void exitCancelKeepsTheGameAndOkSignsOutAndLeaves() throws Exception {
        // The server is needed so that the exit can be checked for sending user_Off at the end.
        startServer();
        activity.OnLogin();
        waitFor(() -> online("gp#20001"));

        activity.OnExit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.OnExit();
        // Throwing from checkExit turns System.exit(0) into a SecurityException, so the JVM keeps
        // running and the status can be read. The empty checkPermission allows everything else
        // while the manager is installed.
        SecurityManager trap = new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        };
        System.setSecurityManager(trap);
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("System.exit(0) was not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that no later test runs under it.
            System.setSecurityManager(null);
        }
        // After the exit, the test expects a finishing activity, a HOME intent, a cleared openid,
        // a signed-out GPApi and, in the background, user_Off.
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals("", CyConstants.openid);
        assertEquals("0", api.getLoginUin());
        waitFor(() -> !online("gp#20001"));
    }
}
