package selling;

import cn.valririo.www.mo.Ticket;

/** The ticket whose printing the current sale started; cleared when a new sale begins. */
public final class PrinterManager {
    public static final PrinterManager INSTANCE = new PrinterManager();

    private Ticket current;

    private PrinterManager() {
    }

    public void setCurrent(Ticket current) {
        this.current = current;
    }
}
