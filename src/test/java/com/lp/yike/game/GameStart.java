/*
 * Runs one scripted play session from launch until a set number of seconds pass or GameActivity
 * finishes, driven by start.* system properties. run() configures BackendServer and its stream
 * host from those settings, then loops in 50 ms steps of looper and real time, firing each timed
 * user action once and answering dialogs by button text. After every step read() prints only what
 * changed since the last look, keeping cursors and last-shown texts in fields. At the end it saves
 * a picture, destroys the activity, drains a little more output and lists the log files.
 */
package com.lp.yike.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.input.overlay.GamePadView;
import app.net.StandIn;
import app.sdk.SdkManager;
import backend.BackendServer;
import backend.StreamHost;
import com.lp.miniside.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The start (host code, run by start.sh, never by `mvn test`: its name matches no surefire
 * pattern). It starts the stand-in back end and points the app at it through the cached cloud
 * config, launches GameActivity in Robolectric with the app's manifest, application and layouts,
 * runs the main looper for a set time while it presses what the settings ask, prints what the
 * screen shows as it changes, and draws the screen to target/screen.png. All the screen does is
 * the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class GameStart {
    /** The placeholders CloudGamePresenter passes to init2, registered with the stand-in. */
    static final String KEY = "YOUR_APP_KEY";
    static final String SECRET = "YOUR_APP_SECRET";
    /** This device's ANDROID_ID. */
    static final String DEVICE_ID = "7f3a9c21d4e85b06";
    /**
     * The back-end paths whose request counts read() watches and prints when they change.
     */
    static final String[] PATHS = {"/v3/union/apply", "/launch", "/v1/micro/reportwj", "/v3/union/release", "/cancel",
            "/v1/quality/platform", "/v1/quality/detail", "/v1/qos/period", "/v1/qos/detail", "/v1/client/report", "/v1/logger",
            "/api/v1.0/user_info/"};

    /**
     * Last text printed for each screen part, in first-seen order, so show() prints a part only
     * when its text differs.
     */
    final Map<String, String> shown = new LinkedHashMap<>();
    /**
     * Request count already reported for each path in PATHS.
     */
    final Map<String, Integer> arrived = new LinkedHashMap<>();
    /**
     * Uptime at launch; say() prints times relative to it.
     */
    long start;
    /**
     * Cursor into ShadowLog's list, the toast count at the last look and the cursor into the
     * host's packet list, so each item is reported once.
     */
    int logsRead;
    int toasts;
    int packetsRead;
    /** When the user last touched a pad key: the host's packets for a second after it are printed. */
    long inputAt;
    /** The device's vibrator, looked at once the host has sent a rumble notice. */
    ShadowVibrator vibrator;

    /**
     * Reads system property start.<name>; unset or empty gives def, and anything else must parse
     * as a decimal int or NumberFormatException ends the run.
     */
    static int setting(String name, int def) {
        String value = System.getProperty("start." + name, "");
        return value.isEmpty() ? def : Integer.parseInt(value);
    }

    void say(String what) {
        // Seconds since launch with one decimal, right-aligned in six places: 1234 ms prints as "
        // 1.2s" followed by the text.
        System.out.printf("%6.1fs  %s%n", (SystemClock.uptimeMillis() - start) / 1000.0, what);
    }

    /** Prints a part of the screen when it changes. */
    void show(String part, String now) {
        // put returns the previous text, null the first time, so a part's first value is always
        // printed.
        String before = shown.put(part, now);
        if (!now.equals(before)) {
            say(part + ": " + now);
        }
    }

    @Test
    public void run() throws Exception {
        BackendServer backend = new BackendServer().start();
        backend.trustInJvm();
        backend.proxyInJvm();
        Context app = RuntimeEnvironment.getApplication();
        backend.writeConfig(app.getFilesDir(), KEY, SECRET);
        // ANDROID_ID is set before launch, so the app reads this fixed device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // Absent settings pass their defaults, 0 or -1, straight to the back end.
        backend.streamProtocol(setting("protocol", 0));
        backend.queueApply(setting("queue", 0));
        backend.refuseApply(setting("refuse", 0));
        backend.endTrialAfter(setting("trial", -1));
        backend.idleTimeoutAfter(setting("idle", -1));
        backend.questionnaireAfter(setting("questionnaire", -1));
        backend.refuseQuestionnaire(setting("questionnaire.refuse", 0));
        StandIn.addHardwareAvcDecoder();
        int seconds = setting("seconds", 20);
        // Seconds after launch for a back press, a tap and a hold of the floating button; -1
        // leaves an action out.
        int back = setting("back", -1), tap = setting("tap", -1), longPress = setting("longpress", -1);
        Deque<String> answers = new ArrayDeque<>();
        // start.answer is a comma-separated list of dialog button texts, pressed in that order,
        // each one a second after a showing dialog is noticed.
        for (String a : System.getProperty("start.answer", "").split(",")) {
            if (!a.isEmpty()) answers.add(a);
        }
        // start.touch is "x,y@s": splitting on comma or @ gives three parts, so "300,200@5"
        // touches 300,200 at 5 s; an unset property splits into one empty part and no touch is
        // made.
        String[] finger = System.getProperty("start.touch", "").split("[,@]");
        // start.rumble is "motor@s", two parts; the vibrate switch is turned on before launch only
        // when a rumble is asked for.
        String[] rumble = System.getProperty("start.rumble", "").split("@");
        if (rumble.length == 2) {
            say("host app: SdkManager.setVibrate(true)");
            SdkManager.getInstance().setVibrate(true);
        }
        // start.press holds "id@s" entries; only the head of the queue is checked, so entries must
        // be listed in rising time order or later ones wait behind it.
        Deque<String> presses = new ArrayDeque<>();
        for (String p : System.getProperty("start.press", "").split(",")) {
            if (!p.isEmpty()) presses.add(p);
        }

        start = SystemClock.uptimeMillis();
        // setup() runs create, start and resume, and visible() then makes the window visible so
        // its views get laid out.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup().visible();
        GameActivity activity = controller.get();
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        say("GameActivity started: full screen " + ((window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
                + ", keeps the screen on " + ((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                + ", " + activity.getWindow().getDecorView().getWidth() + "x" + activity.getWindow().getDecorView().getHeight() + " px");
        read(activity, backend);
        long answerAt = 0;
        boolean finished = false;
        // Each pass advances at least 50 ms of looper and real time, so the loop ends after about
        // seconds × 1000 ms, or earlier when the activity finishes.
        while (SystemClock.uptimeMillis() - start < seconds * 1000L) {
            long ms = SystemClock.uptimeMillis() - start;
            if (back >= 0 && ms >= back * 1000L) {
                // Resetting to -1 makes each timed action fire only once.
                back = -1;
                say("user: back");
                press(activity, KeyEvent.KEYCODE_BACK);
            }
            if (tap >= 0 && ms >= tap * 1000L) {
                tap = -1;
                say("user: taps the floating button");
                touch(activity, MotionEvent.ACTION_DOWN);
                touch(activity, MotionEvent.ACTION_UP);
            }
            if (longPress >= 0 && ms >= longPress * 1000L) {
                longPress = -1;
                say("user: holds the floating button");
                touch(activity, MotionEvent.ACTION_DOWN);
                // Forty 50 ms steps hold the button for about 2 s while the screen keeps being
                // read.
                for (int i = 0; i < 40; i++) {
                    step(50);
                    read(activity, backend);
                }
                touch(activity, MotionEvent.ACTION_UP);
                say("user: lets go");
            }
            if (finger.length == 3 && ms >= Integer.parseInt(finger[2]) * 1000L) {
                float x = Float.parseFloat(finger[0]), y = Float.parseFloat(finger[1]);
                // Emptying the array fails the length check from now on, so the touch is not
                // repeated.
                finger = new String[0];
                say("user: puts a finger on " + (int) x + "," + (int) y + ", moves it 30,10 and lifts it");
                // Marks the input time so the host packets of the following second are printed.
                inputAt = SystemClock.uptimeMillis();
                View root = activity.getWindow().getDecorView();
                touch(root, MotionEvent.ACTION_DOWN, x, y);
                step(100);
                touch(root, MotionEvent.ACTION_MOVE, x + 30, y + 10);
                step(100);
                touch(root, MotionEvent.ACTION_UP, x + 30, y + 10);
            }
            if (rumble.length == 2 && ms >= Integer.parseInt(rumble[1]) * 1000L) {
                say("host: rumble notice, low-frequency motor " + rumble[0]);
                // Integer.decode takes the motor value as decimal or as 0x hex.
                StreamHost.get().rumble(0, Integer.decode(rumble[0]), 0);
                rumble = new String[0];
                // The vibrator shadow is taken only now, so read() reports the vibrator from the
                // notice on.
                vibrator = shadowOf(app.getSystemService(Vibrator.class));
            }
            // The head entry is consumed even when its key is missing or hidden; that case is only
            // reported.
            if (!presses.isEmpty() && ms >= Integer.parseInt(presses.peek().split("@")[1]) * 1000L) {
                int id = Integer.parseInt(presses.poll().split("@")[0]);
                View key = findKey(activity.getWindow().getDecorView(), id);
                say(key == null || !key.isShown() ? "user: no pad key " + id + " shows" : "user: holds pad key " + id);
                if (key != null && key.isShown()) {
                    inputAt = SystemClock.uptimeMillis();
                    touch(key, MotionEvent.ACTION_DOWN);
                    // Held for 200 ms with a read while held, so the packets the press causes are
                    // printed.
                    step(200);
                    read(activity, backend);
                    touch(key, MotionEvent.ACTION_UP);
                    say("user: lets go of pad key " + id);
                }
            }
            step(50);
            read(activity, backend);
            Dialog dialog = topDialog();
            // A showing dialog with answers left schedules the next press one second ahead.
            if (dialog != null && !answers.isEmpty() && answerAt == 0) {
                answerAt = SystemClock.uptimeMillis() + 1000;
            }
            if (dialog != null && answerAt != 0 && SystemClock.uptimeMillis() >= answerAt) {
                // If no visible clickable text matches the answer, answerAt stays set and the
                // search repeats every pass until one appears.
                View button = find(dialog.getWindow().getDecorView(), answers.peek());
                if (button != null) {
                    say("user: presses " + answers.poll());
                    button.performClick();
                    answerAt = 0;
                }
            }
            if (activity.isFinishing()) {
                finished = true;
                break;
            }
        }
        // The picture is taken while the activity and its dialogs still exist, before destroy.
        picture(activity);
        // A finished activity gets about 2 s of further steps and reads, an unfinished one about 1
        // s after destroy, so requests sent on the way out are still printed.
        if (finished) {
            controller.pause().stop().destroy();
            say("GameActivity finished");
            for (int i = 0; i < 40; i++) {
                step(50);
                read(activity, backend);
            }
        } else {
            controller.pause().stop().destroy();
            for (int i = 0; i < 20; i++) {
                step(50);
                read(activity, backend);
            }
        }
        File logs = new File(app.getFilesDir(), "lplogs");
        // listFiles returns null when files/lplogs does not exist, and then nothing is listed.
        for (File f : logs.listFiles() == null ? new File[0] : logs.listFiles()) {
            say("log file: " + f.getName() + ", " + f.length() + " bytes");
        }
        backend.stop();
    }

    /**
     * Advances the paused main looper by ms on its clock and then sleeps the same real time, so
     * threads outside the looper move on alongside it.
     */
    static void step(int ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    /** What the screen shows now, and the status codes and back-end requests since the last look. */
    void read(GameActivity activity, BackendServer backend) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Only log entries added since the last look are scanned; lines with a status or error
        // back code are printed from "on " onward.
        for (; logsRead < logs.size(); logsRead++) {
            String msg = logs.get(logsRead).msg;
            if (msg != null && (msg.contains("on status back code") || msg.contains("on error back code"))) {
                say("code: " + msg.substring(msg.indexOf("on ")));
            }
        }
        for (String path : PATHS) {
            int n = backend.received(path).size();
            // A path is printed when its count changes, with the count added when it is above 1.
            if (n != arrived.getOrDefault(path, 0)) {
                arrived.put(path, n);
                say("back end got: " + path + (n > 1 ? " (" + n + ")" : ""));
            }
        }
        List<StreamHost.Packet> packets = StreamHost.get().received();
        // The cursor passes every packet, but only those read within 1000 ms of the last user
        // input are printed, each with its payload as hex bytes.
        for (; packetsRead < packets.size(); packetsRead++) {
            if (inputAt != 0 && SystemClock.uptimeMillis() - inputAt < 1000) {
                StringBuilder bytes = new StringBuilder();
                for (byte b : packets.get(packetsRead).payload) bytes.append(String.format(" %02x", b));
                say("host got: " + packets.get(packetsRead) + bytes);
            }
        }
        if (vibrator != null) {
            show("vibrator", vibrator.isVibrating() ? "vibrating for " + vibrator.getMilliseconds() + " ms" : "still");
        }
        View loading = activity.findViewById(R.id.rel_loading);
        if (loading.getVisibility() == View.VISIBLE) {
            show("loading", "shown, text \"" + ((TextView) activity.findViewById(R.id.loadingText)).getText() + "\"");
            // The pager's current item is taken modulo 6 and shown as 1 to 6: item 7 reads page 2
            // of 6.
            show("banner", "page " + (((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem() % 6 + 1) + " of 6");
        } else {
            show("loading", "hidden");
            // Forgetting the banner makes it print again the next time loading shows.
            shown.remove("banner");
        }
        // The stream container is found by its "container" tag; its visible children are listed by
        // class name.
        View stream = activity.getWindow().getDecorView().findViewWithTag("container");
        StringBuilder parts = new StringBuilder();
        for (int i = 0; stream != null && i < ((ViewGroup) stream).getChildCount(); i++) {
            View part = ((ViewGroup) stream).getChildAt(i);
            if (part.getVisibility() == View.VISIBLE) parts.append(parts.length() > 0 ? ", " : "").append(part.getClass().getSimpleName());
        }
        show("game view", stream == null ? "none yet" : "stream view added (" + parts + ")");
        View pad = findPad(activity.getWindow().getDecorView());
        if (pad != null) {
            // The pad is reported only once one exists in the window; its child count is taken as
            // the number of keys.
            show("virtual pad", pad.isShown() ? "shown, " + ((ViewGroup) pad).getChildCount() + " keys" : "hidden");
        }
        StringBuilder dialogs = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                // describe() starts every piece with a space, so the result is trimmed; several
                // showing dialogs are joined with " | ".
                dialogs.append(dialogs.length() > 0 ? " | " : "").append(describe(d.getWindow().getDecorView()).trim());
            }
        }
        show("dialog", dialogs.length() == 0 ? "none" : dialogs.toString());
        // A changed toast count means at least one new toast, but only the latest text is printed.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip != null) {
            // String.valueOf prints "null" when the first clip item has no text.
            show("clipboard", String.valueOf(clip.getItemAt(0).getText()));
        }
    }

    /** The visible texts of a window, with what can be pressed in brackets. */
    static String describe(View view) {
        // An invisible view hides its whole subtree; a TextView ends the descent, and a view that
        // is neither text nor group adds nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) return "";
            String one = text.toString().replace("\n", " ");
            // Clickable text goes in brackets and plain text in quotes, with newlines as spaces: a
            // title and two buttons give ' "Title" [OK] [Cancel]'.
            return view.isClickable() ? " [" + one + "]" : " \"" + one + "\"";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    static View find(View view, String text) {
        // Depth-first search for the first visible, clickable TextView whose text equals text
        // exactly; unlike describe(), newlines are kept, so an answer must match them.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View findPad(View view) {
        // Returns the first GamePadView in depth-first order, whether it shows or not.
        if (view instanceof GamePadView) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findPad(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The pad key whose layout-file id (assets/simple.json) is id. */
    static View findKey(View view, int id) {
        View pad = findPad(view);
        for (int i = 0; pad != null && i < ((ViewGroup) pad).getChildCount(); i++) {
            // A tag matches only as an Integer equal to id; a tag of any other type never matches.
            if (Integer.valueOf(id).equals(((ViewGroup) pad).getChildAt(i).getTag())) return ((ViewGroup) pad).getChildAt(i);
        }
        return null;
    }

    static Dialog topDialog() {
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps the last showing dialog in shown order, taken as the one in front.
            if (d.isShowing()) top = d;
        }
        return top;
    }

    /** The back key goes to the window in front: a dialog if one shows, else the activity. */
    static void press(GameActivity activity, int key) {
        Dialog dialog = topDialog();
        // A full press is a down then an up event, both sent to the window chosen before either.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, key);
            if (dialog != null) dialog.dispatchKeyEvent(event);
            else activity.dispatchKeyEvent(event);
        }
    }

    /** A finger on the floating button, through the activity's window. */
    static void touch(GameActivity activity, int action) {
        touch(activity.findViewById(R.id.float_button), action);
    }

    /** A finger on the middle of a view, through its window. */
    static void touch(View button, int action) {
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Centre in window coordinates: a view at 100,40 sized 60 by 20 gives 130,50.
        touch(button.getRootView(), action, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
    }

    /** A finger at a point of the window. */
    static void touch(View root, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; obtain() takes the event from
        // a pool, so it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The activity's window with the dialogs in front of it, dimmed behind them. */
    void picture(GameActivity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            View v = d.getWindow().getDecorView();
            // Each showing dialog dims everything drawn so far with black at alpha 0x99, so a
            // second dialog darkens the first and the activity again, and is then drawn centred on
            // the canvas.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((decor.getWidth() - v.getWidth()) / 2f, (decor.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory; PNG is lossless and ignores the quality
        // of 100.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("picture: target/screen.png");
    }
}
