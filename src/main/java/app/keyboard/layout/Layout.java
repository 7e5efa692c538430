/*
 * A grid of key rows; copy duplicates each row list but keeps the same KeyEntry objects, whose
 * fields are final.
 */
package app.keyboard.layout;

import java.util.ArrayList;

public final class Layout extends ArrayList<KeyRow> {
    public Layout() {
        super();
    }

    public Layout(int rows) {
        super(rows);
    }

    public Layout copy() {
        Layout out = new Layout(this.size());
        for (KeyRow row : this) {
            out.add(new KeyRow(row));
        }
        return out;
    }
}
