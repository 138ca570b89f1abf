package cn.garravan.valririo.checkout.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data merged into a basket item's property bag and carried back to the product (e.g. AI match keys, combined table info).
 */
public class PropertyMergeData implements java.io.Serializable {
    private String key;
    private String value;
    private List<String> values;
    private Map<String, String> extras;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }
}
