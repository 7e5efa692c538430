// Stands for com.google.gson.reflect.TypeToken: an anonymous subclass names the type, as with the real one.
package e.b.a.y;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeToken<T> {
    public Type getType() {
        Type argument = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return com.google.gson.reflect.TypeToken.get(argument).getType();
    }
}
