/*
 * Empty subclass of SyncEntityBase that adds no members.
 */
package entity;

import syncentity.SyncEntityBase;

public class EntityBase extends SyncEntityBase {
}
