/*
 * A horizontal row of KeyButtons that sizes each key during measuring from its KeyEntry and the
 * board type, with a divider drawable between keys. updateDivider sets dividerWidth, which both
 * the width formulas and the summed row width use; until it is called that width is 0. setKeyCount
 * chooses between no side padding and equal side padding that centres the keys. Every KeyButton
 * child must already be bound, because onMeasure reads its KeyEntry.
 */
package com.controller.keyboard.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import app.keyboard.layout.KeyType;
import app.keyboard.layout.KeyEntry;
import app.keyboard.layout.LayoutType;
import lib.keyboard.res.Drawables;

final class KeyRowLayout extends LinearLayout {

    /**
     * Set only through setKeyCount; onMeasure uses it only to decide between no padding and
     * centring padding.
     */
    private int keyCount;
    private LayoutType boardType;
    /**
     * Intrinsic width of the current divider drawable, set by updateDivider.
     */
    private int dividerWidth;

    public KeyRowLayout(Context context, LayoutType boardType) {
        super(context);

        this.boardType = boardType;
        setOrientation(HORIZONTAL);

        ContextCompat.getDrawable(context, Drawables.lp_space_horizontal).getIntrinsicWidth();

        // Dividers are drawn only between children, so n keys have n - 1 of them.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setClipToPadding(false);
        setClipChildren(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < keyCount; i++) {

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        int totalKeyWidth = 0;
        // Writes each key's width into its layout params before the superclass measures, adding
        // one divider per key to the running total.
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof KeyButton) {
                KeyButton keyButton = (KeyButton) childView;
                KeyEntry keyInfo = keyButton.getKeyInfo();
                LayoutParams lpBtn = (LayoutParams) keyButton.getLayoutParams();
                lpBtn.width = computeKeyWidth(keyInfo.text, width, keyInfo.keyType, boardType);
                totalKeyWidth += lpBtn.width + dividerWidth;
            }
        }
        // One divider too many was counted, so it is taken back; for example, three keys of 100
        // with dividers of 10 total 330, the keys span 320, and the remainder is width - 320.
        int remainWidth = width - (totalKeyWidth - dividerWidth);
        if (keyCount > 0) {
            setPadding(0, 0, 0, 0);
        } else {
            // Half the leftover on each side centres the keys, while top and bottom padding stay
            // as they were.
            int halfWidth = remainWidth / 2;
            setPadding(halfWidth, getPaddingTop(), halfWidth, getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setKeyCount(int keyCount) {
        this.keyCount = keyCount;
    }

    public void setBoardType(LayoutType boardType) {
        this.boardType = boardType;
    }

    public void updateDivider(int keyCount) {

        Drawable spaceDrawable;
        // Rows of fewer than ten keys use the normal divider, and rows of ten or more use the
        // narrow one.
        if (keyCount < 10) {
            spaceDrawable = ContextCompat.getDrawable(getContext(), Drawables.lp_space_horizontal);
        } else {
            spaceDrawable = ContextCompat.getDrawable(getContext(), Drawables.lp_space_horizontal_narrow);
        }

        dividerWidth = spaceDrawable.getIntrinsicWidth();
        setDividerDrawable(spaceDrawable);
    }

    @SuppressWarnings("DuplicateBranchesInSwitch")
    private int computeKeyWidth(String keyText, int totalWidth, KeyType keyFunc, LayoutType boardType) {
        int divider;
        int letterWidth;
        int keyWidth;
        if (this.boardType == LayoutType.EY_BOARD_CAP_CN
                || this.boardType == LayoutType.EY_BOARD_CAP_EN
                || this.boardType == LayoutType.EY_BOARD_LETTER_CN
                || this.boardType == LayoutType.EY_BOARD_LETTER_EN) {
            // 12 个分隔符，13 个单位宽度
            divider = (totalWidth - dividerWidth * 12) / 13;
        } else if (this.boardType == LayoutType.EY_BOARD_SYMBOL
                || this.boardType == LayoutType.KEY_BOARD_NUMBER) {
            // Symbol and number boards are 9 units with 8 dividers; for example, a 1080 px row
            // with 10 px dividers gives (1080 - 80) / 9 = 111, so a double key is 111 * 2 + 10 =
            // 232.
            divider = (totalWidth - dividerWidth * 8) / 9;
        } else {
            divider = (totalWidth - dividerWidth * 12) / 13;
        }
        letterWidth = divider;
        switch (boardType) {
            case EY_BOARD_CAP_CN:
            case EY_BOARD_CAP_EN:
            case EY_BOARD_LETTER_CN:
            case EY_BOARD_LETTER_EN:
                if (keyFunc == KeyType.FUNC_SPACE) {
                    // With a 1080 px row and 10 px dividers the unit is (1080 - 120) / 13 = 73, so
                    // the space key is 73 * 3 + 20 = 239.
                    keyWidth = letterWidth * 3 + dividerWidth * 2;
                } else if (keyFunc == KeyType.FUNC_NUMBER
                        || keyFunc == KeyType.FUNC_EN
                        || keyFunc == KeyType.FUNC_CN
                        || keyFunc == KeyType.FUNC_OK
                        || keyFunc == KeyType.FUNC_DELETE) {
                    keyWidth = letterWidth * 2 + dividerWidth;
                } else {
                    keyWidth = letterWidth;
                }

                break;

            case EY_BOARD_SYMBOL:
                if (keyFunc == KeyType.FUNC_BACK
                        || keyFunc == KeyType.FUNC_DELETE) {
                    keyWidth = letterWidth * 2 + dividerWidth;
                } else {
                    keyWidth = letterWidth;
                }
                break;

            case KEY_BOARD_NUMBER:
                // On the number board only the symbol key and keys whose text is found in this
                // string are one unit wide; every other key, delete included, is two units.
                if (keyFunc == KeyType.FUNC_SYMBOL || "+-_@!*.".contains(keyText)) {
                    keyWidth = letterWidth;
                }
                else if (keyFunc == KeyType.FUNC_DELETE){
                    keyWidth = letterWidth * 2 + dividerWidth;
                }else {
                    keyWidth = letterWidth * 2 + dividerWidth;
                }
                break;

            default:
                // Board types not listed get a width of zero, so their keys take no space.
                keyWidth = 0;
        }

        return keyWidth;
    }
}
