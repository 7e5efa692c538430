package com.lp.yike.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.net.StandIn;
import backend.BackendServer;
import backend.StreamHost;
import com.lp.miniside.R;
import stream.status.codes.ErrorReporter;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The screen's jobs: GameActivity with its presenter and session against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    BackendServer backend;
    /**
     * Kept so tests and tearDown can run pause, stop and destroy as the system would.
     */
    ActivityController<GameActivity> controller;
    GameActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer().start();
        backend.trustInJvm();
        backend.proxyInJvm();
        Context app = RuntimeEnvironment.getApplication();
        backend.writeConfig(app.getFilesDir(), GameStart.KEY, GameStart.SECRET);
        // The copy buttons and the long press must put this id on the clipboard.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, GameStart.DEVICE_ID);
        // Clears the host's shared record, so waitForTheStream only sees this test's packets.
        StreamHost.get().clear();
    }

    @After
    public void tearDown() throws Exception {
        // A test that already destroyed the activity skips this block; every test calls open(), so
        // activity is set.
        if (!activity.isDestroyed()) {
            // Only a session that was launched needs the wait described on waitForTheStream.
            if (!backend.received("/launch").isEmpty()) {
                waitForTheStream();
            }
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // ErrorReporter is shared across tests, and clearing it keeps one test's reports out of
        // the next.
        ErrorReporter.getInstance().clear();
        backend.stop();
    }

    void open() {
        // setup runs create, start and resume, and visible attaches the window so dialogs and
        // touches work.
        controller = Robolectric.buildActivity(GameActivity.class).setup().visible();
        activity = controller.get();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    String loadingText() {
        return ((TextView) view(R.id.loadingText)).getText().toString();
    }

    Dialog dialogShowing(String message) throws InterruptedException {
        // Polls until the topmost dialog's view text includes the message, then returns that
        // dialog.
        StandIn.waitFor("a dialog saying " + message, () -> GameStart.topDialog() != null
                && GameStart.describe(GameStart.topDialog().getWindow().getDecorView()).contains(message));
        return GameStart.topDialog();
    }

    static void press(Dialog dialog, String button) {
        // The button is found by its label, and idling runs what the click posts, such as
        // dismissing or finishing.
        GameStart.find(dialog.getWindow().getDecorView(), button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String clipboard() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // null when nothing was copied, which the trial test relies on.
        return cm.getPrimaryClip() == null ? null : String.valueOf(cm.getPrimaryClip().getItemAt(0).getText());
    }

    /**
     * The connect thread hands the stream engine's init to the main looper; a release that runs before it (an exit in
     * that moment) finds nothing to tear down (VRTCFullPresenter.tearDown). So once launched, a test leaves only after
     * the host has heard from the stream.
     */
    void waitForTheStream() throws InterruptedException {
        StandIn.waitFor("the stream", () -> !StreamHost.get().received().isEmpty());
    }

    /** Finishing runs the rest of the lifecycle, as the system does; onDestroy releases the session. */
    void waitForTheSessionReleased() throws InterruptedException {
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        StandIn.waitFor("the union release", () -> !backend.received("/v3/union/release").isEmpty());
    }

    @Test
    public void opensFullScreenWithTheLoadingViewAndTheBannerTurningEvery3Seconds() {
        // A queued apply keeps the loading view and its banner on screen for the whole test.
        backend.queueApply(30);
        open();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.VISIBLE, view(R.id.rel_loading).getVisibility());
        ViewPager banner = (ViewPager) view(R.id.viewPager);
        int first = banner.getCurrentItem();
        // At 2.9 s the page has not turned, at 3 s it has, and at 6 s it has turned twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(first, banner.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(first + 1, banner.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(first + 2, banner.getCurrentItem());
    }

    @Test
    public void queuedGameShowsItsPlaceAndLoadingHidesWhenTheGameShows() throws Exception {
        // With a queue of 2, the text must end in /2, and the game's container appears once
        // loading hides.
        backend.queueApply(2);
        open();
        StandIn.waitFor("the queue text", () -> loadingText().contains("正在排队"));
        assertTrue(loadingText(), loadingText().endsWith("/2"));
        StandIn.waitFor("loading hidden", () -> view(R.id.rel_loading).getVisibility() == View.GONE);
        assertNotNull(activity.getWindow().getDecorView().findViewWithTag("container"));
        // The wait in the queue ends in exactly one launch.
        assertEquals(1, backend.received("/launch").size());
    }

    @Test
    public void errorCodeShowsTheErrorDialogWhoseButtonCopiesTheDeviceIdAndFinishes() throws Exception {
        // This refusal code brings up the error dialog, and the loading view hides beneath it.
        backend.refuseApply(3400003);
        open();
        Dialog dialog = dialogShowing("游戏不可用");
        assertEquals(View.GONE, view(R.id.rel_loading).getVisibility());
        press(dialog, "复制报错信息并退出游戏");
        assertTrue(activity.isFinishing());
        // The button copies the device id, shows a toast and finishes the activity.
        assertEquals(GameStart.DEVICE_ID, clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndTheFloatingButtonAskBeforeExitingAndOkReleasesTheSession() throws Exception {
        open();
        // Waiting for the stream first gives the release at the end an engine to tear down.
        waitForTheStream();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Cancel closes the dialog and leaves the game running.
        press(dialogShowing("确定要退出游戏吗？"), "取消");
        assertNull(GameStart.topDialog());
        assertFalse(activity.isFinishing());

        // A tap on the floating button asks the same question, and OK releases the session.
        GameStart.touch(activity, MotionEvent.ACTION_DOWN);
        GameStart.touch(activity, MotionEvent.ACTION_UP);
        press(dialogShowing("确定要退出游戏吗？"), "确定");
        waitForTheSessionReleased();
    }

    @Test
    public void longPressOnTheFloatingButtonCopiesTheDeviceIdWithAToast() throws Exception {
        open();
        View button = activity.findViewById(R.id.float_button);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        GameStart.touch(activity, MotionEvent.ACTION_DOWN);
        // Drags to 150 px right of the button's left edge, level with its middle.
        GameStart.touch(button.getRootView(), MotionEvent.ACTION_MOVE, at[0] + 150, at[1] + button.getHeight() / 2f);
        Thread.sleep(2000); // a drag that lasts longer than a hold
        GameStart.touch(button.getRootView(), MotionEvent.ACTION_UP, at[0] + 150, at[1] + button.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        // A drag held past the hold time must not count as a long press.
        assertNull(ShadowToast.getTextOfLatestToast());

        GameStart.touch(activity, MotionEvent.ACTION_DOWN);
        GameStart.touch(activity, MotionEvent.ACTION_CANCEL); // the system takes the gesture away
        // After a cancelled gesture, a fresh press held still must still bring the long press's
        // toast.
        GameStart.touch(activity, MotionEvent.ACTION_DOWN);
        StandIn.waitFor("the toast", () -> "复制成功".equals(ShadowToast.getTextOfLatestToast()));
        GameStart.touch(activity, MotionEvent.ACTION_UP);
        assertEquals(GameStart.DEVICE_ID, clipboard());
        // The long press copies without opening the exit dialog.
        assertNull(GameStart.topDialog());
    }

    @Test
    public void idlePromptContinueKeepsPlaying() throws Exception {
        // A timeout of 0 makes the idle prompt show at once.
        backend.idleTimeoutAfter(0);
        open();
        press(dialogShowing("超时闲置告警"), "继续");
        assertNull(GameStart.topDialog());
        assertFalse(activity.isFinishing());
        // Continuing sends no release to the back end.
        assertTrue(backend.received("/v3/union/release").isEmpty());
    }

    @Test
    public void idlePromptExitReleasesAndFinishes() throws Exception {
        backend.idleTimeoutAfter(0);
        open();
        Dialog prompt = dialogShowing("超时闲置告警");
        // The stream is awaited before pressing exit, for the reason given on waitForTheStream.
        waitForTheStream();
        press(prompt, "退出");
        waitForTheSessionReleased();
    }

    @Test
    public void trialEndShowsItsDialogAndItsButtonFinishes() throws Exception {
        backend.endTrialAfter(2);
        open();
        press(dialogShowing("此次体验试玩已结束"), "退出游戏");
        assertTrue(activity.isFinishing());
        // The trial's exit button finishes without copying anything.
        assertNull(clipboard());
    }

    @Test
    public void questionnaireStaysOpenWhenRefusedAndClosesWithAToastWhenSent() throws Exception {
        backend.questionnaireAfter(0);
        // Submissions are refused with 3400001 until the code is set to 0 below.
        backend.refuseQuestionnaire(3400001);
        open();
        Dialog dialog = dialogShowing("您愿意支付的费用为多少");
        press(dialog, "选项二");
        press(dialog, "提交");
        // A refused submission shows a failure toast and keeps the dialog open for another try.
        StandIn.waitFor("the failure toast", () -> "提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        backend.refuseQuestionnaire(0);
        press(dialog, "提交");
        StandIn.waitFor("the success toast", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // The second request, the accepted one, carries the second option as answer 2.
        assertTrue(backend.received("/v1/micro/reportwj").get(1).body.contains("\"answer\":\"2\""));
    }
}
