package shopstub;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the shop's back end: a JSON object under construction (Gson writes it as is). A handler returns one;
 * {@link ShopServer} adds the envelope ({@code error}, {@code message}, {@code currencySymbol}).
 */
public class JsonMap extends LinkedHashMap<String, Object> {

    public static JsonMap of(Object... keyValues) {
        JsonMap m = new JsonMap();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** Chained put. */
    public JsonMap with(String key, Object value) {
        put(key, value);
        return this;
    }

    public JsonMap withAll(Map<String, ?> other) {
        putAll(other);
        return this;
    }
}
