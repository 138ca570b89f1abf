/*
 * Stores the items of held orders in the hangOrderItem table, one row per Product, each keyed by a
 * unique item uid and linked to its order by hangReceiptUid. createTable has to run before the
 * other calls: it creates the table and adds any of the last four columns an existing table lacks.
 * The insert methods turn a Product into ContentValues, swap a taken item uid for a free one, and
 * write that uid back to the Product. The update methods rewrite a subset of columns on the row
 * matching the item uid. queryProducts rebuilds Products from rows, taking each SdkProduct from
 * ProductTable or making a placeholder. The delete, update and insert methods are synchronized on
 * the single instance from getInstance.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyCouponDiscountInfoV2;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.TicketItemPackage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.display.AppLogger;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * 实现挂单中商品相关数据库操作
 *
 */
public class HangOrderItemDao {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static HangOrderItemDao dao;

    /**
     * Set by the constructor and fetched again by createTable; every query and write in this class
     * goes through it.
     */
    private SQLiteDatabase database;
    /**
     * Shared Gson for the tags and coupon JSON; the package and reminder columns call
     * JsonUtil.getGson() directly instead.
     */
    private final Gson gson = JsonUtil.getGson();


    /**
     * Private, so instances come only from getInstance.
     */
    private HangOrderItemDao() {
        database = DbHelper.getDatabase();
    }

    /**
     * 单例获取方法
     *
     * @return HangOrderItemDao对象
     */
    public static synchronized HangOrderItemDao getInstance() {
        // The method is synchronized on the class, so two threads calling at the same time get the
        // same instance rather than two.
        if (dao == null) {
            dao = new HangOrderItemDao();
        }
        return dao;
    }

    /**
     * Replaces the uid with a generated one until no row anywhere in the table has it. The table's
     * UNIQUE(uid) would otherwise make insertOrThrow throw. The callers store the returned uid on
     * the Product as its hang item uid.
     */
    private synchronized long ensureUniqueUid(long preferredUid) {
        // Each check is a LIMIT 1 query through exists. For example, if 42 is already stored, a
        // uid from MoneyUtil.generateUid is tried next, and so on until one is free. Being
        // synchronized on this instance, it runs under the same lock as the insert methods that
        // call it.
        long uid = preferredUid;
        while (exists("uid=?", new String[]{uid + ""})) {
            uid = MoneyUtil.generateUid();
        }
        return uid;
    }

    /**
     * 获取挂单表列名称
     *
     * @return 挂单表列名称
     */
    private String[] getColumnNames() {
        // Builds the column list in table-definition order, which queryProducts relies on for its
        // positional reads 0 to 17. Columns added later by addColumn go at the end, so those first
        // positions stay the same on older tables.
        final List<String> names = new java.util.ArrayList<>();
        final Cursor cursor = database.rawQuery("PRAGMA table_info(hangOrderItem)", null);
        try {
            while (cursor.moveToNext()) {
                // PRAGMA table_info 返回的第 2 列为列名：name
                String colName = cursor.getString(1);
                // Each name is wrapped in double quotes, and any inner quote is doubled so the
                // name is a valid SQL identifier: a"b becomes "a""b".
                names.add("\"" + colName.replace("\"", "\"\"") + "\"");
            }
        } finally {
            cursor.close();
        }
        return names.toArray(new String[0]);
    }

    /**
     * toPlainString stores the price without an exponent, so 1E+2 is saved as "100". A null price
     * becomes SQL NULL, which queryProducts reads back as null.
     */
    private static void putManualInputSellPrice(ContentValues cv, Product hangProduct) {
        final BigDecimal inputSellPrice = hangProduct.getManualInputSellPrice();
        if (inputSellPrice == null) {
            cv.putNull("manualInputSellPrice");
        } else {
            cv.put("manualInputSellPrice", inputSellPrice.toPlainString());
        }
    }

    /**
     * A null buying price is stored as NULL, so queryProducts falls back to the catalogue buy
     * price, or to zero, when reading the row.
     */
    private void putProductBuyingPrice(ContentValues cv, BigDecimal buyingPrice) {
        if (buyingPrice == null) {
            cv.putNull("productBuyingPrice");
        } else {
            cv.put("productBuyingPrice", MoneyUtil.decimalToString(buyingPrice));
        }
    }

    /**
     * 判断商品是存在
     *
     * @param selection 查询条件
     * @param args      查询参数
     * @return 是否存在
     */
    public boolean exists(String selection, String[] args) {
        // The limit of "1" stops the query after the first match. A null cursor counts as not
        // found.
        boolean res = false;
        final Cursor cursor = database.query("hangOrderItem", null, selection, args, null, null, null, "1");
        if (cursor != null) {
            res = cursor.getCount() > 0;
            cursor.close();
        }
        return res;
    }

    /**
     * 挂单订单商品新增表明
     */
    public boolean createTable() {
        //挂单订单商品新增表
        database = DbHelper.getDatabase();
        // IF NOT EXISTS leaves an existing table untouched, so the addColumn calls below have to
        // add the last four columns when they are missing. Those calls come after CREATE so that
        // the table exists when they run.
        final String createHangOrderItemSql = "CREATE " +
                "TABLE IF NOT EXISTS hangOrderItem " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "hangReceiptUid INTEGER," +
                "productUid INTEGER," +
                "qty decimal(10,5)," +
                "manualDiscount decimal(10,5)," +
                "remarks TEXT," +
                "tags TEXT," +
                "flag TINYINT(2) default 0," +
                "servingTime CHAR(19)," +
                "uid INT(19)," +
                "amount DECIMAL(10,5)," +
                "specifiedPrice DECIMAL(10,5)," +
                "groupUid INTEGER," +
                "groupBatchUid INTEGER," +
                "package TEXT DEFAULT NULL," +
                "ticketItemNextConsumptionReminder TEXT," +
                "giftParentProductUid BIGINT(19) DEFAULT NULL," +
                "batchAddUid INTEGER," +
                "usePrepareCouponV2 TEXT DEFAULT NULL," +
                "promotionUid INTEGER DEFAULT 0," +
                "productBuyingPrice DECIMAL(10,5) DEFAULT NULL," +
                "manualInputSellPrice TEXT DEFAULT NULL," +
                "UNIQUE(uid));";
        // The method returns true whenever execSQL and the addColumn calls complete without
        // throwing.
        database.execSQL(createHangOrderItemSql);
        DbHelper.addColumn("hangOrderItem", "usePrepareCouponV2", "TEXT", "NULL");
        DbHelper.addColumn("hangOrderItem", "promotionUid", "INTEGER", "0");
        DbHelper.addColumn("hangOrderItem", "productBuyingPrice", "DECIMAL(10,5)", "NULL");
        DbHelper.addColumn("hangOrderItem", "manualInputSellPrice", "TEXT", "NULL");
        return true;
    }

    /**
     * 根据挂单删除商品
     *
     * @param hangReceipt 挂单信息
     */
    public synchronized void deleteByReceipt(HangReceipt hangReceipt) {
        // Removes every item row of the given held order in one statement.
        database.delete("hangOrderItem", "hangReceiptUid=?", new String[]{hangReceipt.getUid() + ""});
    }

    /**
     * 删除商品
     *
     * @param hangReceipt 挂单信息
     * @param hangProduct 要删除的商品
     */
    public synchronized void deleteProduct(HangReceipt hangReceipt, Product hangProduct) {
        // Matches on both the order uid and the item uid, so an item uid stored under a different
        // order is left alone.
        database.delete("hangOrderItem", "hangReceiptUid=? AND uid=?", new String[]{hangReceipt.getUid() + "", hangProduct.getHangItemUid() + ""});
    }

    /**
     * 更新商品
     *
     * @param uid         挂单UID
     * @param hangProduct 商品
     */
    public synchronized void updateProduct(long uid, Product hangProduct) {
        // ContentValues：保存一组键值对
        ContentValues cv = new ContentValues();
        // The uid argument goes into hangReceiptUid while the match is on the item uid alone, so
        // this can also move an item to another order. groupUid, groupBatchUid, package,
        // ticketItemNextConsumptionReminder and batchAddUid are not written and keep their stored
        // values.
        cv.put("hangReceiptUid", uid);
        cv.put("productUid", hangProduct.getSdkProduct().getUid());
        cv.put("manualDiscount", MoneyUtil.decimalToString(hangProduct.getManualDiscount()));
        putManualInputSellPrice(cv, hangProduct);
        cv.put("qty", MoneyUtil.decimalToString(hangProduct.getQty()));
        cv.put("remarks", hangProduct.getRemarks());
        cv.put("tags", gson.toJson(hangProduct.getTags()));
        cv.put("flag", hangProduct.getFlag() != null ? hangProduct.getFlag() : 0);
        // A missing serving time is replaced with the current date-time, so every updated row has
        // one.
        cv.put("servingTime", hangProduct.getServingTime() == null ? DateUtils2.getCurrentDateTime() : hangProduct.getServingTime());
        cv.put("uid", hangProduct.getHangItemUid());
        cv.put("amount", MoneyUtil.decimalToString(hangProduct.getAmount()));
        cv.put("specifiedPrice", MoneyUtil.decimalToString(hangProduct.getSdkProduct().getSellPrice()));
        cv.put("giftParentProductUid", hangProduct.getGiftParentProductUid());
        cv.put("usePrepareCouponV2", gson.toJson(hangProduct.getUsePrepareCouponV2()));
        cv.put("promotionUid", hangProduct.getPromotionUid());
        putProductBuyingPrice(cv, hangProduct.getSdkProduct().getBuyPrice());
        // If no row has this item uid, no row changes and nothing is thrown.
        database.update("hangOrderItem", cv, "uid=?", new String[]{hangProduct.getHangItemUid() + ""});
    }

    /**
     * 更新停单中商品
     *
     * @param hangReceipt 停单
     */
    public synchronized void updateReceiptProducts(HangReceipt hangReceipt) {
        // Every update runs in one transaction. If any update throws, setTransactionSuccessful is
        // skipped and endTransaction rolls all of them back. The exception is printed and not
        // rethrown, so the caller gets no sign that it failed.
        List<Product> hangProducts = hangReceipt.getProducts();

        try {
            database.beginTransaction();
            for (Product hangProduct : hangProducts) {
                // ContentValues：保存一组键值对
                ContentValues cv = new ContentValues();
                cv.put("hangReceiptUid", hangReceipt.getUid());
                cv.put("productUid", hangProduct.getSdkProduct().getUid());
                cv.put("manualDiscount", MoneyUtil.decimalToString(hangProduct.getManualDiscount()));
                putManualInputSellPrice(cv, hangProduct);
                cv.put("qty", MoneyUtil.decimalToString(hangProduct.getQty()));
                cv.put("remarks", hangProduct.getRemarks());
                cv.put("tags", gson.toJson(hangProduct.getTags()));
                cv.put("flag", hangProduct.getFlag() != null ? hangProduct.getFlag() : 0);
                cv.put("servingTime", hangProduct.getServingTime() == null ? DateUtils2.getCurrentDateTime() : hangProduct.getServingTime());
                cv.put("uid", hangProduct.getHangItemUid());
                cv.put("amount", MoneyUtil.decimalToString(hangProduct.getAmount()));
                cv.put("specifiedPrice", MoneyUtil.decimalToString(hangProduct.getSdkProduct().getSellPrice()));
                cv.put("giftParentProductUid", hangProduct.getGiftParentProductUid());
                cv.put("usePrepareCouponV2", gson.toJson(hangProduct.getUsePrepareCouponV2()));
                cv.put("promotionUid", hangProduct.getPromotionUid());
                putProductBuyingPrice(cv, hangProduct.getSdkProduct().getBuyPrice());
                // Like updateProduct, this leaves the group, package, reminder and batchAddUid
                // columns as they are.
                database.update("hangOrderItem", cv, "uid=?", new String[]{hangProduct.getHangItemUid() + ""});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 保存商品到数据库
     *
     * @param hangReceipt 要保存的订单
     */
    public synchronized void insertReceiptProducts(HangReceipt hangReceipt) {
        // There is no transaction here. Each insertOrThrow commits on its own, so an exception
        // partway through leaves the earlier rows inserted and passes up to the caller.
        List<Product> hangProducts = hangReceipt.getProducts();
        for (Product hangProduct : hangProducts) {
            // ContentValues：保存一组键值对
            ContentValues cv = new ContentValues();
            cv.put("hangReceiptUid", hangReceipt.getUid());
            cv.put("productUid", hangProduct.getSdkProduct().getUid());
            cv.put("manualDiscount", MoneyUtil.decimalToString(hangProduct.getManualDiscount()));
            putManualInputSellPrice(cv, hangProduct);
            cv.put("qty", MoneyUtil.decimalToString(hangProduct.getQty()));
            cv.put("remarks", hangProduct.getRemarks());
            cv.put("tags", gson.toJson(hangProduct.getTags()));
            cv.put("flag", hangProduct.getFlag() != null ? hangProduct.getFlag() : 0);
            cv.put("servingTime", hangProduct.getServingTime() == null ? DateUtils2.getCurrentDateTime() : hangProduct.getServingTime());
            // The uid must be unique before insertOrThrow, or the UNIQUE(uid) constraint would
            // throw. Writing it back to the Product lets a later updateProduct or deleteProduct
            // find this row.
            long hangItemUid = ensureUniqueUid(hangProduct.getHangItemUid());
            hangProduct.setHangItemUid(hangItemUid);
            cv.put("uid", hangItemUid);
            cv.put("amount", MoneyUtil.decimalToString(hangProduct.getAmount()));
            cv.put("specifiedPrice", MoneyUtil.decimalToString(hangProduct.getSdkProduct().getSellPrice()));
            cv.put("groupUid", hangProduct.getGroupUid());
            cv.put("groupBatchUid", hangProduct.getGroupBatchUId());
            // Gson serialises a null package or reminder as the text "null", which queryProducts
            // parses back to null.
            cv.put("package", JsonUtil.getGson().toJson(hangProduct.getTicketItemPackage()));
            cv.put("ticketItemNextConsumptionReminder", JsonUtil.getGson().toJson(hangProduct.getNextConsumptionReminder()));
            cv.put("giftParentProductUid", hangProduct.getGiftParentProductUid());
            cv.put("batchAddUid", hangProduct.getBatchAddUid());
            cv.put("usePrepareCouponV2", gson.toJson(hangProduct.getUsePrepareCouponV2()));
            cv.put("promotionUid", hangProduct.getPromotionUid());
            putProductBuyingPrice(cv, hangProduct.getSdkProduct().getBuyPrice());
            database.insertOrThrow("hangOrderItem", null, cv);
        }
    }

    /**
     * 保存商品到数据库
     *
     * @param hangProduct 要保存的商品
     */
    public synchronized void insertProduct(Product hangProduct) {
        // ContentValues：保存一组键值对
        ContentValues cv = new ContentValues();
        // Unlike insertReceiptProducts, the order uid comes from the Product itself, so it has to
        // be set before this call.
        cv.put("hangReceiptUid", hangProduct.getHangReceiptUid());
        cv.put("productUid", hangProduct.getSdkProduct().getUid());
        cv.put("manualDiscount", MoneyUtil.decimalToString(hangProduct.getManualDiscount()));
        putManualInputSellPrice(cv, hangProduct);
        cv.put("qty", MoneyUtil.decimalToString(hangProduct.getQty()));
        cv.put("remarks", hangProduct.getRemarks());
        cv.put("tags", gson.toJson(hangProduct.getTags()));
        cv.put("flag", hangProduct.getFlag() != null ? hangProduct.getFlag() : 0);
        cv.put("servingTime", hangProduct.getServingTime() == null ? DateUtils2.getCurrentDateTime() : hangProduct.getServingTime());
        long hangItemUid = ensureUniqueUid(hangProduct.getHangItemUid());
        hangProduct.setHangItemUid(hangItemUid);
        cv.put("uid", hangItemUid);
        cv.put("amount", MoneyUtil.decimalToString(hangProduct.getAmount()));
        cv.put("specifiedPrice", MoneyUtil.decimalToString(hangProduct.getSdkProduct().getSellPrice()));
        cv.put("groupUid", hangProduct.getGroupUid());
        cv.put("groupBatchUid", hangProduct.getGroupBatchUId());
        cv.put("package", JsonUtil.getGson().toJson(hangProduct.getTicketItemPackage()));
        cv.put("ticketItemNextConsumptionReminder", JsonUtil.getGson().toJson(hangProduct.getNextConsumptionReminder()));
        cv.put("giftParentProductUid", hangProduct.getGiftParentProductUid());
        cv.put("batchAddUid", hangProduct.getBatchAddUid());
        cv.put("usePrepareCouponV2", gson.toJson(hangProduct.getUsePrepareCouponV2()));
        cv.put("promotionUid", hangProduct.getPromotionUid());
        putProductBuyingPrice(cv, hangProduct.getSdkProduct().getBuyPrice());
        database.insertOrThrow("hangOrderItem", null, cv);
    }

    /**
     * 根据selection查询商品
     *
     * @param selection 查询条件
     * @param selArgs   查询参数
     * @return 商品列表
     */
    public List<Product> queryProducts(String selection, String[] selArgs) {
        final List<Product> list = new LinkedList<>();

        String[] columns = getColumnNames();
        final Cursor cursor = database.query("hangOrderItem", columns, selection, selArgs, null, null, null);
        ProductTable productProvider = ProductTable.getInstance();

        if (cursor != null) try {
            Product hangProduct;
            SdkProduct sdkProduct;
            String specifiedPriceStr;

            // Found by name, so the code still reads a table that lacks the column: the index is
            // then -1 and the price stays null.
            int inputSellIdx = cursor.getColumnIndex("manualInputSellPrice");

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(0);
                    long hangReceiptUid = cursor.getLong(1);
                    long productUid = cursor.getLong(2);
                    // Positions 3 and 4 are qty and manualDiscount, stored as decimal strings by
                    // the insert and update methods.
                    BigDecimal qty = new BigDecimal(cursor.getString(3));
                    BigDecimal manualDiscount = new BigDecimal(cursor.getString(4));
                    String remarks = cursor.getString(5);
                    String tagsStr = cursor.getString(6);
                    int flag = cursor.getInt(7);
                    String servingTime = cursor.getString(8);
                    long itemUid = cursor.getLong(9);
                    BigDecimal amount = MoneyUtil.stringToDecimal(cursor.getString(10));
                    specifiedPriceStr = cursor.getString(11);
                    AppLogger.log("specifiedPriceStr = " + specifiedPriceStr);

                    // Looked up by name for each row. A NULL value gives a null buyPrice, and the
                    // fallback below then applies.
                    int buyPriceIdx = cursor.getColumnIndex("productBuyingPrice");
                    BigDecimal buyPrice = (buyPriceIdx > -1 && !cursor.isNull(buyPriceIdx)) ? MoneyUtil.stringToDecimal(cursor.getString(buyPriceIdx)) : null;

                    long groupUid = cursor.getLong(12);
                    long groupBatchUid = cursor.getLong(13);
                    String packageStr = cursor.getString(14);

                    String nextConsumptionReminder = cursor.getString(15);
                    SdkNextConsumptionReminder sdkNextConsumptionReminder = null;
                    // An empty or NULL reminder column leaves the reminder null.
                    if (!TextUtils.isEmpty(nextConsumptionReminder)) {
                        Type type = new TypeToken<SdkNextConsumptionReminder>() {
                        }.getType();
                        sdkNextConsumptionReminder = JsonUtil.getGson().fromJson(nextConsumptionReminder, type);
                    }

                    // The text "null" written for a missing package also parses to null here.
                    TicketItemPackage ticketItemPackage =
                            packageStr != null ? JsonUtil.getGson().fromJson(packageStr, TicketItemPackage.class) : null;

                    // When the catalogue has the product, the stored specifiedPrice replaces its
                    // sell price, so the held item keeps the price it was saved with.
                    sdkProduct = productProvider.searchOneRow("uid=?",
                            new String[]{productUid + ""});
                    if (sdkProduct != null) {
                        if (specifiedPriceStr != null && !specifiedPriceStr.equals("")) {
                            sdkProduct.setSellPrice(new BigDecimal(specifiedPriceStr));
                        }
                    } else {
                        // Placeholder for a product missing from the catalogue: its price comes
                        // from the stored specifiedPrice, its stock is 1 and its barcode is empty.
                        // The fixed uid below gets the seat-fee name; any other uid gets the
                        // no-code-product name.
                        sdkProduct = new SdkProduct(productUid);
                        // 座位费商品使用固定UID
                        if (!(productUid == 999912388869479999L)) {
                            sdkProduct.setName(ManagerApp.getInstance().getString(R.string.no_code_product));
                        } else {
                            sdkProduct.setName(ManagerApp.getInstance().getString(R.string.seat_fee_str));
                        }
                        sdkProduct.setSellPrice(new BigDecimal(specifiedPriceStr));
                        sdkProduct.setBarcode("");
                        sdkProduct.setIsPoint(0);
                        sdkProduct.setStock(BigDecimal.ONE);
                    }
                    // Buy price order: the stored column first, then the catalogue value, then
                    // zero. For example, a NULL column with a catalogue price of 3.50 gives 3.50,
                    // and NULL in both gives 0.
                    if (buyPrice != null) {
                        sdkProduct.setBuyPrice(buyPrice);
                    } else if (sdkProduct.getBuyPrice() == null) {
                        sdkProduct.setBuyPrice(BigDecimal.ZERO);
                    }
                    hangProduct = new Product(sdkProduct, qty);
                    // Stays null unless the column exists and holds a value for this row.
                    hangProduct.setManualInputSellPrice(
                            inputSellIdx >= 0 && !cursor.isNull(inputSellIdx)
                                    ? new BigDecimal(cursor.getString(inputSellIdx))
                                    : null);
                    // The item uid is set both as the Product's uid and as its hang item uid.
                    hangProduct.setUid(itemUid);
                    // Discounts are kept positive: a stored -10 becomes 10.
                    if (manualDiscount.signum() < 0) {
                        manualDiscount = manualDiscount.negate();
                    }
                    hangProduct.setManualDiscount(manualDiscount);
                    hangProduct.setRemarks(remarks);
                    // Tags are stored as JSON and read back as a list of SdkProductAttribute.
                    Type type = new TypeToken<ArrayList<SdkProductAttribute>>() {
                    }.getType();
                    hangProduct.setTags(gson.fromJson(tagsStr, type));
                    hangProduct.setFlag(flag);
                    hangProduct.setServingTime(servingTime);
                    hangProduct.setHangItemUid(itemUid);
                    hangProduct.setHangReceiptUid(hangReceiptUid);
                    hangProduct.setAmount(amount);
                    hangProduct.setGroupUid(groupUid);
                    hangProduct.setGroupBatchUId(groupBatchUid);
                    hangProduct.setTicketItemPackage(ticketItemPackage);
                    hangProduct.setNextConsumptionReminder(sdkNextConsumptionReminder);
                    // getLong returns 0 for a NULL column, so 0 means no gift parent. Any other
                    // value marks the item as a manual gift.
                    long giftParentUid = cursor.getLong(16);
                    hangProduct.setGiftParentProductUid(giftParentUid);
                    if (giftParentUid != 0) {
                        hangProduct.setManualGift(true);
                    }
                    // Read only when not NULL, so a row with no batch id leaves the Product's own
                    // default in place.
                    if (!cursor.isNull(17)) {
                        long batchAddUid = cursor.getLong(17);
                        hangProduct.setBatchAddUid(batchAddUid);
                    }
                    // For a stored coupon, the Product gets the coupon's prepare response as its
                    // third-party coupon. It also gets the business uid from the first discount
                    // entry whose productUid equals this product's uid.
                    int idx = cursor.getColumnIndex("usePrepareCouponV2");
                    if (idx > -1) {
                        String usePrepareCouponStr = cursor.getString(idx);
                        if (!TextUtils.isEmpty(usePrepareCouponStr)) {
                            UsePrepareCouponV2 usePrepareCoupon = gson.fromJson(usePrepareCouponStr, UsePrepareCouponV2.class);
                            hangProduct.setUsePrepareCouponV2(usePrepareCoupon);
                            if (usePrepareCoupon != null) {
                                PrepareCouponResponse prepareCoupon = usePrepareCoupon.getPrepareCoupon();
                                hangProduct.setThirdPartyCoupon(prepareCoupon);
                                for (ThirdPartyCouponDiscountInfoV2 thirdPartyCouponDiscountInfo : prepareCoupon.getDiscountInfo()) {
                                    if (thirdPartyCouponDiscountInfo.getProductUid() == sdkProduct.getUid()) {
                                        hangProduct.setBusinessUid(thirdPartyCouponDiscountInfo.getBusinessUid());
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Read only when the column exists. Otherwise promotionUid keeps the value
                    // Product starts with.
                    int promotionUidIndex = cursor.getColumnIndex("promotionUid");
                    if (promotionUidIndex > -1) {
                        hangProduct.setPromotionUid(cursor.getLong(promotionUidIndex));
                    }
                    list.add(hangProduct);
                    // Moves to the next row. The loop ends once the cursor is past the last row.
                    cursor.moveToNext();
                }
            }
        } finally {
            // Runs even if parsing a row throws, so the cursor is always closed once it has been
            // opened.
            cursor.close();
        }

        return list;
    }
}
