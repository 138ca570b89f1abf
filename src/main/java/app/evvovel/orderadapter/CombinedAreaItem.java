package app.evvovel.orderadapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tables combined into one order; the product search multiplies each picked quantity by their number.
 */
public class CombinedAreaItem implements Serializable {
    private List<Object> items = new ArrayList<>();

    public List<Object> getItems() {
        return items;
    }
}
