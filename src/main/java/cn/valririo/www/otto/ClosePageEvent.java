package cn.valririo.www.otto;

/**
 * Asks the open page to close.
 */
public class ClosePageEvent {
}
