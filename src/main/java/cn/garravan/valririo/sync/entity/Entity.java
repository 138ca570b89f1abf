package cn.garravan.valririo.sync.entity;

import java.io.Serializable;

/**
 * Base of the entities synced from the cloud: they are Serializable so screens can pass them in
 * intents and Gson can read them from sync responses.
 */
public class Entity implements Serializable {
    private static final long serialVersionUID = 1L;
}
