package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Free-form properties a basket item carries through the calculation (combo_group_*, businessUid,
 * sellingUid, ai_match_keys, ...).
 */
public class PropertyBag implements Serializable {
    private Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public PropertyBag() {
    }

    public PropertyBag(PropertyBag other) {
        if (other != null) {
            properties.putAll(other.properties);
        }
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    /** The value as the given type, or null when it is absent or of another type. */
    public <T> T getProperty(String key, Class<T> type) {
        Object value = properties.get(key);
        if (value == null) {
            return null;
        }
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        if (value instanceof Number && type == Long.class) {
            return type.cast(((Number) value).longValue());
        }
        if (value instanceof Number && type == Integer.class) {
            return type.cast(((Number) value).intValue());
        }
        if (type == String.class) {
            return type.cast(String.valueOf(value));
        }
        return null;
    }

    /** The value, or defaultValue when the key is absent or null. */
    public Object getProperty(String key, Object defaultValue) {
        Object value = properties.get(key);
        return value == null ? defaultValue : value;
    }

    public void put(String key, Object value) {
        properties.put(key, value);
    }

    public void putProperty(String key, Object value) {
        properties.put(key, value);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public boolean containsKey(String key) {
        return properties.containsKey(key);
    }

    public Object remove(String key) {
        return properties.remove(key);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
