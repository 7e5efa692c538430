package app.input;

import static app.net.StandIn.idle;
import static app.net.StandIn.waitFor;
import static app.input.InputStage.lastPadState;
import static app.input.InputStage.sent;
import static app.input.InputStage.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import app.input.overlay.EditableKeyView;
import app.input.overlay.KeyEditorFactory;
import app.util.FileUtils;
import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.input.virtualController.entity.VirtualViewEntity;
import com.controller.ui.EditHandleLayout;
import com.lp.miniside.R;
import backend.StreamHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

/**
 * The virtual pad that the play view puts over the stream, as its keys send their state to the
 * engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class VirtualPadTest {
    /**
     * Rebuilt for each test; pad(), key(id) and view all come from it.
     */
    InputStage stage;

    @Before
    public void setUp() {
        stage = new InputStage();
        stage.view.startInput();
        // Runs what startInput posted to the main looper, so the keys are laid out before a test
        // measures or touches them.
        idle();
    }

    @After
    public void tearDown() {
        stage.close();
    }

    @Test
    public void thePadShowsTheKeysOfItsLayoutFile() {
        // The default layout has 17 keys, and the editor test's add and delete bring the count
        // back to this number.
        assertEquals(17, stage.pad().getViews().size());
        EditableKeyView stick = stage.key(1);
        assertEquals(View.VISIBLE, stick.getVisibility());
        assertEquals(120, stick.getWidth());
        // 330 = 480 - 30 - 120, so when the key is as tall as its 120 width, its bottom sits 30
        // above the screen's lower edge.
        assertEquals(480 - 30 - 120, stick.getTop());
    }

    /**
     * Touches the key's centre, so the hit lands inside it whatever its size.
     */
    static void press(View key, int action) {
        touch(key, action, key.getWidth() / 2f, key.getHeight() / 2f);
    }

    @Test
    public void aKeyAndTheDpadSendTheirButtonsWhileHeld() {
        press(stage.key(3), MotionEvent.ACTION_DOWN);
        // Offset 12 of the pad state is a bit mask of held buttons: key 3 alone gives 0x1000, and
        // key 7 adds bit 0 for 0x1001.
        assertEquals(0x1000, lastPadState().getShort(12));
        press(stage.key(7), MotionEvent.ACTION_DOWN);
        assertEquals(0x1001, lastPadState().getShort(12));
        press(stage.key(3), MotionEvent.ACTION_UP);
        press(stage.key(7), MotionEvent.ACTION_UP);
        // This check comes after both releases, so it proves that neither bit lingers.
        assertEquals(0, lastPadState().getShort(12));
    }

    @Test
    public void aComboKeyPressesItsKeysTogether() {
        press(stage.key(17), MotionEvent.ACTION_DOWN);
        // One combo key sets two bits at once, 0x100 and 0x200, and releasing it clears both.
        assertEquals(0x300, lastPadState().getShort(12));
        press(stage.key(17), MotionEvent.ACTION_UP);
        assertEquals(0, lastPadState().getShort(12));
    }

    @Test
    public void aStickSendsItsDeflectionAndCentresOnRelease() {
        View stick = stage.key(1);
        // The key's centre in its own coordinates, taken from the width and used for both axes.
        float centre = stick.getWidth() / 2f;
        touch(stick, MotionEvent.ACTION_DOWN, centre, centre);
        // A quarter of the width to the right is half the way from the centre to the edge.
        touch(stick, MotionEvent.ACTION_MOVE, centre + stick.getWidth() / 4f, centre);
        ByteBuffer state = lastPadState();
        // While deflected, the stick also sets 0x40 in the button mask; offset 16 holds the
        // horizontal value and offset 18 stays 0.
        assertEquals(0x40, state.getShort(12));
        assertTrue(state.getShort(16) > 10000);
        assertEquals(0, state.getShort(18));
        touch(stick, MotionEvent.ACTION_UP, centre + stick.getWidth() / 4f, centre);
        assertEquals(0, lastPadState().getShort(12));
        assertEquals(0, lastPadState().getShort(16));
        // This counts every packet the host holds, so it is a floor rather than an exact figure
        // for this gesture.
        assertTrue(StreamHost.get().received().size() >= 4);
    }

    @Test
    public void aStickPushedStraightUpSendsAnUpwardDeflection() {
        View stick = stage.key(1);
        float centre = stick.getWidth() / 2f;
        touch(stick, MotionEvent.ACTION_DOWN, centre, centre);
        // Moving up lowers the touch's y, yet offset 18 must come out positive, so the y axis is
        // flipped between touch and pad state.
        touch(stick, MotionEvent.ACTION_MOVE, centre, centre - stick.getWidth() / 4f);
        ByteBuffer state = lastPadState();
        assertEquals(0, state.getShort(16));
        assertTrue(state.getShort(18) > 10000);
    }

    @Test
    public void theMenusEntriesClickTheMiddleButtonAndScrollTheWheelOnce() throws Exception {
        // a saved layout with one menu key: the middle mouse button below its centre, the wheel's step up above
        VirtualEntityManager keys = VirtualEntityManager.getInstance();
        // Key 1 of type 112 holds two child entries: type 105 with command 2, and type 111 with
        // command 1.
        String layout = "{\"mode\":-1,\"keys\":[{\"id\":1,\"keyData\":{\"viewType\":112,\"name\":\"M\",\"desc\":\"M\","
                + "\"bgN\":\"lp_key_normal\",\"bgH\":\"lp_key_pressed\",\"src\":\"\",\"cmd\":[]},"
                + "\"keyLayout\":{\"width\":120,\"height\":120,\"left\":300,\"top\":100},"
                + "\"childKeyData\":[{\"viewType\":105,\"cmd\":[2]},{\"viewType\":111,\"cmd\":[1]}]}]}";
        // The file goes into the user's directory as gid_-1.json, the name that showPad(-1) below
        // reads in place of the default layout.
        Files.write(Paths.get(FileUtils.getOrCreateDir(RuntimeEnvironment.getApplication(), keys.getUserId()),
                keys.getGid() + "_-1.json"), layout.getBytes(StandardCharsets.UTF_8));
        stage.pad().showPad(-1);
        idle();
        View menu = stage.key(1);
        float centre = menu.getWidth() / 2f;
        touch(menu, MotionEvent.ACTION_DOWN, centre, centre);
        // Dragging to two pixels above the bottom edge selects the entry below the centre, and the
        // lift fires it.
        touch(menu, MotionEvent.ACTION_MOVE, centre, menu.getHeight() - 2);
        touch(menu, MotionEvent.ACTION_UP, centre, menu.getHeight() - 2);
        // A press and a release make two packets in sent(5), and the second one's big-endian int
        // at byte 1 must be 2, the lower entry's command.
        waitFor("the middle button's press and release", () -> sent(5).size() == 2);
        assertEquals(2, sent(5).get(1).order(ByteOrder.BIG_ENDIAN).getInt(1));

        touch(menu, MotionEvent.ACTION_DOWN, centre, centre);
        // Two pixels from the top selects the upper entry.
        touch(menu, MotionEvent.ACTION_MOVE, centre, 2);
        touch(menu, MotionEvent.ACTION_UP, centre, 2);
        waitFor("the wheel step", () -> !sent(10).isEmpty());
        // the entry is pressed, then released 100 ms on, on a thread of its own
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // Joining each thread that is running KeyEditorFactory code at this moment lets
                // the delayed release finish first. break leaves only the frame loop, and the
                // outer loop goes on to the next thread.
                if (frame.getClassName().startsWith(KeyEditorFactory.class.getName())) {
                    thread.getKey().join();
                    break;
                }
            }
        }
        // Exactly one wheel packet, so the release sends no second step.
        assertEquals(1, sent(10).size());
    }

    static void tap(View key) {
        // In edit mode a tap opens the key's editing dialog, which is how the editor test uses it.
        press(key, MotionEvent.ACTION_DOWN);
        press(key, MotionEvent.ACTION_UP);
    }

    @Test
    public void theEditorMovesAddsEditsAndDeletesKeysAndItsSavedLayoutLoadsAgain() {
        // Switches to edit mode; idle lets the toolbar be added before it is looked up in the
        // decor view.
        stage.view.editGamePad();
        idle();
        EditHandleLayout toolbar = InputStage.find(stage.activity.getWindow().getDecorView(), EditHandleLayout.class);
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        View a = stage.key(3);
        int left = a.getLeft();
        touch(a, MotionEvent.ACTION_DOWN, 10, 10);
        touch(a, MotionEvent.ACTION_MOVE, 50, 10);
        touch(a, MotionEvent.ACTION_UP, 50, 10);
        // A drag from x 10 to x 50 moves the key's left edge by exactly 40.
        assertEquals(left + 40, a.getLeft());

        toolbar.findViewById(R.id.img_add).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.text_handle).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // The ninth child of the add dialog's key grid is pressed to select it, and apply then
        // adds it as the eighteenth key.
        press(((ViewGroup) add.findViewById(R.id.rel_addKey)).getChildAt(8), MotionEvent.ACTION_DOWN);
        add.findViewById(R.id.btn_apply_add).performClick();
        assertEquals(18, stage.pad().getViews().size());

        tap(stage.key(4));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_desc)).setText("闪避");
        edit.findViewById(R.id.btn_apply).performClick();
        // Advances the main looper's clock by one second, so work that the apply posted with a
        // delay runs before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        tap(stage.key(5));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        // Deleting asks for confirmation, and its positive button removes key 5.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(17, stage.pad().getViews().size());

        // Applying leaves edit mode, hides the toolbar and saves the layout that showPad(-1) then
        // reads back.
        toolbar.findViewById(R.id.img_aply).performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        stage.pad().showPad(-1);
        idle();
        assertEquals(17, stage.pad().getViews().size());
        assertEquals(left + 40, stage.key(3).getLeft());
        // The added key keeps tag 18 after the reload, and the loop checks that id 5 is gone and
        // that key 4 kept its new description.
        assertEquals(Integer.valueOf(18), stage.pad().getLastKeyView().getTag());
        for (VirtualViewEntity key : VirtualEntityManager.getInstance().getCurrentEditEntity().keys) {
            assertTrue(key.id != 5);
            if (key.id == 4) {
                assertEquals("闪避", key.keyData.desc);
            }
        }
    }
}
