// Stand-in for com.bumptech.glide.load.Options, Glide's options (an AAR): the options handed to a
// resource decoder, as key/value pairs.
package com.bumptech.glide.load;

import java.util.HashMap;
import java.util.Map;

public final class Options {

    private final Map<String, Object> values = new HashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public Options set(String key, Object value) {
        values.put(key, value);
        return this;
    }
}
