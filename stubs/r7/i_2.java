// Stand-in for r7.i_2, the minified name of Glide's com.bumptech.glide.load.Options (an AAR): the
// options handed to a resource decoder, as key/value pairs.
package r7;

import java.util.HashMap;
import java.util.Map;

public final class i_2 {

    private final Map<String, Object> values = new HashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public i_2 set(String key, Object value) {
        values.put(key, value);
        return this;
    }
}
