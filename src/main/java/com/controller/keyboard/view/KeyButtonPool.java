/*
 * Reuses KeyButton views across keyboard layouts. Buttons taken out of rows go onto a stack and
 * are popped again when a row needs more keys, and new ones are built only when the stack is
 * empty. updateRowButtons changes one row to a key count and setRowCount changes the keyboard to a
 * row count, each adding or removing only the difference. Reused buttons keep their last binding,
 * so callers must bind them.
 */
package com.controller.keyboard.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Stack;

import app.keyboard.layout.LayoutType;

final class KeyButtonPool {

    private final Stack<KeyButton> buttonPool = new Stack<>();

    /**
     * A new button gets the click listener and a zero-width, full-height layout that
     * KeyRowLayout.onMeasure later widens. A popped button keeps the listener it was created with.
     */
    private KeyButton obtainButton(Context context, View.OnClickListener l) {
        if (buttonPool.empty()) {
            KeyButton keyButton = new KeyButton(context);
            keyButton.setOnClickListener(l);
            keyButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
            return keyButton;
        }
        return buttonPool.pop();
    }

    private void recycleButtons(KeyRowLayout parent, int childStartIndex, int childCount) {
        // Removes childCount - childStartIndex buttons, always at childStartIndex, because each
        // removal shifts later children down; for example, start 3 and count 5 remove the children
        // first at 3 and then at 4.
        for (int i=childStartIndex; i<childCount; ++i) {
            KeyButton keyButton = (KeyButton) parent.getChildAt(childStartIndex);
            parent.removeViewAt(childStartIndex);
            recycleButton(keyButton);
        }
    }

    private void recycleButton(KeyButton keyButton) {
        buttonPool.push(keyButton);
    }

    private void removeRow(KeyboardLayout parent, int rowIndex) {
        KeyRowLayout rowLayout = (KeyRowLayout) parent.getChildAt(rowIndex);
        int childCount = rowLayout.getChildCount();

        // Every button in the row goes back to the pool before the row is dropped; the row itself
        // is not reused.
        for (int childIndex=0; childIndex<childCount; ++childIndex) {
            KeyButton keyButton = (KeyButton) rowLayout.getChildAt(0);
            recycleButton(keyButton);
            rowLayout.removeViewAt(0);
        }

        parent.removeView(rowLayout);
    }

    private void addRow(KeyboardLayout parent, LayoutType boardType) {
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        KeyRowLayout rowLayout = new KeyRowLayout(parent.getContext(), boardType);
        rowLayout.setLayoutParams(rowParams);
        parent.addView(rowLayout, 0);
    }

    void updateRowButtons(KeyRowLayout parent, int keyCount, View.OnClickListener l, LayoutType boardType) {
        int childCount = parent.getChildCount();
        if (parent != null) {
            parent.setBoardType(boardType);
        }
        if (childCount < keyCount){
            for (int childIndex = childCount; childIndex<keyCount; ++childIndex) {
                KeyButton keyButton = obtainButton(parent.getContext(), l);
                parent.addView(keyButton);
            }
        }  else if (childCount > keyCount) {
            recycleButtons(parent, keyCount, childCount);
        }
    }

    void setRowCount(KeyboardLayout parent, int rowCount, LayoutType boardType) {
        int childCount = parent.getChildCount();
        // Extra rows are removed from the top and new rows are inserted at the top, so the bottom
        // rows are the ones kept.
        if (childCount > rowCount) {
            int remove = childCount - rowCount;
            for (int childIndex = 0; childIndex<remove; ++childIndex) {
                removeRow(parent, 0);
            }
        } else if (childCount < rowCount) {
            for (int childIndex=childCount; childIndex<rowCount; ++childIndex) {
                addRow(parent, boardType);
            }
        }
    }
}
