package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncProductUnitExchange extends Entity {
    public SyncProductUnitExchange() {
    }
}
