/*
 * A list of key entries; the collection constructor copies references, so KeyEntry objects end up
 * shared.
 */
package app.keyboard.layout;

import java.util.ArrayList;
import java.util.Collection;

public class KeyRow extends ArrayList<KeyEntry> {
    public KeyRow() {
        super();
    }

    public KeyRow(int cols) {
        super(cols);
    }

    public KeyRow(Collection<? extends KeyEntry> row) {
        super(row);
    }
}
