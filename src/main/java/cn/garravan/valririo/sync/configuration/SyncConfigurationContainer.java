package cn.garravan.valririo.sync.configuration;

import cn.garravan.valririo.sync.mapping.FieldMapping;
import cn.garravan.valririo.sync.mapping.Mapping;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The storage mappings of the sync entity classes (cn.garravan.valririo.sync.entity.*), by
 * simple class name. A class not registered explicitly gets the default mapping: the table is
 * the class name without its "Sync" prefix, in lower case, and each instance field (its own and
 * its superclasses') is stored in the column of the same name.
 */
public final class SyncConfigurationContainer {
    private static final String ENTITY_PACKAGE = "cn.garravan.valririo.sync.entity.";
    private static final SyncConfigurationContainer INSTANCE = new SyncConfigurationContainer();

    private final Map<String, List<Mapping>> mappings = new ConcurrentHashMap<String, List<Mapping>>();

    private SyncConfigurationContainer() {
    }

    public static SyncConfigurationContainer getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String entityClassName, Mapping mapping) {
        List<Mapping> list = mappings.get(entityClassName);
        if (list == null) {
            list = new CopyOnWriteArrayList<Mapping>();
            mappings.put(entityClassName, list);
        }
        list.add(mapping);
    }

    /** The mappings of the entity class, or null when no such entity class exists. */
    public List<Mapping> get(String entityClassName) {
        List<Mapping> list = mappings.get(entityClassName);
        if (list != null) {
            return list;
        }
        Mapping mapping = defaultMapping(entityClassName);
        if (mapping == null) {
            return null;
        }
        synchronized (this) {
            if (mappings.get(entityClassName) == null) {
                register(entityClassName, mapping);
            }
        }
        return mappings.get(entityClassName);
    }

    private static Mapping defaultMapping(String entityClassName) {
        Class<?> type;
        try {
            type = Class.forName(ENTITY_PACKAGE + entityClassName);
        } catch (ClassNotFoundException e) {
            return null;
        }
        String table = entityClassName.startsWith("Sync") ? entityClassName.substring(4) : entityClassName;
        FieldMapping fieldMapping = new FieldMapping();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                if (fieldMapping.getFiledNameOfTable(field.getName()) == null) {
                    fieldMapping.put(field.getName(), field.getName());
                }
            }
        }
        return new Mapping(entityClassName, table.toLowerCase(), fieldMapping);
    }
}
