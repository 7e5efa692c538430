/*
 * Holds one immutable key: its label, its function type, the layout type it was built for and an
 * enabled flag, with special derived from the type.
 */
package app.keyboard.layout;

import app.util.ScreenUtils;

public class KeyEntry {
    public final String text;
    public final LayoutType keyboardType;
    public final KeyType keyType;
    public final boolean enabled;
    public final boolean special;


    public KeyEntry(String text, KeyType type, LayoutType keyboardType, boolean enabled) {
        this.text = text;
        this.keyboardType = keyboardType;
        this.keyType = type;
        this.enabled = enabled;
        // Any type other than GENERAL, including null, marks the key special.
        this.special = !KeyType.GENERAL.equals(type);
    }


    @Override
    public boolean equals(Object o) {
        // Identity uses only text and keyType, so keys from different layouts, or with different
        // enabled flags, compare equal and hash alike.
        if (this == o) return true;
        if (!(o instanceof KeyEntry)) return false;
        KeyEntry keyEntry = (KeyEntry) o;
        return ScreenUtils.equalsSafe(text, keyEntry.text) &&
                keyType == keyEntry.keyType;
    }

    @Override
    public int hashCode() {
        return ScreenUtils.hashAll(text, keyType);
    }

    @Override
    public String toString() {
        return "KeyEntry{" +
                "text='" + text + '\'' +
                ", keyType=" + keyType +
                ",keyboardType=" + keyboardType +
                ", enabled=" + enabled +
                '}';
    }
}
