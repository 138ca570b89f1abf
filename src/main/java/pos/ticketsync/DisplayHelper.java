package pos.ticketsync;

import cn.valririo.www.mo.Product;

/** The cart lines the customer display shows: the one just added and the one before it. */
public final class DisplayHelper {
    private static Product primaryItem;
    private static Product secondaryItem;

    private DisplayHelper() {
    }

    public static void setPrimaryItem(Product item) {
        primaryItem = item;
    }

    public static void setSecondaryItem(Product item) {
        secondaryItem = item;
    }
}
