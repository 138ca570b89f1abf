package cn.valririo.www.otto;

/**
 * Asks for the cash drawer to be opened.
 */
public class OpenDrawerEvent {
}
