/*
 * Translates integer key codes into 16-bit codes with bit 15 set. Contiguous blocks (digits,
 * letters, keypad digits, F1 to F12) are mapped by offset arithmetic. Every other supported key
 * goes through an explicit switch whose case comments name the key. Any other code prints a
 * message and yields 0, which no mapped key can produce because each mapped result has bit 15 set.
 * The class holds no state, so toKeyCode depends only on its argument.
 */
package app.gamepad;

public  class KeyCodeConverter {
    /**
     * Returns the mapped code as a short. Bit 15 is set on every successful path, so a successful
     * result is always negative when read as a signed short, and 0 means the key is unsupported.
     */
    public static short toKeyCode(int keyCode) {
        // Stays 0 only on the default path, which returns early, so every value that reaches the
        // final OR comes from a range or a case.
        int outputCode = 0;

        // The range checks run before the switch, and each one subtracts the range start and adds
        // a base. For example, input 10 gives 0x30 + 10 - 7 = 0x33, and input 29 gives 0x41. The
        // four ranges do not overlap, and their neighbours such as 143 and 154 to 158 fall through
        // to the switch.
        if (keyCode >= 7 && keyCode <= 16) {
            // 数字键 0-9
            outputCode = 0x30 + keyCode - 7;
        } else if (keyCode >= 29 && keyCode <= 54) {
            // 字母键 A-Z
            outputCode = 0x41 + keyCode - 29;
        } else if (keyCode >= 144 && keyCode <= 153) {
            // 小键盘数字键 0-9
            outputCode = 0x60 + keyCode - 144;
        } else if (keyCode >= 131 && keyCode <= 142) {
            // 功能键 F1-F12
            outputCode = 0x70 + keyCode - 131;
        } else {
            // Several outputs here coincide with range outputs or with each other. Inputs 81 and
            // 70 both give 0xBB, 17 gives 0x38 like input 15, 18 gives 0x33 like input 10, and 77
            // gives 0x32 like input 9. So an output cannot be traced back to a unique input.
            switch (keyCode) {
                case 28: {
                    //Clear
                    outputCode = 0x0C;
                    break;
                }
                case 66: {
                    // Enter
                    outputCode = 0x0D;
                    break;
                }
                case 67: {
                    // Backspace
                    outputCode = 0x08;
                    break;
                }
                case 81: {
                    // plus
                    outputCode = 0xBB;
                    break;
                }
                case 17: {
                    //*
                    outputCode = 0x38;
                    break;
                }
                case 18: {
                    //#
                    outputCode = 0x33;
                    break;
                }
                case 19: {
                    //Up
                    outputCode = 0x26;
                    break;
                }
                case 20: {
                    //Down
                    outputCode = 0x28;
                    break;
                }
                case 21: {
                    //Left
                    outputCode = 0x25;
                    break;
                }
                case 22: {
                    //Right
                    outputCode = 0x27;
                    break;
                }
                case 115: {
                    //CAPS_LOCK
                    outputCode = 0x14;
                    break;
                }
                case 69: {
                    //-_
                    outputCode = 0xBD;
                    break;
                }
                case 70: {
                    //=+
                    outputCode = 0xBB;
                    break;
                }
                case 143: {
                    //小键盘锁
                    outputCode = 0x90;
                    break;
                }
                case 123: {
                    //END
                    outputCode = 0x23;
                    break;
                }
                case 61: {
                    outputCode = 0x09;
                    break;
                }
                case 62: {
                    //Spacebar
                    outputCode = 0x20;
                    break;
                }
                case 154: {
                    //小键盘除号
                    outputCode = 0x6F;
                    break;
                }
                case 155: {
                    //小键盘*
                    outputCode = 0x6A;
                    break;
                }
                case 156: {
                    outputCode = 0x6D;
                    break;
                }
                case 157: {
                    //小键盘+
                    outputCode = 0x6B;
                    break;
                }
                case 158: {
                    //小键盘.
                    outputCode = 0x6E;
                    break;
                }
                case 122: {
                    //Home
                    outputCode = 0x24;
                    break;
                }
                case 120: {
                    //PrtSc
                    outputCode = 0x9A;
                    break;
                }
                case 121: {
                    //Pause/Break
                    outputCode = 0x13;
                    break;
                }
                case 75: {
                    //"'
                    outputCode = 0xDE;
                    break;
                }
                case 74: {
                    //;:
                    outputCode = 0xBA;
                    break;
                }
                case 73: {
                    //\|
                    outputCode = 0xDC;
                    break;
                }
                case 72: {
                    //]}
                    outputCode = 0xDD;
                    break;
                }
                case 71: {
                    //[{
                    outputCode = 0xDB;
                    break;
                }
                case 112: {
                    //Del
                    outputCode = 0x2E;
                    break;
                }
                case 124: {
                    //Insert
                    outputCode = 0x2D;
                    break;
                }
                case 92: {
                    //PageUp
                    outputCode = 0x21;
                    break;
                }
                case 93: {
                    //PageDown
                    outputCode = 0x22;
                    break;
                }
                case 111: {
                    //Esc
                    outputCode = 0x1B;
                    break;
                }
                case 77: {
                    //2@
                    outputCode = 0x32;
                    break;
                }
                case 55: {
                    outputCode = 0xBC;
                    break;
                }
                case 56: {
                    outputCode = 0xBE;
                    break;
                }
                case 57: {
                    //Left Alt
                    outputCode = 0xA4;
                    break;
                }
                case 58: {
                    //right Alt
                    outputCode = 0xA5;
                    break;
                }
                case 59: {
                    //Left Shift
                    outputCode = 0xA0;
                    break;
                }
                case 60: {
                    //right Shift
                    outputCode = 0xA1;
                    break;
                }
                case 113: {
                    //CTRL
                    outputCode = 0xA2;
                    break;
                }
                case 114: {
                    //right CTRL
                    outputCode = 0xA3;
                    break;
                }
                case 76: {
                    // /?
                    outputCode = 0xBF;
                    break;
                }
                case 68: {
                    //~`
                    outputCode = 0xC0;
                    break;
                }
                case 116: {
                    //Scroll Lock
                    outputCode = 0x91;
                    break;
                }
                case 117: {
                    //meta
                    outputCode = 0x5B;
                    break;
                }
                case 118: {
                    //right meta
                    outputCode = 0x5C;
                    break;
                }
                // Unsupported codes return 0 directly, which skips the high-bit step, and the
                // message goes to standard output rather than to a platform logger.
                default: {
                    System.out.println("No key for " + keyCode);
                    return 0;
                }
            }
        }
        // 添加最高位为1
        short finalValue = (short) (outputCode | 0x8000);
        // The largest case output is 0xDE, so the OR gives at most 0x80DE, which still fits in 16
        // bits, and the cast keeps every bit. For example, Enter (66) becomes 0x800D, which reads
        // as -32755.
        return (short) finalValue;
    }

}
