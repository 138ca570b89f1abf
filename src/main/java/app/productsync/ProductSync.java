/*
 * Applies parsed product sync results to the local SQLite database inside one transaction. For
 * each result, the rule's uids form the set of product keys in scope. Each entity's rows are then
 * upserted by business key (own uid plus product uid) into the table its mapping names. For the
 * two child tables, rows of in-scope products that did not arrive are then deleted. Any bad key,
 * out-of-scope or duplicate row, incompatible mapping or non-unique match throws before commit, so
 * the transaction ends unmarked and its changes roll back.
 */
package app.productsync;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.configuration.SyncConfigurationContainer;
import cn.garravan.valririo.sync.mapping.FieldMapping;
import cn.garravan.valririo.sync.mapping.Mapping;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ProductSync {

    /**
     * Wraps the WCDB database in SqliteSyncTransaction; begin rejects a database that already has
     * a transaction open.
     */
    public static void sync(
            SQLiteDatabase database,
            List<ProductSyncParser.SyncResult> results,
            Runnable commitSnapshot,
            Runnable markLoadTime
    ) {
        if (database == null) {
            throw new IllegalArgumentException("Product sync database is required");
        }
        syncInTransaction(new SqliteSyncTransaction(database), results, commitSnapshot, markLoadTime);
    }

    /**
     * Package-visible so another SyncTransaction can be supplied. The order is begin,
     * commitSnapshot, every table of every result, markLoadTime, then commit; end runs in all
     * cases. An exception anywhere, including from either Runnable, skips commit, so end rolls the
     * work back.
     */
    static void syncInTransaction(
            SyncTransaction transaction,
            List<ProductSyncParser.SyncResult> results,
            Runnable commitSnapshot,
            Runnable markLoadTime
    ) {
        if (results == null || commitSnapshot == null || markLoadTime == null) {
            throw new IllegalArgumentException("Product sync transaction input is incomplete");
        }
        transaction.begin();
        try {
            commitSnapshot.run();
            for (ProductSyncParser.SyncResult result : results) {
                // The scope is rebuilt per result, so a result's entities may touch only products
                // in its own rule; 42L becomes "42", matching normalizeBusinessKey's output.
                Set<String> scope = new HashSet<>();
                for (Long uid : result.rule.uids) {
                    scope.add(String.valueOf(uid));
                }
                for (ProductSyncParser.EntityResult entity : result.entities) {
                    syncTable(transaction, entity, scope);
                }
            }
            markLoadTime.run();
            transaction.commit();
        } finally {
            transaction.end();
        }
    }

    /**
     * Upserts one entity's rows, then prunes stale child rows. The product table needs no
     * productuid mapping. For productcommonattribute the own key column is "productuid", so
     * uidField and productField are the same local field and each product may have one row.
     */
    private static void syncTable(SyncTransaction transaction, ProductSyncParser.EntityResult entity, Set<String> scope) {
        Mapping mapping = resolveMapping(entity);
        FieldMapping fieldMapping = mapping.getFieldMapping();
        boolean product = "product".equals(entity.entityName);
        String uidColumn = "productcommonattribute".equals(entity.entityName) ? "productuid" : "uid";
        String uidField = requireFieldName(fieldMapping, uidColumn);
        String productField = product ? uidField : requireFieldName(fieldMapping, "productuid");
        // Holds normalized uids, rejecting duplicates and later deciding which stored child rows
        // survive.
        Set<String> seen = new HashSet<>();
        for (Map<String, String> row : entity.rows) {
            String uid = normalizeBusinessKey(row.get(uidColumn));
            String productUid = product ? uid : normalizeBusinessKey(row.get("productuid"));
            // For a product row the uid is its own product key, so it too must be in scope.
            if (!scope.contains(productUid) || !seen.add(uid)) {
                throw new IllegalArgumentException("Product sync row is outside scope or duplicated");
            }
            Map<String, String> values = new LinkedHashMap<>();
            // Only declared fields are copied, under their local names; unmapped fields and ones
            // mapped to id are skipped, so the local primary key is never written. A declared
            // field absent from the row throws, while a present null value is written as SQL NULL.
            for (String declared : entity.fields) {
                String localField = fieldMapping.getFiledNameOfTable(declared);
                if (localField == null || "id".equalsIgnoreCase(localField)) {
                    continue;
                }
                if (!row.containsKey(declared)) {
                    throw new IllegalArgumentException("Product sync row is missing a declared field");
                }
                values.put(localField, row.get(declared));
            }
            // Key columns are overwritten with normalized values, so "007" is stored as "7".
            values.put(uidField, uid);
            values.put(productField, productUid);
            Map<String, String> key = keyMap(uidField, uid, productField, productUid);
            // For products the copy lets an insert still carry the synced stock; child tables
            // share one map.
            Map<String, String> updateValues = product ? new LinkedHashMap<>(values) : values;
            // an existing product keeps its local stock value
            if (product) {
                updateValues.remove(fieldMapping.getFiledNameOfTable("stock"));
            }
            // Update first: 0 matched rows means insert, 1 is done, more means the business key is
            // not unique and the sync aborts.
            int changed = transaction.updateRows(mapping.getTableName(), key, updateValues);
            if (changed == 0) {
                transaction.insertRow(mapping.getTableName(), values);
            } else if (changed != 1) {
                throw new IllegalStateException("Product sync business key is not unique");
            }
        }
        // Product rows are never deleted by sync.
        if (product) {
            return;
        }
        // drop child rows of in-scope products that were not in the synced rows
        for (String productUid : scope) {
            // The scope covers every product in the rule, even those with no incoming rows here,
            // so a product whose rows list no child rows loses all of them. A stored uid that is
            // not a positive integer makes normalization throw and aborts the whole sync.
            for (String uid : transaction.queryKeys(mapping.getTableName(), uidField, productField, productUid)) {
                String normalizedUid = normalizeBusinessKey(uid);
                if (!seen.contains(normalizedUid)) {
                    transaction.deleteRows(mapping.getTableName(), keyMap(uidField, normalizedUid, productField, productUid));
                }
            }
        }
    }

    /**
     * Accepts only strings Long.parseLong reads as a positive value and returns the canonical
     * form: "007" and "+7" give "7". Null, "0", "-3", "", " 5", "1.0" and values beyond long range
     * all throw. The exception thrown for non-positive values is caught below so every failure
     * gets one message.
     */
    private static String normalizeBusinessKey(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Product sync business key is missing");
        }
        try {
            long numeric = Long.parseLong(value);
            if (numeric <= 0) {
                throw new NumberFormatException();
            }
            return Long.toString(numeric);
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Product sync business key is invalid");
        }
    }

    /**
     * The entity name picks the expected sync class, which must match entity.entityClass, and
     * exactly one mapping must be registered for it.
     */
    private static Mapping resolveMapping(ProductSyncParser.EntityResult entity) {
        String expectedClass;
        switch (entity.entityName) {
            case "product":
                expectedClass = "SyncProduct";
                break;
            case "productcustomerprice":
                expectedClass = "SyncProductCustomerPrice";
                break;
            case "productcommonattribute":
                expectedClass = "SyncProductCommonAttribute";
                break;
            default:
                throw new IllegalArgumentException("Unsupported product sync table");
        }
        if (!expectedClass.equals(entity.entityClass)) {
            throw new IllegalArgumentException("Product sync entity does not match table");
        }
        List<Mapping> mappings = SyncConfigurationContainer.getInstance().get(expectedClass);
        if (mappings == null || mappings.size() != 1) {
            throw new IllegalStateException("Product sync mapping is unavailable or ambiguous");
        }
        Mapping mapping = mappings.get(0);
        // syncTable applies neither a table condition nor assign expressions, so mappings carrying
        // them are refused, as is one for another table.
        if (!entity.entityName.equalsIgnoreCase(mapping.getTableName())
                || mapping.getFieldMapping() == null
                || mapping.getTableCondition() != null
                || !mapping.getAssignExpressions().isEmpty()) {
            throw new IllegalStateException("Product sync mapping is incompatible");
        }
        return mapping;
    }

    /**
     * Key columns must map to a non-id local field; this is a configuration error, hence
     * IllegalStateException rather than the IllegalArgumentException used for row data.
     */
    private static String requireFieldName(FieldMapping mapping, String tableField) {
        String fieldName = mapping.getFiledNameOfTable(tableField);
        if (fieldName == null || "id".equalsIgnoreCase(fieldName)) {
            throw new IllegalStateException("Product sync business key mapping is unavailable");
        }
        return fieldName;
    }

    /**
     * Insertion order makes the WHERE columns and bound arguments line up; when both column names
     * are equal, the second put replaces the first, leaving one condition.
     */
    private static Map<String, String> keyMap(
            String uidColumn,
            String uid,
            String productColumn,
            String productUid
    ) {
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put(uidColumn, uid);
        keys.put(productColumn, productUid);
        return keys;
    }

    /**
     * Callers call begin once, commit only on success and end always; updateRows returns the
     * number of rows matched.
     */
    interface SyncTransaction {
        void begin();

        void commit();

        void end();

        int updateRows(String tableName, Map<String, String> keys, Map<String, String> values);

        void insertRow(String tableName, Map<String, String> values);

        void deleteRows(String tableName, Map<String, String> keys);

        List<String> queryKeys(String tableName, String columnName, String scopeColumn, String scopeValue);
    }

    private static final class SqliteSyncTransaction implements SyncTransaction {
        private final SQLiteDatabase database;

        SqliteSyncTransaction(SQLiteDatabase database) {
            this.database = database;
        }

        @Override
        public void begin() {
            // Nested use is refused so this sync alone decides whether its writes commit or roll
            // back.
            if (database.inTransaction()) {
                throw new IllegalStateException("Product sync requires its own transaction");
            }
            database.beginTransaction();
        }

        @Override
        public void commit() {
            database.setTransactionSuccessful();
        }

        @Override
        public void end() {
            database.endTransaction();
        }

        @Override
        public int updateRows(String tableName, Map<String, String> keys, Map<String, String> values) {
            // Identifiers are quoted and checked, while values go in as bound arguments.
            return database.update(quoteIdentifier(tableName), toContentValues(values), buildWhereClause(keys), whereArgs(keys));
        }

        @Override
        public void insertRow(String tableName, Map<String, String> values) {
            if (database.insertOrThrow(quoteIdentifier(tableName), null, toContentValues(values)) < 0) {
                throw new IllegalStateException("Product sync insert failed");
            }
        }

        @Override
        public void deleteRows(String tableName, Map<String, String> keys) {
            database.delete(quoteIdentifier(tableName), buildWhereClause(keys), whereArgs(keys));
        }

        @Override
        public List<String> queryKeys(String tableName, String columnName, String scopeColumn, String scopeValue) {
            List<String> values = new ArrayList<>();
            Cursor cursor = database.query(
                    quoteIdentifier(tableName),
                    new String[]{quoteIdentifier(columnName)},
                    quoteIdentifier(scopeColumn) + "=?",
                    new String[]{scopeValue},
                    null,
                    null,
                    null
            );
            try {
                while (cursor.moveToNext()) {
                    // Column 0 is the only selected column; numeric values come back as text,
                    // which is why callers normalize them.
                    values.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            return values;
        }

        private static ContentValues toContentValues(Map<String, String> values) {
            ContentValues contentValues = new ContentValues(values.size());
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // Non-null values are stored as strings; the column's affinity decides the stored
                // type.
                if (entry.getValue() == null) {
                    contentValues.putNull(entry.getKey());
                } else {
                    contentValues.put(entry.getKey(), entry.getValue());
                }
            }
            return contentValues;
        }

        /**
         * For {uid: "7", productuid: "3"} this gives "`uid`=? AND `productuid`=?" and whereArgs
         * gives ["7", "3"], both in the map's iteration order.
         */
        private static String buildWhereClause(Map<String, String> keys) {
            StringBuilder where = new StringBuilder();
            for (String key : keys.keySet()) {
                if (where.length() != 0) {
                    where.append(" AND ");
                }
                where.append(quoteIdentifier(key)).append("=?");
            }
            return where.toString();
        }

        private static String[] whereArgs(Map<String, String> keys) {
            return keys.values().toArray(new String[0]);
        }

        /**
         * Allows only ASCII letters, digits and underscores, not starting with a digit; table and
         * column names from the mapping end up here before reaching SQL.
         */
        private static String quoteIdentifier(String identifier) {
            if (identifier == null || !identifier.matches("[a-zA-Z_][a-zA-Z0-9_]*")) {
                throw new IllegalStateException("Product sync mapping identifier is invalid");
            }
            return "`" + identifier + "`";
        }
    }
}
