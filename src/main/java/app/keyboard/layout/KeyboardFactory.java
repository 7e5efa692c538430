/*
 * Builds a keyboard for a layout type by taking a row from the English-letter map, asking
 * LayoutRepository for the matching layout, and wrapping that layout copy with the type.
 */
package app.keyboard.layout;

public class KeyboardFactory {

    private final LayoutRepository layoutRepository;
    /**
     * 英文小写字母布局
     */
    private final KeyLayoutMap enLetterLayouts;


    public KeyboardFactory() {
        enLetterLayouts = new KeyLayoutMap(LayoutType.EY_BOARD_LETTER_EN);
        layoutRepository = new LayoutRepository();
    }

    public KeyboardEntry createKeyboard(LayoutType inputType) {
        KeyRow enRows = enLetterLayouts.getLayout(inputType);
        LayoutRequest request = new LayoutRequest(inputType, enRows);
        Layout baseLayout = layoutRepository.resolve(request);
        return new KeyboardEntry(baseLayout, inputType);
    }

}
