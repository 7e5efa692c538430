/*
 * Lists the six keyboard layouts; LayoutRepository has one provider and one built-in layout for
 * each value.
 */
package app.keyboard.layout;

public enum LayoutType {
    /**
     * 数字键盘布局
     */
    KEY_BOARD_NUMBER,

    /**
     * 中文大写键盘布局
     */
    EY_BOARD_CAP_CN,

    /**
     * 英文大写键盘布局
     */
    EY_BOARD_CAP_EN,


    /**
     * 中文小写键盘布局
     */
    EY_BOARD_LETTER_CN,

    /**
     * 英文小写键盘布局
     */
    EY_BOARD_LETTER_EN,
    /**
     * 符号键盘布局
     */
    EY_BOARD_SYMBOL,
}
