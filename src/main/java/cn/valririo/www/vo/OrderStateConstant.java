package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderStateConstant implements Serializable {
    /**
     * Completed (4) and canceled (3) are final. A final local state is kept when the incoming
     * state is not final itself, so a late, older state from a sync cannot reopen the order.
     */
    public static boolean shouldKeepLocalState(int localState, int state) {
        return isFinal(localState) && !isFinal(state);
    }

    private static boolean isFinal(int state) {
        return state == 3 || state == 4;
    }
}
