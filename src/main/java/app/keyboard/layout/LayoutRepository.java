/*
 * Builds six named layouts once at construction and serves them through a list of providers.
 * resolve asks each provider in turn; a provider returns its stored layout only when the request's
 * type equals its own, and the first non-null answer wins. The result is always a copy, so callers
 * can change rows without altering the stored layouts. Each provider matches a different type, so
 * their order does not change which layout a type gets.
 */
package app.keyboard.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LayoutRepository {

    private final Map<String, Layout> layoutsByName = new HashMap<>();
    private final List<LayoutProvider> providers = new ArrayList<>(7);

    /**
     * Each row string becomes one row, one key per char; a Unicode escape takes exactly four hex
     * digits, so in the number pad's last row the 0 after the back marker is its own key, giving
     * back, 0, space, symbol and OK.
     */
    LayoutRepository() {
        // Built-in layouts by name; special characters stand for function keys (see KeyFactory).
        layoutsByName.put("layout.with.io", buildLayout(LayoutType.KEY_BOARD_NUMBER,
                "123+-_",
                "456@!*",
                "789.\u2160",
                "\u21610\u2164\u2165\u2162"));

        layoutsByName.put("layout.symbol.io", buildLayout(LayoutType.EY_BOARD_SYMBOL,
                ".@`~!$%^&",
                "*()-_=+{}",
                "[];\\|:'\u2160",
                "\"#,<>/?\u2161"));

        // Letter rows put three blank FUNC_NULL_KEY keys between two groups of letters, e.g.
        // QWERT, three blanks, YUIOP makes 13 keys.
        layoutsByName.put("layout.capitalEN.io", buildLayout(LayoutType.EY_BOARD_CAP_EN,
                "QWERT\u2169\u2169\u2169YUIOP",
                "\u2168ASDF\u2169\u2169\u2169GHJKL",
                "\u216aZXCV\u2169\u2169\u2169BNM\u2160",
                "\u2163\u03c1!\u2164\u03c9\u03c6\u2165\u2162"));

        // Lowercase layouts differ from capital ones in letter case and in starting the third row
        // with the FUNC_LETTER key instead of FUNC_CAPITAL.
        layoutsByName.put("layout.letterEN.io", buildLayout(LayoutType.EY_BOARD_LETTER_EN,
                "qwert\u2169\u2169\u2169yuiop",
                "\u2168asdf\u2169\u2169\u2169ghjkl",
                "\u216bzxcv\u2169\u2169\u2169bnm\u2160",
                "\u2163\u03c1!\u2164\u03c9\u03c6\u2165\u2162"));

        // CN layouts match their EN counterparts except for the bottom row's second key, FUNC_CN
        // instead of FUNC_EN.
        layoutsByName.put("layout.capitalCN.io", buildLayout(LayoutType.EY_BOARD_CAP_CN,
                "QWERT\u2169\u2169\u2169YUIOP",
                "\u2168ASDF\u2169\u2169\u2169GHJKL",
                "\u216aZXCV\u2169\u2169\u2169BNM\u2160",
                "\u2163\u03c4!\u2164\u03c9\u03c6\u2165\u2162"));

        layoutsByName.put("layout.letterCN.io", buildLayout(LayoutType.EY_BOARD_LETTER_CN,
                "qwert\u2169\u2169\u2169yuiop",
                "\u2168asdf\u2169\u2169\u2169ghjkl",
                "\u216bzxcv\u2169\u2169\u2169bnm\u2160",
                "\u2163\u03c4!\u2164\u03c9\u03c6\u2165\u2162"));

        // Providers are inner classes that read layoutsByName when resolve runs, so they see the
        // layouts filled in above.
        providers.add(new NumberProvider());
        providers.add(new SymbolProvider());
        providers.add(new CapitalCnProvider());
        providers.add(new CapitalEnProvider());
        providers.add(new LetterCnProvider());
        providers.add(new LetterEnProvider());
    }


    /**
     * Every key in the layout is tagged with the given type as its keyboardType.
     */
    private static Layout buildLayout(LayoutType type, String... rows) {
        Layout layout = new Layout(rows.length);
        for (String rowStr : rows) {
            layout.add(KeyFactory.parseRow(type, rowStr));
        }
        return layout;
    }

    public Layout resolve(LayoutRequest request) {
        // Starts empty so that a request no provider matches, such as one with a null layoutType,
        // still yields an empty layout.
        Layout resolved = new Layout();

        for (LayoutProvider p : providers) {
            Layout out = p.resolve(request);
            if (out != null) {
                resolved = out;
                break;
            }
        }

        return resolved.copy();
    }

    final class LetterEnProvider implements LayoutProvider {

        @Override
        public Layout resolve(LayoutRequest request) {
            if (LayoutType.EY_BOARD_LETTER_EN == request.layoutType) {
                return layoutsByName.get("layout.letterEN.io");
            }
            return null;
        }
    }

    final class CapitalEnProvider implements LayoutProvider {

        @Override
        public Layout resolve(LayoutRequest request) {
            if (LayoutType.EY_BOARD_CAP_EN == request.layoutType) {
                return layoutsByName.get("layout.capitalEN.io");
            }
            return null;
        }
    }

    final class LetterCnProvider implements LayoutProvider {

        @Override
        public Layout resolve(LayoutRequest request) {
            if (LayoutType.EY_BOARD_LETTER_CN == request.layoutType) {
                return layoutsByName.get("layout.letterCN.io");
            }
            return null;
        }
    }

    final class CapitalCnProvider implements LayoutProvider {

        @Override
        public Layout resolve(LayoutRequest request) {
            if (LayoutType.EY_BOARD_CAP_CN == request.layoutType) {
                return layoutsByName.get("layout.capitalCN.io");
            }
            return null;
        }
    }

    final class SymbolProvider implements LayoutProvider {

        @Override
        public Layout resolve(LayoutRequest request) {
            if (LayoutType.EY_BOARD_SYMBOL == request.layoutType) {
                return layoutsByName.get("layout.symbol.io");
            }
            return null;
        }
    }


    final class NumberProvider implements LayoutProvider {
        @Override
        public Layout resolve(LayoutRequest request) {
            if (LayoutType.KEY_BOARD_NUMBER == request.layoutType) {
                return layoutsByName.get("layout.with.io");
            }
            return null;
        }
    }

    /**
     * Returns a layout for a request it handles, or null to let resolve try the next provider.
     */
    interface LayoutProvider {
        Layout resolve(LayoutRequest request);
    }


}
