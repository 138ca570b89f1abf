package handler;

/**
 * The till's default pay handler.
 */
public class PayHandlerImpl implements PayHandler {
}
