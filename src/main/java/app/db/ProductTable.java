package app.db;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

/**
 * The product table (the store's goods, filled by the sync): look-ups by uid, barcode, trace code
 * and where-clause, reading rows as SdkProduct / Product, and the writes the selling screens make
 * (price, stock, products fetched by uid). Also called ProductTable: those callers use this class.
 */
public class ProductTable extends BaseDao {
    public static final String TABLE = "product";
    private static ProductTable instance;

    public static synchronized ProductTable getInstance() {
        if (instance == null) {
            instance = new ProductTable();
        }
        return instance;
    }

    private ProductTable() {
        super();
        tableName = TABLE;
    }

    @Override
    public boolean createTable() {
        db = DbHelper.getDatabase();
        database = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS product (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,uid INTEGER,categoryUid INTEGER,name TEXT,barcode TEXT,pinyin TEXT,"
                + "buyPrice DECIMAL,sellPrice DECIMAL,sellPrice2 DECIMAL,customerPrice DECIMAL,stock DECIMAL,"
                + "isCustomerDiscount INTEGER,isPoint INTEGER,enable INTEGER DEFAULT 1,noStock INTEGER DEFAULT 0,"
                + "isCaseProduct INTEGER DEFAULT 0,attribute1 TEXT,attribute2 TEXT,attribute3 TEXT,attribute4 TEXT,"
                + "attribute5 TEXT,attribute6 TEXT,attribute7 TEXT,attribute8 TEXT,attribute9 TEXT,attribute10 TEXT,"
                + "traceCode TEXT,brandUid INTEGER,productionDate TEXT,shelfLife INTEGER,description TEXT,"
                + "createdDatetime TEXT,updatedDatetime TEXT,UNIQUE(uid))");
        db.execSQL("CREATE INDEX IF NOT EXISTS productBarcodeIdx ON product (barcode)");
        db.execSQL("CREATE INDEX IF NOT EXISTS productCategoryIdx ON product (categoryUid, enable)");
        return true;
    }

    /** Creates the product table (before a product sync). */
    public boolean createTables() {
        return createTable();
    }

    /**
     * Columns for a product query: every column of the product row under alias, and its uid as _id
     * (cursor adapters need it; the lists hand it on as the product's uid); with the base unit's name as unitName (the query joins productUnit pu)
     * and the batch switch as enableBatch (the query joins productcommonattribute pca) when asked.
     */
    public static String buildSelectColumns(boolean withUnitName, boolean withBatchSwitch, String alias) {
        StringBuilder sb = new StringBuilder();
        sb.append(alias).append(".*, ").append(alias).append(".uid AS _id");
        if (withUnitName) {
            sb.append(", pu.name AS unitName");
        }
        if (withBatchSwitch) {
            sb.append(", pca.enableBatch AS enableBatch");
        }
        return sb.toString();
    }

    // ---- reading rows ----

    public SdkProduct toSdkProduct(Cursor cursor) {
        return withCategory(RowMapper.read(cursor, SdkProduct.class));
    }

    /** The product with its category (table category, by categoryUid), which the screens read from it. */
    private static SdkProduct withCategory(SdkProduct product) {
        if (product != null) {
            List<SdkCategory> categories = CategoryOptionDao.getInstance().query("uid=?",
                    new String[]{String.valueOf(product.getCategoryUid())});
            product.setSdkCategory(categories.isEmpty() ? null : categories.get(0));
        }
        return product;
    }

    public SdkProduct readSdkProduct(Cursor cursor) {
        return toSdkProduct(cursor);
    }

    public SdkProduct readProduct(Cursor cursor) {
        return toSdkProduct(cursor);
    }

    public SdkProduct cursorToProduct(Cursor cursor) {
        return toSdkProduct(cursor);
    }

    /** The row as SdkProduct; with checkEnable, a disabled product reads as null. */
    public SdkProduct cursorToSdkProduct(Cursor cursor, boolean checkEnable) {
        SdkProduct p = toSdkProduct(cursor);
        if (checkEnable && p != null && p.getEnable() != 1) {
            return null;
        }
        return p;
    }

    /** The row as a Product of quantity one. */
    public Product toProduct(Cursor cursor) {
        return new Product(toSdkProduct(cursor), BigDecimal.ONE);
    }

    public Product toProductWithStock(Cursor cursor, BigDecimal qty) {
        Product product = new Product(toSdkProduct(cursor), qty);
        // a row is one product: its price range is its own sell price
        product.setShowMinPrice(product.getSdkProduct().getSellPrice());
        product.setShowMaxPrice(product.getSdkProduct().getSellPrice());
        product.setShowBarcode(product.getSdkProduct().getFirstPartBarcode());
        return product;
    }

    /** Every row of cursor as SdkProduct (only enabled ones with enabledOnly); closes the cursor. */
    public List<SdkProduct> cursorToList(Cursor cursor, boolean enabledOnly) {
        List<SdkProduct> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                SdkProduct p = toSdkProduct(cursor);
                if (!enabledOnly || p.getEnable() == 1) {
                    list.add(p);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ---- look-ups ----

    public List<SdkProduct> listByWhere(String where, String[] args) {
        return RowMapper.readAll(db.query(tableName, null, where, args, null, null, "id"), SdkProduct.class);
    }

    /** The first product matching where, or null. */
    public SdkProduct searchOneRow(String where, String[] args) {
        Cursor cursor = db.query(tableName, null, where, args, null, null, "id", "1");
        try {
            return cursor.moveToFirst() ? toSdkProduct(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public SdkProduct queryProduct(String where, String[] args) {
        return searchOneRow(where, args);
    }

    public SdkProduct findByUid(long uid) {
        return searchOneRow("uid=?", new String[]{String.valueOf(uid)});
    }

    public SdkProduct findEnabledByUid(long uid) {
        return searchOneRow("uid=? AND enable=1", new String[]{String.valueOf(uid)});
    }

    /** The enabled product of uid whose category is still there. */
    public SdkProduct findEnabledInCategory(long uid) {
        return searchOneRow("uid=? AND enable=1 AND categoryUid IN (SELECT uid FROM category)",
                new String[]{String.valueOf(uid)});
    }

    /** The product with its attribute columns (the whole row), enabled or not. */
    public SdkProduct findAttributes(long uid) {
        return findByUid(uid);
    }

    /** The enabled product with this barcode; a disabled one when no enabled one has it. */
    public SdkProduct findByBarcode(String barcode) {
        SdkProduct p = searchOneRow("barcode=? AND enable=1", new String[]{barcode});
        return p != null ? p : searchOneRow("barcode=?", new String[]{barcode});
    }

    public Cursor queryByTraceCode(String traceCode) {
        return db.query(tableName, new String[]{buildSelectColumns(false, false, tableName)}, "traceCode=? AND enable=1",
                new String[]{traceCode}, null, null, "id");
    }

    public SdkProduct findByTraceCode(String traceCode) {
        return searchOneRow("traceCode=? AND enable=1", new String[]{traceCode});
    }

    private BigDecimal decimalColumn(String column, long uid) {
        Cursor cursor = db.query(tableName, new String[]{column}, "uid=?", new String[]{String.valueOf(uid)},
                null, null, null, "1");
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return new BigDecimal(cursor.getString(0));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public BigDecimal findSellPrice(long uid) {
        return decimalColumn("sellPrice", uid);
    }

    /** The member price of the product, null when it has none. */
    public BigDecimal findCustomerPrice(long uid) {
        return decimalColumn("customerPrice", uid);
    }

    public BigDecimal findStock(long uid) {
        return decimalColumn("stock", uid);
    }

    public boolean hasNoBarcode() {
        return hasRows("enable=1 AND (barcode IS NULL OR barcode='')", null);
    }

    /** Enabled products that are pass (count card) products. */
    public List<SdkProduct> listPassProducts() {
        return listByWhere("enable=1 AND uid IN (SELECT productUid FROM passproduct)", null);
    }

    public List<SdkProduct> queryProductsByUids(int limitPerQuery, Collection<Long> uids) {
        List<SdkProduct> list = new ArrayList<>();
        List<Long> page = new ArrayList<>();
        int size = Math.max(1, limitPerQuery);
        for (Long uid : uids) {
            page.add(uid);
            if (page.size() == size) {
                list.addAll(listByWhere("uid IN (" + DbHelper.joinIds(page) + ")", null));
                page.clear();
            }
        }
        if (!page.isEmpty()) {
            list.addAll(listByWhere("uid IN (" + DbHelper.joinIds(page) + ")", null));
        }
        for (SdkProduct product : list) {
            withCategory(product); // the discard history shows each product's category
        }
        return list;
    }

    /** Enabled products of the given uids or categories, a page of pageSize (pageIndex from 0); all when both are empty. */
    public List<SdkProduct> listByUidsOrCategories(int pageSize, int pageIndex, List<Long> productUids, List<Long> categoryUids) {
        StringBuilder where = new StringBuilder("enable=1");
        boolean hasUids = productUids != null && !productUids.isEmpty();
        boolean hasCategories = categoryUids != null && !categoryUids.isEmpty();
        if (hasUids || hasCategories) {
            where.append(" AND (");
            if (hasUids) {
                where.append("uid IN (").append(DbHelper.joinIds(productUids)).append(")");
            }
            if (hasCategories) {
                where.append(hasUids ? " OR " : "").append("categoryUid IN (").append(DbHelper.joinIds(categoryUids)).append(")");
            }
            where.append(")");
        }
        String limit = pageIndex * pageSize + "," + pageSize;
        return RowMapper.readAll(db.query(tableName, null, where.toString(), null, null, null, "id", limit), SdkProduct.class);
    }

    /** Ids of the categories that hold enabled products. */
    public Set<Long> listCategoryIdsForEShop() {
        return longSet("SELECT DISTINCT categoryUid FROM product WHERE enable=1", null);
    }

    /** Ids of the product tags in use. */
    public Set<Long> listTagIds() {
        return longSet("SELECT DISTINCT productTagUid FROM producttagmapping", null);
    }

    private Set<Long> longSet(String sql, String[] args) {
        Set<Long> set = new LinkedHashSet<>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    set.add(cursor.getLong(0));
                }
            }
        } finally {
            cursor.close();
        }
        return set;
    }

    /** Enabled products of a category under parentUid (the category or its children), in name order. */
    public Cursor queryByParent(long parentUid) {
        String sql = "SELECT " + buildSelectColumns(false, false, "p") + " FROM product p WHERE p.enable=1 AND "
                + "(p.categoryUid=? OR p.categoryUid IN (SELECT uid FROM category WHERE parentUid=?)) ORDER BY p.name";
        return db.rawQuery(sql, new String[]{String.valueOf(parentUid), String.valueOf(parentUid)});
    }

    /** Enabled products of a category under parentUid, ordered by their category's order. */
    public Cursor queryTagOrder(long parentUid) {
        String sql = "SELECT " + buildSelectColumns(false, false, "p") + " FROM product p "
                + "LEFT JOIN categoryOption co ON co.sdkCategoryUid=p.categoryUid WHERE p.enable=1 AND "
                + "(p.categoryUid=? OR p.categoryUid IN (SELECT uid FROM category WHERE parentUid=?)) "
                + "ORDER BY IFNULL(co.categoryOrder, 9999), p.id";
        return db.rawQuery(sql, new String[]{String.valueOf(parentUid), String.valueOf(parentUid)});
    }

    // ---- keyword searches (cursors with _id, for the product lists) ----

    /**
     * Condition on product p for a search of keyword: type 5 and 6 find the products sharing the
     * goods number (attribute5); type 4 the exact barcode; type 1 a split barcode ("A-2") with its
     * siblings (every barcode starting "A-"); any other type barcode, name or pinyin containing it.
     */
    private static String keywordWhere(String keyword, int type, List<String> args) {
        if (type == 5 || type == 6) {
            args.add(keyword);
            return "p.attribute5=?";
        }
        if (type == 4) {
            args.add(keyword);
            return "p.barcode=?";
        }
        if (type == 1 && keyword.contains("-")) {
            String prefix = keyword.substring(0, keyword.indexOf('-'));
            args.add(keyword);
            args.add(prefix + "-%");
            return "(p.barcode=? OR p.barcode LIKE ?)";
        }
        String like = "%" + keyword + "%";
        args.add(like);
        args.add(like);
        args.add(like);
        return "(p.barcode LIKE ? OR p.name LIKE ? OR p.pinyin LIKE ?)";
    }

    private Cursor searchEnabled(String keyword, int type, Long categoryUid) {
        List<String> args = new ArrayList<>();
        String where = "p.enable=1 AND " + keywordWhere(keyword == null ? "" : keyword, type, args);
        if (categoryUid != null && categoryUid > 0) {
            where += " AND p.categoryUid=?";
            args.add(String.valueOf(categoryUid));
        }
        return db.rawQuery("SELECT " + buildSelectColumns(false, false, "p") + " FROM product p WHERE " + where
                + " ORDER BY p.barcode, p.id", args.toArray(new String[0]));
    }

    /**
     * Enabled products found by keyword (see the search types above). The mode the caller sells in
     * does not change which products are found.
     */
    public Cursor searchCategoryPage(String keyword, int type, int mode) {
        return searchEnabled(keyword, type, null);
    }

    /** As searchCategoryPage, within one category (none when categoryUid is not above 0). */
    public Cursor queryByCategory(String keyword, int type, long categoryUid, int mode) {
        return searchEnabled(keyword, type, categoryUid);
    }

    public Cursor searchCursor(String keyword, int type) {
        return searchEnabled(keyword, type, null);
    }

    // ---- category lists (cursors with _id, for the selling screens) ----

    private static String categoryIn(List<Long> categoryUids) {
        return categoryUids == null || categoryUids.isEmpty() ? "1=1"
                : "p.categoryUid IN (" + DbHelper.joinIds(categoryUids) + ")";
    }

    /** Enabled products of the categories, in name order, at most limit rows (none when limit is not above 0). */
    public Cursor queryCursor(List<Long> categoryUids, int limit) {
        return db.rawQuery("SELECT " + buildSelectColumns(false, false, "p") + " FROM product p WHERE p.enable=1 AND "
                + categoryIn(categoryUids) + " ORDER BY p.name, p.id" + (limit > 0 ? " LIMIT " + limit : ""), null);
    }

    /** Enabled products of the categories for stock in/out (flow) lists, in name order. */
    public Cursor queryFlowCursor(List<Long> categoryUids) {
        return queryCursor(categoryUids, 0);
    }

    /**
     * Enabled products of the categories with their count of a stock-taking (product_check row of
     * the same plan and participant: null means unset, as in a plain count), as updateStock,
     * productUnitUid and productUnitName; with checkedOnly, only the products counted.
     */
    public Cursor queryCheckCursor(Long planUid, Long participantUid, boolean checkedOnly, List<Long> categoryUids) {
        CheckProductDao.getInstance().createTable();
        List<String> args = new ArrayList<>();
        String plan = planUid == null ? "(pc.planUid ISNULL OR pc.planUid=0)" : "pc.planUid=?";
        if (planUid != null) {
            args.add(String.valueOf(planUid));
        }
        String participant = participantUid == null ? "(pc.participantUid ISNULL OR pc.participantUid=0)" : "pc.participantUid=?";
        if (participantUid != null) {
            args.add(String.valueOf(participantUid));
        }
        String sql = "SELECT " + buildSelectColumns(false, false, "p")
                + ", pc.updateStock AS updateStock, pc.productUnitUid AS productUnitUid, pc.productUnitName AS productUnitName"
                + " FROM product p " + (checkedOnly ? "INNER" : "LEFT") + " JOIN product_check pc ON pc.uid=p.uid AND "
                + plan + " AND " + participant
                + " WHERE p.enable=1 AND " + categoryIn(categoryUids) + " ORDER BY p.name, p.id";
        return db.rawQuery(sql, args.toArray(new String[0]));
    }

    /** The pass products on sale, each as a Product of quantity one. */
    public List<Product> queryProductList() {
        List<Product> list = new ArrayList<>();
        for (SdkProduct p : listPassProducts()) {
            // shown in the product list, which reads each product's price range and barcode
            Product product = new Product(p, BigDecimal.ONE);
            product.setShowMinPrice(p.getSellPrice());
            product.setShowMaxPrice(p.getSellPrice());
            product.setShowBarcode(p.getFirstPartBarcode());
            list.add(product);
        }
        return list;
    }

    // ---- writes ----

    /** Writes the product row alone; with keepStock 1 the stored stock stays as it is. */
    public synchronized long saveProductOnly(SdkProduct product, int keepStock) {
        if (keepStock == 1) {
            BigDecimal stock = findStock(product.getUid());
            if (stock != null) {
                product.setStock(stock);
            }
        }
        return RowMapper.save(db, tableName, product);
    }

    /** Writes products fetched from the server (keepStock as in saveProductOnly), in one transaction when inTransaction is false. */
    public synchronized void insertProducts(SdkProduct[] products, int keepStock, boolean inTransaction) {
        if (products == null) {
            return;
        }
        if (!inTransaction) {
            db.beginTransaction();
        }
        try {
            for (SdkProduct p : products) {
                saveProductOnly(p, keepStock);
            }
            if (!inTransaction) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (!inTransaction) {
                db.endTransaction();
            }
        }
    }

    /** Stores the stock the server answered for a case product; the number of rows changed. */
    public synchronized int updateCaseStock(SdkCaseProductResponse response) {
        ContentValues values = new ContentValues();
        values.put("stock", response.getStock() == null ? null : response.getStock().toPlainString());
        return db.update(tableName, values, "uid=?", new String[]{String.valueOf(response.getProductUid())});
    }

    /** Keeps the trace code collected for the product (main menu 18). */
    public synchronized int updateTraceCode(long productUid, String traceCode) {
        ContentValues values = new ContentValues();
        values.put("traceCode", traceCode);
        return db.update(tableName, values, "uid=?", new String[]{String.valueOf(productUid)});
    }

    public synchronized int updateStockValue(long productUid, BigDecimal stock) {
        ContentValues values = new ContentValues();
        values.put("stock", stock == null ? null : stock.toPlainString());
        return db.update(tableName, values, "uid=?", new String[]{String.valueOf(productUid)});
    }

    // ---- lists for the selling, stock-taking and product screens ----

    /**
     * Products p matching where (args bound in order), in name order, as a cursor with _id; with the
     * base unit's name (withUnitName) and the batch switch (withBatchSwitch) when asked (see
     * buildSelectColumns); limit and offset page the rows when limit is above 0.
     */
    private Cursor productCursor(String where, List<String> args, boolean withUnitName, boolean withBatchSwitch,
                                 int limit, int offset) {
        StringBuilder sql = new StringBuilder("SELECT ").append(buildSelectColumns(withUnitName, withBatchSwitch, "p"))
                .append(" FROM product p");
        if (withUnitName) {
            sql.append(" LEFT JOIN productUnitExchange pue ON pue.productUid=p.uid AND pue.isBase=1 AND pue.enable=1")
                    .append(" LEFT JOIN productUnit pu ON pu.uid=pue.productUnitUid");
        }
        if (withBatchSwitch) {
            sql.append(" LEFT JOIN productcommonattribute pca ON pca.productUid=p.uid");
        }
        sql.append(" WHERE ").append(where).append(" GROUP BY p.id ORDER BY p.name, p.id");
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(Math.max(0, offset));
        }
        return db.rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    /** The uids of every category below categoryUid (children, their children, ...), nearest first. */
    public List<Long> listCategoryTree(long categoryUid) {
        List<Long> uids = new ArrayList<>();
        Cursor cursor = db.rawQuery("WITH RECURSIVE tree(uid, depth) AS (SELECT uid, 1 FROM category WHERE parentUid=?"
                + " UNION SELECT c.uid, tree.depth + 1 FROM category c JOIN tree ON c.parentUid=tree.uid)"
                + " SELECT uid FROM tree WHERE uid<>? ORDER BY depth, uid", new String[]{String.valueOf(categoryUid), String.valueOf(categoryUid)});
        try {
            while (cursor.moveToNext()) {
                uids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return uids;
    }

    /** Enabled products of the categories (all when none are given), with the columns asked for (see buildSelectColumns). */
    public Cursor queryCategoryEnabled(List<Long> categoryUids, boolean withUnitName) {
        return productCursor("p.enable=1 AND " + categoryIn(categoryUids), new ArrayList<String>(), withUnitName, false, 0, 0);
    }

    /** Enabled products of the categories, for the stock lists. */
    public Cursor queryCategories(List<Long> categoryUids) {
        return queryCategoryEnabled(categoryUids, false);
    }

    /** Enabled products of the categories that hold products for the e-shop (every enabled product), with the columns asked for. */
    public Cursor queryForEShop(boolean withUnitName, boolean withBatchSwitch) {
        return productCursor("p.enable=1", new ArrayList<String>(), withUnitName, withBatchSwitch, 0, 0);
    }

    /**
     * Enabled products found by keyword (barcode, name or pinyin containing it), limit rows from
     * offset. The store type does not change which products are found.
     */
    public Cursor queryCategoryPaged(String keyword, boolean withUnitName, int limit, int offset, long storeType) {
        List<String> args = new ArrayList<>();
        String where = "p.enable=1 AND " + keywordWhere(keyword == null ? "" : keyword, 0, args);
        return productCursor(where, args, withUnitName, false, limit, offset);
    }

    /**
     * Enabled products found by keyword with the search type (see keywordWhere), at most limit rows,
     * of the user userId (products of every user when it is not above 0).
     */
    public Cursor queryEnabled(String keyword, int searchType, int limit, long userId) {
        List<String> args = new ArrayList<>();
        String where = "p.enable=1 AND " + keywordWhere(keyword == null ? "" : keyword, searchType, args);
        if (userId > 0) {
            where += " AND (p.userId ISNULL OR p.userId=?)";
            args.add(String.valueOf(userId));
        }
        return productCursor(where, args, false, true, limit, 0);
    }

    /**
     * The products of a category (and the categories below it) to sell: enabled ones, and with
     * stockOnly (stock is checked on sale) only those in stock or not kept in stock (noStock).
     * The selling mode does not change which products are listed.
     */
    public List<SdkProduct> listForTables(int mode, boolean stockOnly, long categoryUid) {
        List<Long> categories = new ArrayList<>();
        categories.add(categoryUid);
        categories.addAll(listCategoryTree(categoryUid));
        String where = "p.enable=1 AND " + categoryIn(categories);
        if (stockOnly) {
            where += " AND (p.noStock=1 OR CAST(IFNULL(p.stock, 0) AS REAL) > 0)";
        }
        return cursorToList(productCursor(where, new ArrayList<String>(), false, false, 0, 0), false);
    }

    /**
     * The stock search: products whose barcode, name or pinyin hold the keyword, or with searchType
     * 13 whose stock position does, at most limit rows, each with its stock attributes (stock
     * position); only enabled ones when enabledOnly, with the base unit name when withUnitName.
     * The asking screen's kind (queryType) does not change which products are found.
     */
    public List<SdkProduct> listFiltered(String keyword, boolean enabledOnly, int searchType, int limit, int queryType,
                                         boolean withUnitName) {
        List<String> args = new ArrayList<>();
        String where;
        if (searchType == 13) {
            where = "p.uid IN (SELECT productUid FROM productcommonattribute WHERE LOWER(stockPosition) LIKE ?)";
            args.add("%" + (keyword == null ? "" : keyword.toLowerCase()) + "%");
        } else {
            where = keywordWhere(keyword == null ? "" : keyword, searchType, args);
        }
        if (enabledOnly) {
            where = "p.enable=1 AND " + where;
        }
        List<SdkProduct> products = cursorToList(productCursor(where, args, withUnitName, false, limit, 0), false);
        for (SdkProduct product : products) {
            List<SyncProductCommonAttribute> attributes = ProductStockManager.getInstance().query("productUid=?",
                    new String[]{String.valueOf(product.getUid())});
            if (!attributes.isEmpty()) {
                product.setProductCommonAttribute(attributes.get(0));
            }
        }
        return products;
    }

    /** Enabled products found by keyword with the search type (see keywordWhere), a page of 100 from page 0; the sale mode does not change them. */
    public List<SdkProduct> listByKeyword(String keyword, int type, int page, int saleMode) {
        List<String> args = new ArrayList<>();
        String where = "p.enable=1 AND " + keywordWhere(keyword == null ? "" : keyword, type, args);
        return cursorToList(productCursor(where, args, false, false, 100, page * 100), false);
    }

    /**
     * Products of the categories for a stock-taking: with enable 1 only enabled ones, otherwise all.
     * The stock-taking (stockTakingUid) does not narrow the list: its scope is applied by the caller.
     */
    public List<SdkProduct> listByCategoryIds(int enable, long stockTakingUid, List<Long> categoryUids) {
        String where = (enable == 1 ? "p.enable=1 AND " : "") + categoryIn(categoryUids);
        return cursorToList(productCursor(where, new ArrayList<String>(), false, false, 0, 0), false);
    }

    /** As listByCategoryIds for one category, only the products carrying one of the tags. */
    public List<SdkProduct> listByCategoriesAndTags(int enable, long stockTakingUid, List<Long> tagUids, long categoryUid) {
        if (tagUids == null || tagUids.isEmpty()) {
            return new ArrayList<>();
        }
        String where = (enable == 1 ? "p.enable=1 AND " : "") + "p.categoryUid=? AND p.uid IN (SELECT productUid FROM"
                + " producttagmapping WHERE productTagUid IN (" + DbHelper.joinIds(tagUids) + "))";
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(categoryUid));
        return cursorToList(productCursor(where, args, false, false, 0, 0), false);
    }

    /** As listByCategoryIds for one category, only the products of these uids. */
    public List<SdkProduct> listByCategoriesAndUids(int enable, long stockTakingUid, List<Long> productUids, long categoryUid) {
        if (productUids == null || productUids.isEmpty()) {
            return new ArrayList<>();
        }
        String where = (enable == 1 ? "p.enable=1 AND " : "") + "p.categoryUid=? AND p.uid IN (" + DbHelper.joinIds(productUids) + ")";
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(categoryUid));
        return cursorToList(productCursor(where, args, false, false, 0, 0), false);
    }
}
