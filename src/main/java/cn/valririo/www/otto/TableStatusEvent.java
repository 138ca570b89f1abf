package cn.valririo.www.otto;

/**
 * The status of tables changed: table views reload.
 */
public class TableStatusEvent {
}
