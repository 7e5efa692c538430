// Stands for com.google.gson.JsonParser (a: parse).
package e.b.a;

import com.google.gson.JsonParser;

public final class o {
    public j a(String json) {
        return new j(JsonParser.parseString(json));
    }
}
