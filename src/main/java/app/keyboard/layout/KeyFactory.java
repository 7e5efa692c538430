/*
 * Turns layout strings into key entries: each character is either a marker that maps to a function
 * key with a fixed display label, or an ordinary character kept as its own text.
 */
package app.keyboard.layout;

class KeyFactory {

    static KeyRow parseRow(LayoutType type, String rowStr) {
        KeyRow row = new KeyRow();
        // Steps through UTF-16 chars, one key per char, so an empty string gives an empty row and
        // a character outside the basic plane would split into two keys.
        for (int i = 0; i < rowStr.length(); ) {
            row.add(parseKey(type, String.valueOf(rowStr.charAt(i++))));
        }
        return row;
    }

    static KeyEntry parseKey(LayoutType type, String key) {
        // map special keys
        KeyType keyType;
        // Each marker maps to exactly one FUNC_ type; both arrow markers get an empty label, and
        // FUNC_EN and FUNC_CN share the same label, so only keyType tells them apart.
        switch (key) {
            case "\u2160":
                key = "删除";
                keyType = KeyType.FUNC_DELETE;
                break;
            case "\u2162":
                key = "确定";
                keyType = KeyType.FUNC_OK;
                break;
            case "\u2163":
                key = "123";
                keyType = KeyType.FUNC_NUMBER;
                break;
            case "\u2169":
                key = " ";
                keyType = KeyType.FUNC_NULL_KEY;
                break;
            case "\u2165":
                key = "符号";
                keyType = KeyType.FUNC_SYMBOL;
                break;
            case "\u2164":
                key = "空格";
                keyType = KeyType.FUNC_SPACE;
                break;
            case "\u03c9":
                key = "";
                keyType = KeyType.FUNC_LEFT_ARROW;
                break;
            case "\u03c6":
                key = "";
                keyType = KeyType.FUNC_RIGHT_ARROW;
                break;
            case "\u2161":
                key = "返回";
                keyType = KeyType.FUNC_BACK;
                break;
            case "\u2168":
                key = "换行";
                keyType = KeyType.FUNC_NEXT_LINE;
                break;
            case "\u216a":
                key = "大写";
                keyType = KeyType.FUNC_CAPITAL;
                break;
            case "\u216b":
                key = "小写";
                keyType = KeyType.FUNC_LETTER;
                break;
            case "\u03c1":
                key = "中/英";
                keyType = KeyType.FUNC_EN;
                break;
            case "\u03c4":
                key = "中/英";
                keyType = KeyType.FUNC_CN;
                break;
            // Any other string, including a multi-character one passed in directly, stays
            // unchanged as a GENERAL key.
            default:
                keyType = KeyType.GENERAL;
                break;
        }
        // Every key built here is enabled.
        boolean enabled = true;

        return new KeyEntry(key, keyType, type, enabled);

    }
}
