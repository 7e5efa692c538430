/*
 * A click on a KeyButton is resolved through the KeyEntry that show bound to it, and the entry's
 * type decides between sending input and switching boards. show rebuilds the view in place: the
 * pool sizes the rows and their buttons, then each button gets its entry and label. boardType
 * keeps the last board shown, and the capital and letter keys read it to stay in the same
 * language.
 */
package com.controller.keyboard.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.control.ControlSender;
import app.keyboard.layout.KeyEntry;
import app.keyboard.layout.KeyType;
import app.keyboard.layout.KeyRow;
import app.keyboard.layout.KeyboardFactory;
import app.keyboard.layout.Layout;
import app.keyboard.layout.LayoutType;
import app.util.PacketEncoder;

/**
 * The soft keyboard: rows of keys from KeyboardFactory. Letters, digits, symbols and space go to
 * the host as typed text; delete, new line and the arrows as their keys; the function keys switch
 * between the letter, capital, number and symbol boards, and OK closes the keyboard.
 */
public class KeyboardLayout extends LinearLayout implements View.OnClickListener {
    private final KeyboardFactory factory = new KeyboardFactory();
    private final KeyButtonPool pool = new KeyButtonPool();
    private final ControlSender sender = new ControlSender();
    private LayoutType boardType;

    public KeyboardLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Opens on the English letter board.
        show(LayoutType.EY_BOARD_LETTER_EN);
    }

    public void show(LayoutType type) {
        // Set before the rows are rebuilt, so isChinese already sees the new board on the next
        // click.
        boardType = type;
        Layout layout = factory.createKeyboard(type).layout;
        // The casts below assume the pool leaves at least layout.size() KeyRowLayout children, and
        // that each row holds at least keys.size() KeyButton children after updateRowButtons.
        pool.setRowCount(this, layout.size(), type);
        for (int i = 0; i < layout.size(); i++) {
            KeyRowLayout row = (KeyRowLayout) getChildAt(i);
            KeyRow keys = layout.get(i);
            pool.updateRowButtons(row, keys.size(), this, type);
            row.updateDivider(keys.size());
            for (int j = 0; j < keys.size(); j++) {
                KeyButton button = (KeyButton) row.getChildAt(j);
                button.bindKey(keys.get(j));
                button.setText(keys.get(j).text);
            }
        }
    }

    private void sendKey(int code) {
        sender.sendKeyEvent((short) code, (byte) 3, (byte) 0);
        sender.sendKeyEvent((short) code, (byte) 4, (byte) 0);
    }

    private boolean isChinese() {
        return boardType == LayoutType.EY_BOARD_LETTER_CN || boardType == LayoutType.EY_BOARD_CAP_CN;
    }

    @Override
    public void onClick(View v) {
        KeyEntry key = ((KeyButton) v).getKeyInfo();
        switch (key.keyType) {
            case GENERAL:
            case FUNC_SPACE:
                // The space key's label is replaced by a single space. getBytes uses the default
                // charset, which is UTF-8 on Android, so one Chinese character gives three bytes
                // before PacketEncoder wraps them.
                sender.sendBytes(PacketEncoder.encodePacket((key.keyType == KeyType.FUNC_SPACE ? " " : key.text).getBytes()));
                break;
            case FUNC_DELETE:
                sendKey(8);
                break;
            case FUNC_NEXT_LINE:
                sendKey(13);
                break;
            case FUNC_LEFT_ARROW:
                sendKey(0x25);
                break;
            case FUNC_RIGHT_ARROW:
                sendKey(0x27);
                break;
            case FUNC_NUMBER:
                show(LayoutType.KEY_BOARD_NUMBER);
                break;
            case FUNC_SYMBOL:
                show(LayoutType.EY_BOARD_SYMBOL);
                break;
            case FUNC_CAPITAL:
                // The language follows the board now shown. From the number or symbol board
                // isChinese is false, so the capital and letter keys lead to the English boards.
                show(isChinese() ? LayoutType.EY_BOARD_CAP_CN : LayoutType.EY_BOARD_CAP_EN);
                break;
            case FUNC_LETTER:
            case FUNC_BACK:
                show(isChinese() ? LayoutType.EY_BOARD_LETTER_CN : LayoutType.EY_BOARD_LETTER_EN);
                break;
            case FUNC_EN:
                // These two swap the language: FUNC_EN moves to the Chinese letter board and
                // FUNC_CN to the English one.
                show(LayoutType.EY_BOARD_LETTER_CN);
                break;
            case FUNC_CN:
                show(LayoutType.EY_BOARD_LETTER_EN);
                break;
            case FUNC_OK:
                ((ViewGroup) getParent()).removeView(this);
                break;
            default:
                break;
        }
    }
}
