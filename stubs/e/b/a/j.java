// Stands for com.google.gson.JsonElement (f: isJsonObject).
package e.b.a;

import com.google.gson.JsonElement;

public final class j {
    private final JsonElement real;

    j(JsonElement real) {
        this.real = real;
    }

    public boolean f() {
        return real.isJsonObject();
    }
}
