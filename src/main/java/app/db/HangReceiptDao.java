package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.common.RamStatic;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;

/**
 * Held (hung) receipts: one row per receipt in table hangReceipt (the receipt as JSON, with the
 * fields the code filters on as columns); its products are rows of hangOrderItem (HangOrderItemDao).
 */
public class HangReceiptDao extends BaseDao {
    private static HangReceiptDao instance;

    public static synchronized HangReceiptDao getInstance() {
        if (instance == null) {
            instance = new HangReceiptDao();
        }
        return instance;
    }

    private HangReceiptDao() {
        super();
        tableName = "hangReceipt";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS hangReceipt (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER,"
                + " sameId INTEGER, datetime TEXT, amount DECIMAL, payFlag INTEGER DEFAULT 0, paymentInfo TEXT,"
                + " data TEXT, UNIQUE(uid))");
        return true;
    }

    /** The receipt as JSON without its products (those are hangOrderItem rows). */
    private String toJson(HangReceipt receipt) {
        List<Product> products = receipt.getProducts();
        receipt.setProducts(null);
        try {
            return RowMapper.GSON.toJson(receipt);
        } finally {
            receipt.setProducts(products);
        }
    }

    private ContentValues toValues(HangReceipt receipt) {
        ContentValues cv = new ContentValues();
        cv.put("uid", receipt.getUid());
        cv.put("sameId", receipt.getSameId());
        cv.put("datetime", receipt.getDatetime());
        cv.put("amount", receipt.getAmount() == null ? null : receipt.getAmount().toPlainString());
        cv.put("payFlag", receipt.getPayFlag());
        cv.put("paymentInfo", receipt.getPaymentInfo());
        cv.put("data", toJson(receipt));
        return cv;
    }

    /** Stores the receipt and its products, replacing what was stored for its uid. */
    public synchronized void save(HangReceipt receipt) {
        db.beginTransaction();
        try {
            db.delete(tableName, "uid=?", new String[]{String.valueOf(receipt.getUid())});
            db.insert(tableName, null, toValues(receipt));
            HangOrderItemDao.getInstance().deleteByReceipt(receipt);
            if (receipt.getProducts() != null) {
                HangOrderItemDao.getInstance().insertReceiptProducts(receipt);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void delete(HangReceipt receipt) {
        db.beginTransaction();
        try {
            db.delete(tableName, "uid=?", new String[]{String.valueOf(receipt.getUid())});
            HangOrderItemDao.getInstance().deleteByReceipt(receipt);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores a new amount for the receipt. */
    public synchronized void updateAmount(HangReceipt receipt, BigDecimal amount) {
        receipt.setAmount(amount);
        ContentValues cv = new ContentValues();
        cv.put("amount", amount == null ? null : amount.toPlainString());
        cv.put("data", toJson(receipt));
        db.update(tableName, cv, "uid=?", new String[]{String.valueOf(receipt.getUid())});
    }

    /** Stores payment info and pay flag on every receipt of the group sameId; the rows changed. */
    public synchronized int updatePayment(long sameId, String paymentInfo, int payFlag) {
        int changed = 0;
        for (HangReceipt receipt : readReceipts("sameId=?", new String[]{String.valueOf(sameId)})) {
            receipt.setPaymentInfo(paymentInfo);
            receipt.setPayFlag(payFlag);
            ContentValues cv = new ContentValues();
            cv.put("paymentInfo", paymentInfo);
            cv.put("payFlag", payFlag);
            cv.put("data", toJson(receipt));
            changed += db.update(tableName, cv, "uid=?", new String[]{String.valueOf(receipt.getUid())});
        }
        return changed;
    }

    /** Stored receipts matching where, oldest first, each with its products. */
    private List<HangReceipt> readReceipts(String where, String[] args) {
        List<HangReceipt> list = new ArrayList<>();
        Cursor cursor = db.query(tableName, new String[]{"data"}, where, args, null, null, "datetime, id");
        try {
            while (cursor.moveToNext()) {
                HangReceipt receipt = RowMapper.GSON.fromJson(cursor.getString(0), HangReceipt.class);
                if (receipt == null) {
                    continue;
                }
                receipt.setProducts(HangOrderItemDao.getInstance().queryProducts("hangReceiptUid=?",
                        new String[]{String.valueOf(receipt.getUid())}));
                list.add(receipt);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Writes the held receipts of the sale in progress (RamStatic.sdkUserState.hangReceipts) back
     * to the table, each with its products; tag names the caller in the log.
     */
    public synchronized void syncCart(String tag) {
        List<HangReceipt> receipts = RamStatic.sdkUserState.hangReceipts;
        if (receipts == null) {
            return;
        }
        for (HangReceipt receipt : new ArrayList<>(receipts)) {
            save(receipt);
        }
        app.display.AppLogger.info("syncCart " + tag + ": " + receipts.size());
    }

    /** Loads the stored receipts into RamStatic.hangReceipts. */
    public synchronized void loadReceipts() {
        RamStatic.hangReceipts = new LinkedList<>(readReceipts(null, null));
        RamStatic.hangReceiptMap = new LinkedHashMap<>();
        RamStatic.customerCouponIds = new LinkedHashMap<>();
    }

    /**
     * Loads the stored receipts of the dining tables: RamStatic.hangReceiptMap by group (sameId),
     * RamStatic.customerCouponIds (each table's groups, as the hang engine reads them), and the list.
     */
    public synchronized void loadTableReceipts() {
        List<HangReceipt> receipts = readReceipts(null, null);
        Map<Long, List<HangReceipt>> map = new LinkedHashMap<>();
        Map<Long, List<Long>> tableGroups = new LinkedHashMap<>();
        for (HangReceipt receipt : receipts) {
            if (receipt.getSdkRestaurantTables() != null) {
                for (cn.valririo.www.vo.SdkRestaurantTable table : receipt.getSdkRestaurantTables()) {
                    List<Long> sameIds = tableGroups.computeIfAbsent(table.getUid(), uid -> new ArrayList<>());
                    if (!sameIds.contains(receipt.getSameId())) {
                        sameIds.add(receipt.getSameId());
                    }
                }
            }
            List<HangReceipt> group = map.get(receipt.getSameId());
            if (group == null) {
                group = new ArrayList<>();
                map.put(receipt.getSameId(), group);
            }
            group.add(receipt);
        }
        RamStatic.hangReceiptMap = map;
        RamStatic.customerCouponIds = tableGroups;
        RamStatic.hangReceipts = new LinkedList<>(receipts);
    }
}
