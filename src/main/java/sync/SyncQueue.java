package sync;

import java.util.ArrayList;
import java.util.List;

/** The sale's items waiting to be synced; a finished hang leaves none waiting. */
public final class SyncQueue {
    private static final List<Object> ITEMS = new ArrayList<>();

    private SyncQueue() {
    }

    public static List<Object> getItems() {
        return ITEMS;
    }
}
