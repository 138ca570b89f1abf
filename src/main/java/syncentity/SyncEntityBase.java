package syncentity;

import java.io.Serializable;

/**
 * Base of the local entity classes (entity.EntityBase): Serializable, no members of its own.
 */
public class SyncEntityBase implements Serializable {
    private static final long serialVersionUID = 1L;
}
