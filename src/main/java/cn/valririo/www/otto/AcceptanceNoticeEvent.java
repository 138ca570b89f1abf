package cn.valririo.www.otto;

/**
 * A goods acceptance notice arrived.
 */
public class AcceptanceNoticeEvent {
}
