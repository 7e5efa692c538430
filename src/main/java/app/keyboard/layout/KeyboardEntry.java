/*
 * Pairs a resolved layout with the layout type that was requested, as returned by
 * KeyboardFactory.createKeyboard.
 */
package app.keyboard.layout;

public class KeyboardEntry {

    public final Layout layout;

    public final LayoutType detectedType;

    public KeyboardEntry(Layout layouts, LayoutType type) {
        this.layout = layouts;
        this.detectedType = type;
    }

    @Override
    public String toString() {
        return "KeyboardEntry{" +
                ", layout=" + layout +
                ", detectedNumberType=" + detectedType +
                '}';
    }


}
