package cn.valririo.www.otto;

/**
 * A quick-order payment finished.
 */
public class EvvoVelQuickOrderPayEvent {
}
