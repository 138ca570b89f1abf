package cn.valririo.www.otto;

/**
 * A customer record changed.
 */
public class CustomerChangeEvent {
}
