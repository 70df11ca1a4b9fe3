/*
 * Runs the game activity under Robolectric against an SDK server started locally for each test and
 * checks the messages Unity receives, of the form "SDKCallback:FLAG#json" or "SDKAdCallback:FLAG".
 * Each test launches through the manifest's launcher intent, taps dialogs and calls the activity's
 * bridge methods. Server answers come back from CabbageHttp's thread as posts to the main looper,
 * so next polls and idles that looper until a message shows up. setUp resets the static state the
 * tests share: server paths, Unity messages, the channel's paid flag and its signed-in user.
 */
package com.calnelia.survivordangerzone;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import cabbage.server.SdkServer;

import channel.m4399.sdk.CabbageClientSDK;
import channel.service.ChannelService;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.conf.CabbageConf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private static final String CAMERA = "android.permission.CAMERA";
    /**
     * The same application whose onCreate filled CabbageSDKAPP before any test runs.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SdkServer server;
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start(CabbageSDKAPP.appKey);
        // paths records each path the server was asked for; cleared so a test sees only its own
        // requests.
        server.paths.clear();
        UnityPlayer.messages.clear();
        // The channel reports unpaid until a test calls setPaid(true).
        ChannelService.setPaid(false);
        // Logging the channel out makes getChannelOrderData start null in every test.
        CabbageClientSDK.getInstance().logout();
    }

    private void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume; idle then runs posted work,
        // such as the agreed runnable on a later launch.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup();
        activity = controller.get();
        idle();
    }

    private void launchAgreed() throws Exception {
        launch();
        // Taps agree; the expected message ends at '#', the form a flag with null data takes.
        click(BUTTON_POSITIVE);
        assertEquals("SDKCallback:FIRST_AUTHORIZATION_SUCCESS#", next());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(int button) {
        // A click fires the button's listener and closes the dialog; idle then runs whatever that
        // posted.
        dialog().getButton(button).performClick();
        idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the main looper each
        // round so posted HTTP answers get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** The next message Unity gets, waiting a bounded time for the server's answer. */
    private static String next() throws InterruptedException {
        waitFor(() -> !UnityPlayer.messages.isEmpty());
        // Gives null instead of throwing on timeout, so the caller's assertion fails with a
        // readable mismatch.
        return UnityPlayer.messages.isEmpty() ? null : UnityPlayer.messages.remove(0);
    }

    private static JSONObject data(String message, String flag) throws Exception {
        assertTrue(message, message.startsWith("SDKCallback:" + flag + "#"));
        // Parses everything after the first '#' as the flag's JSON.
        return new JSONObject(message.substring(message.indexOf('#') + 1));
    }

    /** Signs in with the account, or cancels for null. */
    private String login(String account) throws Exception {
        activity.Login();
        idle();
        ((EditText) dialog().findViewById(android.R.id.edit)).setText(account);
        // null cancels with the negative button; any other text, even blank, is submitted.
        click(account == null ? BUTTON_NEGATIVE : BUTTON_POSITIVE);
        return next();
    }

    @Test
    public void appStartFillsSdkAppFromManifestAndDevice() {
        assertEquals(app.getPackageName(), CabbageSDKAPP.packageName);
        assertEquals(Arrays.asList("1001", "1000", "21", "301", "b7e4c1a9d2f05e38"), Arrays.asList(CabbageSDKAPP.packageId,
                CabbageSDKAPP.o_package_id, CabbageSDKAPP.thirdChannelID, CabbageSDKAPP.gameID, CabbageSDKAPP.appKey));
        assertEquals(Build.MODEL, CabbageSDKAPP.device_type);
        assertEquals("android", CabbageSDKAPP.device_os);
        assertTrue(CabbageSDKAPP.device_screen.matches("\\d+x\\d+"));
        String uuid = CabbageSDKAPP.uuid;
        // A second onCreate reads the stored uuid back instead of making a new one.
        app.onCreate();
        assertEquals(uuid, CabbageSDKAPP.uuid);
    }

    @Test
    public void launchAsksAgreementOnceThenInitsAndReportsFirstActivationOnce() throws Exception {
        launch();
        assertTrue(dialog().isShowing());
        // First launch: the agreement dialog is up and nothing has been sent to Unity yet.
        assertTrue(UnityPlayer.messages.isEmpty());
        launchAgreed();
        assertEquals(PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Waits for the first activation answer to set FIRST_UP, which only happens on code 0.
        waitFor(() -> app.getSharedPreferences(CabbageConf.PREFERCENT_FILE_NAME, Context.MODE_PRIVATE).getBoolean("CABBAGE_FIRST_UP", false));
        controller.pause().stop().destroy();

        launch();
        // Second launch: AGREED is stored, so no dialog, and the posted runnable sends the flag
        // once idle runs.
        assertFalse(dialog().isShowing());
        assertEquals("SDKCallback:FIRST_AUTHORIZATION_SUCCESS#", next());
        List<String> flags = new ArrayList<String>();
        // Calling onCreate directly with its own callback is the way to see INIT_SUCCESS, which
        // goes to that argument rather than to Unity.
        CabbageSDK.getsInst().onCreate(activity, Collections.singletonList(PHONE), (flag, data) -> flags.add(flag));
        idle();
        assertTrue(flags.contains("INIT_SUCCESS"));
        // Gives any further first activation request time to reach the server; since FIRST_UP is
        // set, only the first launch's request should appear.
        Thread.sleep(200);
        assertEquals(Collections.singletonList("/api/user/first_up"), server.paths);
    }

    @Test
    public void refusingAgreementSendsExit() {
        launch();
        List<String> flags = new ArrayList<String>();
        // Replaces Unity's callback so the refuse button's flag lands in the list.
        CabbageSDK.getsInst().setCabbageSDKCallback((flag, data) -> flags.add(flag));
        click(BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList("EXIT_SUCCESS"), flags);
    }

    @Test
    public void lifecycleAndInputReachUnityAndSdk() {
        launch();
        List<String> calls = activity.mUnityPlayer.calls;
        calls.clear();
        controller.pause().stop().restart().resume();
        activity.onConfigurationChanged(new Configuration());
        activity.onWindowFocusChanged(false);
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0)));
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertTrue(activity.onTouchEvent(touch));
        assertTrue(activity.onGenericMotionEvent(touch));
        controller.pause().stop().destroy();
        // Three memory calls give two lowMemory entries, so one of the two trim levels is not
        // forwarded; the five key and motion events each give one injectEvent, and destroy ends
        // with quit.
        assertEquals(Arrays.asList("pause", "stop", "start", "resume", "configurationChanged", "windowFocusChanged",
                "lowMemory", "lowMemory", "injectEvent", "injectEvent", "injectEvent", "injectEvent", "injectEvent",
                "pause", "stop", "quit"), calls);
        // onDestroy dismissed the agreement dialog still showing from launch.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void loginGivesOneUserIdPerAccountAndFailsWithReason() throws Exception {
        launchAgreed();
        JSONObject alice = data(login("alice"), "LOGIN_SUCCESS");
        assertEquals("alice", alice.getString("openid"));
        assertEquals("alice", alice.getString("nickname"));
        // The user_id the game receives is the one the SDK stored as jh_userid.
        assertEquals(alice.getString("user_id"), CabbageSDKAPP.jh_userid);
        JSONObject bob = data(login("bob"), "LOGIN_SUCCESS");
        // A different account gets a different user_id, and signing in again as the first account
        // gets its old one back.
        assertNotEquals(alice.getString("user_id"), bob.getString("user_id"));
        assertEquals(alice.getString("user_id"), data(login("alice"), "LOGIN_SUCCESS").getString("user_id"));

        // A blank account, a cancel and the account "0" each end in LOGIN_FAIL with their own msg.
        assertEquals("账号不能为空", data(login(" "), "LOGIN_FAIL").getString("msg"));
        assertEquals("取消登录", data(login(null), "LOGIN_FAIL").getString("msg"));
        assertEquals("openid error", data(login("0"), "LOGIN_FAIL").getString("msg"));
    }

    @Test
    public void logoutClearsUser() throws Exception {
        launchAgreed();
        data(login("alice"), "LOGIN_SUCCESS");
        activity.Logout();
        assertEquals("SDKCallback:LOGOUT_SUCCESS#", next());
        assertNull(CabbageSDKAPP.jh_userid);
        // The channel side is cleared too, so there is no uid for order data.
        assertNull(CabbageClientSDK.getInstance().getChannelOrderData());
    }

    private String pay(String amount) throws Exception {
        // The fourth argument is the amount; the others are fixed order details.
        activity.Pay("alice", "钻石", "g1", amount, "t1", "s1", "一区", "r1", "勇者", 3);
        return next();
    }

    @Test
    public void payCreatesOrderThenBillsThroughChannel() throws Exception {
        launchAgreed();
        data(login("alice"), "LOGIN_SUCCESS");
        // The server created an order before the channel refused, so PAY_FAIL still carries its
        // jh_trade_no.
        String unpaid = data(pay("6"), "PAY_FAIL").getString("jh_trade_no");
        ChannelService.setPaid(true);
        String paid = data(pay("6"), "PAY_SUCCESS").getString("jh_trade_no");
        // Each payment creates a new server order, so the trade numbers differ.
        assertNotEquals(unpaid, paid);
        // PAY_FAIL with msg only comes from the server step, so amount "0" stops before the
        // channel is reached.
        assertEquals("amount error", data(pay("0"), "PAY_FAIL").getString("msg"));
    }

    @Test
    public void exitAsksFirst() throws Exception {
        launchAgreed();
        activity.ExitApp();
        assertEquals("确定退出游戏吗？", shadowOf(dialog()).getMessage());
        // Cancel has no listener, so the dialog closes and Unity gets nothing.
        click(BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertTrue(UnityPlayer.messages.isEmpty());
        activity.ExitApp();
        click(BUTTON_POSITIVE);
        assertEquals("SDKCallback:EXIT_SUCCESS#", next());
    }

    @Test
    public void privacyShowsAgreementText() throws Exception {
        // Launched without agreeing so the first-launch agreement text can be captured before
        // tapping agree.
        launch();
        CharSequence agreement = shadowOf(dialog()).getMessage();
        click(BUTTON_POSITIVE);
        activity.GreementPrivacy();
        assertTrue(dialog().isShowing());
        // The same text as at launch; its single button only closes it.
        assertEquals(agreement, shadowOf(dialog()).getMessage());
        click(BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void authorizeReportsGrantedAndDenied() throws Exception {
        launchAgreed();
        // Granted on the application shadow, which checkSelfPermission on the activity then sees.
        shadowOf(app).grantPermissions(PHONE);
        activity.Authorize(PHONE, false);
        assertEquals("{\"granted\":[\"" + PHONE + "\"],\"denied\":[]}", data(next(), "AUTHORIZE_SUCCESS").toString());
        activity.Authorize(PHONE + "," + CAMERA, false);
        assertEquals("{\"granted\":[\"" + PHONE + "\"],\"denied\":[\"" + CAMERA + "\"]}", data(next(), "AUTHORIZE_FAIL").toString());

        // With auto-inspect and CAMERA missing, the SDK requests it and holds the report until the
        // next resume.
        activity.Authorize(CAMERA, true);
        idle();
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(UnityPlayer.messages.isEmpty());
        shadowOf(app).grantPermissions(CAMERA);
        // The pause and resume let onResume report the now-granted permission.
        controller.pause().resume();
        data(next(), "AUTHORIZE_SUCCESS");
    }

    @Test
    public void idsComeFromManifest() {
        launch();
        // The same values the first test expects from the manifest meta-data.
        assertEquals("1001", activity.GetPackageId());
        assertEquals("21", activity.GetChannelId());
    }

    @Test
    public void testAdLoadsAndRewardsOrCloses() throws Exception {
        // Ads need no agreement, so the test only launches.
        launch();
        activity.LoadAd(7, "", 1);
        assertEquals("SDKAdCallback:AD_LOAD_SUCCESS", next());
        activity.ShowAd();
        idle();
        // On the ad's dialog the positive button yields AD_REWARD and the negative AD_CLOSE.
        click(BUTTON_POSITIVE);
        assertEquals("SDKAdCallback:AD_REWARD", next());
        activity.ShowAd();
        idle();
        click(BUTTON_NEGATIVE);
        assertEquals("SDKAdCallback:AD_CLOSE", next());
    }
}
