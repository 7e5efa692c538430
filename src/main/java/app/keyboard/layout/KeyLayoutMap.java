/*
 * Keeps key rows in a string-keyed map and hands out the stored row for a layout type, or an empty
 * row when none is stored.
 */
package app.keyboard.layout;

import java.util.HashMap;
import java.util.Map;

public class KeyLayoutMap {

    private final Map<String, KeyRow> layouts = new HashMap<>();

    KeyLayoutMap(LayoutType type) {
        // Stores, under a fixed key, a row holding only the FUNC_LETTER key.
        layouts.put("@.0", buildRow(type, "\u216b"));
    }

    private KeyRow buildRow(LayoutType type, String row) {
        KeyRow out = new KeyRow();
        for (int i = 0; i < row.length(); i++) {
            out.add(KeyFactory.parseKey(type, String.valueOf(row.charAt(i))));
        }
        return out;
    }

    private static String keyFor(LayoutType type) {
        // Prefixes the enum name, e.g. EY_BOARD_LETTER_EN gives "@EY_BOARD_LETTER_EN".
        return '@' + type.name();
    }

    public KeyRow getLayout(LayoutType type) {
        KeyRow keys = layouts.get(keyFor(type));
        return (keys != null) ? keys : new KeyRow(0);
    }

}
