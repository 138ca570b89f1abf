package cashier;

/** The main screen's helper for the cashier panel (declared, not created by the main screen). */
public interface CashierHelper {
}
