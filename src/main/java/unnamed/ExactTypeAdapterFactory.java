/*
 * Hands out one fixed adapter for exactly two raw classes and returns null for every other type.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

public final class ExactTypeAdapterFactory implements JsonAdapterFactory {

    public final Class exactType;

    public final Class secondType;

    public final JsonAdapter typeAdapter;

    public ExactTypeAdapterFactory(Class exactType, Class secondType, JsonAdapter typeAdapter) {
        this.exactType = exactType;
        this.secondType = secondType;
        this.typeAdapter = typeAdapter;
    }

    @Override
    public JsonAdapter create(JsonContext gson, TypeToken typeToken) {
        Class rawType = typeToken.getRawType();
        // The classes are compared with ==, so a subclass of either class gets null.
        return rawType == exactType || rawType == secondType ? typeAdapter : null;
    }

    @Override
    public String toString() {
        return "Factory[type=" + secondType.getName() + "+" + exactType.getName() + ",adapter=" + typeAdapter + "]";
    }
}
