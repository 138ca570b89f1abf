package notice;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.MessageUpdateEvent;

/** Acceptance notices (goods to receive): a new one makes the message counts refresh. */
public final class AcceptanceNotifier {

    private AcceptanceNotifier() {
    }

    public static void checkNotice() {
        BusProvider.getInstance().post(new MessageUpdateEvent());
    }
}
