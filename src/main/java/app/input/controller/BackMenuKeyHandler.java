/*
 * Forwards Back and Menu presses from mouse-sourced key events to the player's sender:
 * sendTriggerLeft on key down and sendTriggerRight on key up, with value 3 for Back and 2 for
 * Menu.
 */
package app.input.controller;

import android.view.KeyEvent;

import player.control.PlayerController;

public class BackMenuKeyHandler {
    public boolean sendKeyDown(KeyEvent event) {
        if (InputSourceUtils.isGameControllerKey(event)) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                PlayerController.getInstance().getSender().sendTriggerLeft((byte) 3);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                PlayerController.getInstance().getSender().sendTriggerLeft((byte) 2);
                return true;
            }
        }
        // False leaves every other key, and every non-mouse source, to other handlers.
        return false;
    }
    public boolean sendKeyUp(KeyEvent event) {
        if (InputSourceUtils.isGameControllerKey(event)) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                PlayerController.getInstance().getSender().sendTriggerRight((byte) 3);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                PlayerController.getInstance().getSender().sendTriggerRight((byte) 2);
                return true;
            }
        }
        return false;
    }

}
