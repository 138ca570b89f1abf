package cn.valririo.www.otto;

/**
 * The store account's password was changed elsewhere. Type 1: the cashier is told before signing
 * in again; any other type signs in again at once.
 */
public class UpdateStorePasswordEvent {
    private final int type;

    public UpdateStorePasswordEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
