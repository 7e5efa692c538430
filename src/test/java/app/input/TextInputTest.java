/*
 * Checks the two ways the host gets typed text. On a device marked as a phone, showInputMethod
 * opens an input dialog. The test reads its text when confirmed and a backspace when the field is
 * cleared. A KeyboardLayout added over the view types keys, deletes, switches to the number board
 * and closes itself. Both paths are read back from what InputStage records as sent, text as UTF-8
 * and key presses through keys().
 */
package app.input;

import static app.net.StandIn.idle;
import static app.input.InputStage.sent;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.datacenter.DataCenter;
import com.controller.keyboard.view.KeyboardLayout;
import com.lp.miniside.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Text for the host when it asks for some: the input dialog on a touch device, the soft keyboard
 * on a TV.
 */
@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
    InputStage stage;

    @Before
    public void setUp() {
        stage = new InputStage();
    }

    @After
    public void tearDown() {
        stage.close();
    }

    /**
     * Decodes the buffer's whole backing array, ignoring position and limit, so it relies on each
     * sent buffer being exactly its payload.
     */
    static String text(ByteBuffer data) {
        return new String(data.array(), StandardCharsets.UTF_8);
    }

    /** Each key the host got: its code and 3 (down) or 4 (up). */
    static String keys() {
        StringBuilder out = new StringBuilder();
        for (ByteBuffer key : sent(10)) {
            // Each entry reads the short at byte 5 as the key code and byte 0 as down or up, as in
            // "8:3".
            out.append(key.getShort(5)).append(':').append(key.get(0)).append(' ');
        }
        // trim drops the last space; if no key was sent the result is empty.
        return out.toString().trim();
    }

    @Test
    public void theInputDialogSendsItsTextAndABackspaceOnAnEmptyField() {
        DataCenter.getInstance().getAppData().isPhone = true; // a phone: typed on its touch screen
        stage.view.showInputMethod();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.et_input);
        // Clearing an already empty field sends one backspace as a down and an up, "8:3 8:4",
        // rather than any text.
        field.setText("");
        assertEquals("8:3 8:4", keys());
        field.append("你好 host");
        dialog.findViewById(R.id.btn_input_ensure).performClick();
        // Confirming sends the whole field as one UTF-8 message, including the multi-byte
        // characters.
        assertEquals("你好 host", text(sent(50).get(0)));
    }

    /**
     * Depth-first search of the view tree. It returns the first Button in child order whose text
     * equals the given text exactly, or null if none matches.
     */
    static Button key(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = key(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theSoftKeyboardTypesDeletesAndSwitchesBoards() {
        KeyboardLayout keyboard = new KeyboardLayout(stage.activity);
        ((ViewGroup) stage.view.getParent()).addView(keyboard);
        // Idles the looper so the keyboard builds its key buttons before key() searches for them.
        idle();
        key(keyboard, "q").performClick();
        key(keyboard, "删除").performClick();
        // Switches to the number board; the "7" key is looked up only after this.
        key(keyboard, "123").performClick();
        key(keyboard, "7").performClick();
        List<ByteBuffer> typed = sent(50);
        assertEquals("q", text(typed.get(0)));
        assertEquals("7", text(typed.get(1)));
        // The delete key goes out as the same backspace down and up as in the dialog, not as text,
        // so only "q" and "7" reach sent(50).
        assertEquals("8:3 8:4", keys());
        key(keyboard, "确定").performClick();
        // The confirm key removes the keyboard from its parent.
        assertEquals(null, keyboard.getParent());
    }
}
