package handler;

/**
 * Handles payments for the till (RamStatic.payHandler).
 */
public interface PayHandler {
}
