/*
 * GENERAL keys keep their character as text; KeyFactory assigns each FUNC_ value to one marker
 * character.
 */
package app.keyboard.layout;

public enum KeyType {
    GENERAL,

    /**
     * 键盘功能定义
     */
    FUNC_DELETE,
    FUNC_OK,
    FUNC_BACK,
    FUNC_NUMBER,
    FUNC_EN,
    FUNC_CN,
    FUNC_CAPITAL,
    FUNC_LETTER,
    FUNC_SPACE,
    FUNC_SYMBOL,
    FUNC_NULL_KEY,
    FUNC_NEXT_LINE,
    FUNC_LEFT_ARROW,
    FUNC_RIGHT_ARROW
}
