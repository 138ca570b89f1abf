package cn.valririo.www.otto;

/**
 * The message count changed.
 */
public class MessageUpdateEvent {
}
