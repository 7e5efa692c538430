/*
 * Converts Android key codes into the 16-bit codes the player sends, setting the top bit 0x8000 on
 * each mapped code and returning 0 when no mapping exists. toHidKeyCode first passes the code
 * through applyCompatibleCmd, which may swap it for another code from a cloud-configured
 * per-device list, then maps the result through fixed ranges and a key table. translateCompat
 * handles only the keyboard D-pad centre key, and isReservedKey names four symbol keys whose table
 * entries share codes with other keys.
 */
package app.input.controller;

import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;

import app.debug.log.AppLogger;

import com.draletro.core.cloudconfigcenter.CloudConfigHolder;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.play.deviceInfo.DeviceInfoEntity;
import com.draletro.play.deviceInfo.DeviceInfoManager;

import java.util.List;

public class KeyCodeTranslator {
    public static short translateCompat(int keyCode, KeyEvent event) {
        event.getDevice();

        // Source must equal SOURCE_KEYBOARD exactly; 0x800D is the value toHidKeyCode also yields
        // for the centre key, 0x8000 | 13.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getSource() == InputDevice.SOURCE_KEYBOARD) {
            return (short) 0x800D;
        }
        Log.w("KeyboardTranslator", "translateCompat No key for" + keyCode);
        // Any other key or source gives 0, with a warning logged.
        return 0x0000;
    }

    /**
     * Returns a replacement when the cloud config lists this device and an entry whose old command
     * equals keyCode; otherwise keyCode unchanged, including when the body or list is missing or
     * empty.
     */
    private static short applyCompatibleCmd(short keyCode) {
        if (CloudConfigHolder.getInstance().getCloudConfig().getBody() != null) {
            //1.获取兼容列表
            List<CloudJsonEntity.BodyBean.CompatibaleKeyboardCmdBean> keyboardCmdList = CloudConfigHolder.getInstance().getCloudConfig().getBody().getCompatibaleKeyboardCmd();
            if (keyboardCmdList == null || keyboardCmdList.size() == 0) {
                return keyCode;
            }
            //2.检查机型
            DeviceInfoEntity deviceInfoEntity = DeviceInfoManager.getInstance().getDeviceInfo();
            // Device identity is brand, model, board and hardware joined with hyphens, compared
            // case-insensitively with each entry's device string.
            String deviceInfo = deviceInfoEntity.brand + "-" + deviceInfoEntity.model + "-" + deviceInfoEntity.board + "-" + deviceInfoEntity.hardware;
            for (int i = 0; i < keyboardCmdList.size(); i++) {
                if (keyboardCmdList.get(i) != null && deviceInfo.equalsIgnoreCase(keyboardCmdList.get(i).getDeviceInfo())) {
                    //3.检查兼容Cmd
                    CloudJsonEntity.BodyBean.CompatibaleKeyboardCmdBean compatibaleKeyboardCmdBean = keyboardCmdList.get(i);
                    // The first matching entry with no commands ends the search with the original
                    // code, even if a later entry names the same device.
                    if (compatibaleKeyboardCmdBean == null || compatibaleKeyboardCmdBean.getKeyboardCmds() == null || compatibaleKeyboardCmdBean.getKeyboardCmds().size() == 0) {
                        return keyCode;
                    }
                    // If this entry's list lacks keyCode, the outer loop goes on to later entries.
                    for (int j = 0; j < compatibaleKeyboardCmdBean.getKeyboardCmds().size(); j++) {
                        if (compatibaleKeyboardCmdBean.getKeyboardCmds().get(j).getOldcmd() == keyCode) {
                            //4.使用兼容Cmd
                            AppLogger.writeLog(Log.INFO, "KeyboardTranslator", "find compatible old cmd " + compatibaleKeyboardCmdBean.getKeyboardCmds().get(j).getOldcmd()
                                    + ",new cmd " + compatibaleKeyboardCmdBean.getKeyboardCmds().get(j).getNewcmd());
                            // The new command is narrowed to short and then treated below as an
                            // Android key code.
                            return (short) compatibaleKeyboardCmdBean.getKeyboardCmds().get(j).getNewcmd();
                        }

                    }
                }
            }
        }
        return keyCode;
    }
    /**
     * Star, pound, at and plus map in the table to 56, 51, 50 and 187, the same codes as digits 8,
     * 3, 2 and the equals key.
     */
    public static boolean isReservedKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_STAR ||
                keyCode == KeyEvent.KEYCODE_POUND ||
                keyCode == KeyEvent.KEYCODE_AT ||
                keyCode == KeyEvent.KEYCODE_PLUS;
    }

    /**
     * KeyCode转成KeyBoard
     */
    public static short toHidKeyCode(int keyCode) {
        // Android key codes fit in a short, so this narrowing keeps the value.
        short virtualKeyCode = (short) keyCode;
        virtualKeyCode = applyCompatibleCmd(virtualKeyCode);
        short finalKeyCode;
        //按键码"A"~"Z"
        if (virtualKeyCode >= KeyEvent.KEYCODE_A && virtualKeyCode <= KeyEvent.KEYCODE_Z) {
            // Relies on KEYCODE_A to KEYCODE_Z being consecutive; KEYCODE_C gives 0x41 + 2 = 0x43.
            finalKeyCode = (short) (0x41 + (virtualKeyCode - KeyEvent.KEYCODE_A));
        } else if (virtualKeyCode >= KeyEvent.KEYCODE_0 && virtualKeyCode <= KeyEvent.KEYCODE_9) {
            // Top-row digits start at 0x30, so KEYCODE_7 gives 0x37.
            finalKeyCode = (short) (0x30 + (virtualKeyCode - KeyEvent.KEYCODE_0));
        } else if (virtualKeyCode >= KeyEvent.KEYCODE_NUMPAD_0 && virtualKeyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            // Keypad digits start at 0x60, apart from the top-row digits.
            finalKeyCode = (short) (0x60 + (virtualKeyCode - KeyEvent.KEYCODE_NUMPAD_0));
        } else if (virtualKeyCode >= KeyEvent.KEYCODE_F1 && virtualKeyCode <= KeyEvent.KEYCODE_F12) {
            // F1 to F12 start at 0x70; F5 gives 0x74.
            finalKeyCode = (short) (0x70 + (virtualKeyCode - KeyEvent.KEYCODE_F1));
        } else if (virtualKeyCode == KeyEvent.KEYCODE_ENTER) {
            //回车键
            finalKeyCode = 13;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_ESCAPE) {
            //退出键
            finalKeyCode = 27;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_DEL) {
            //删除键
            finalKeyCode = 8;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_TAB) {
            finalKeyCode = 9;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_CLEAR) {
            finalKeyCode = 12;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_SPACE) {
            finalKeyCode = 32;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_PAGE_UP) {
            // Page Up, Page Down, End, Home and the four arrows take consecutive values 33 to 40
            // in that order.
            finalKeyCode = 33;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            finalKeyCode = 34;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_MOVE_END) {
            finalKeyCode = 35;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_MOVE_HOME) {
            finalKeyCode = 36;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            finalKeyCode = 37;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
            finalKeyCode = 38;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            finalKeyCode = 39;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            finalKeyCode = 40;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_INSERT) {
            // Insert and forward delete take 45 and 46, while plain delete above takes 8.
            finalKeyCode = 45;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
            finalKeyCode = 46;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_MINUS) {
            // Punctuation keys all map to values between 186 and 222.
            finalKeyCode = 189;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_EQUALS) {
            finalKeyCode = 187;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_LEFT_BRACKET) {
            finalKeyCode = 219;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_RIGHT_BRACKET) {
            finalKeyCode = 221;

        } else if (virtualKeyCode == KeyEvent.KEYCODE_BACKSLASH) {
            finalKeyCode = 220;

        } else if (virtualKeyCode == KeyEvent.KEYCODE_SEMICOLON) {
            finalKeyCode = 186;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_APOSTROPHE) {
            finalKeyCode = 222;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_SLASH) {
            finalKeyCode = 191;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_GRAVE) {
            finalKeyCode = 192;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_COMMA) {
            finalKeyCode = 188;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_PERIOD) {
            finalKeyCode = 190;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_ALT_LEFT) {
            // Left and right Alt, Ctrl and Shift are consecutive pairs, left first: 164/165,
            // 162/163, 160/161.
            finalKeyCode = 164;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
            finalKeyCode = 165;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_CTRL_LEFT) {
            finalKeyCode = 162;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
            finalKeyCode = 163;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
            finalKeyCode = 160;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            finalKeyCode = 161;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_META_LEFT) {
            finalKeyCode = 91;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_META_RIGHT) {
            finalKeyCode = 92;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_CAPS_LOCK) {
            finalKeyCode = 20;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_NUM_LOCK) {
            finalKeyCode = 144;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_SCROLL_LOCK) {
            finalKeyCode = 145;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_SYSRQ) {
            finalKeyCode = 154;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_BREAK) {
            finalKeyCode = 19;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_STAR) {
            // From here the reserved keys reuse other keys' codes, so star returns exactly what
            // KEYCODE_8 returns.
            finalKeyCode = 56;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_POUND) {
            finalKeyCode = 51;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_AT) {
            finalKeyCode = 50;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_PLUS) {
            finalKeyCode = 187;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // The D-pad centre key returns the same code as Enter.
            finalKeyCode = 13;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_NUMPAD_DIVIDE) {
            finalKeyCode = 111;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_NUMPAD_MULTIPLY) {
            finalKeyCode = 106;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT) {
            finalKeyCode = 109;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_NUMPAD_ADD) {
            finalKeyCode = 107;
        } else if (virtualKeyCode == KeyEvent.KEYCODE_NUMPAD_DOT) {
            finalKeyCode = 110;
        } else {
            // Unmapped codes return 0 directly, without the 0x8000 bit, and are printed to
            // standard output rather than the Android log.
            System.out.println("No key for " + virtualKeyCode);
            return 0;
        }
        // Sets the top bit on every mapped code; as a short the result is negative, so KEYCODE_A
        // returns 0x8041, read as -32703.
        return (short) (0x8000 | finalKeyCode);
    }
}
