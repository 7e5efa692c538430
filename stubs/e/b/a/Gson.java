// Stands for com.google.gson.Gson (the scrambled package keeps its real member names).
package e.b.a;

import java.lang.reflect.Type;

public final class Gson {
    private final com.google.gson.Gson real = new com.google.gson.Gson();

    public <T> T fromJson(String json, Type typeOfT) {
        return real.fromJson(json, typeOfT);
    }
}
