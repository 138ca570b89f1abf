/*
 * Persists the payments of a ticket, keyed by the ticket's sn, with one row per payment holding
 * amounts, order numbers and JSON for consumed coupons and payment content. Inserts serialize an
 * SdkTicketPayment through Gson and MoneyUtil, and queryPayments reverses this by column position.
 * When no payment name is stored, queryPayments fills it in from RamStatic.customerPayMethods. The
 * delete and update methods target rows by sn plus the payment method. upgradeTable rebuilds the
 * table to the createTable schema in one transaction and keeps the existing rows.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.couponPaySwitch.ConsumeCouponResponseDTO;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketPaymentContent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import events.EventLogger;

import app.display.AppLogger;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;

public class PaymentTable extends BaseDao {

    private static PaymentTable instance;
    /**
     * The shared Gson from JsonUtil both writes and reads the two JSON columns, so the stored
     * format and the decoding match.
     */
    private Gson gson;

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each building one.
     */
    public static PaymentTable getInstance() {
        if (instance == null) {
            synchronized (PaymentTable.class) {
                if (instance == null) {
                    instance = new PaymentTable();
                }
            }
        }
        return instance;
    }

    private PaymentTable() {
        db = DbHelper.getDatabase();
        gson = JsonUtil.getGson();
        tableName = "payment";
    }

    /**
     * (sn, id) serves lookups by sn read in id order, as queryPayments requests; (sn,
     * payMethodCode) matches the filter in updatePaymentFees.
     */
    private void createIndexes() {
        String sql = "CREATE INDEX IF NOT EXISTS payment_sn_id_idx ON payment (sn, id);";
        db.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS payment_sn_payMethodCode_idx ON payment (sn, payMethodCode);";
        db.execSQL(sql);
    }

    @Override
    public boolean createTable()
    {
        db = DbHelper.getDatabase();

        // queryPayments reads columns by position, so this order is part of its contract and new
        // columns belong at the end. upgradeTable also takes this statement as the target schema.
        String sql = "CREATE TABLE IF NOT EXISTS "+tableName+" "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "payMethod TEXT,"
                + "amount DECIMAL,"
                + "sn TEXT,"
                + "payMethodCode INT,"
                + "payName TEXT,"
                + "couponFee DECIMAL,"
                + "localOrderNo VARCHAR(64),"
                + "externalOrderNo VARCHAR(64),"
                + "paySellingPrice DECIMAL,"
                + "paymentId INTEGER,"
                + "consumeCoupons TEXT DEFAULT NULL,"
                + "paymentContent TEXT DEFAULT NULL"
                + ");";

        db.execSQL(sql);
        createIndexes();
        return true;
    }

    /**
     * Matches on the payMethod text rather than payMethodCode, so every row of that sn with the
     * same method text is removed.
     */
    public synchronized void deleteByPaymentMethod(SdkTicketPayment payment, String sn) {
        String whereClause = "sn=? AND payMethod=?";
        String[] whereArgs = new String[] {
                sn,
                payment.getPayMethod()
        };

        db.delete(tableName, whereClause, whereArgs);
    }

    public synchronized void deleteBySn(String sn) {
        String whereClause = "sn=?";
        String[] whereArgs = new String[] {
                sn
        };

        db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * The row id that insertPayment returns is discarded here.
     */
    public synchronized void savePayment(SdkTicketPayment payment, String sn) {
        insertPayment(payment, sn);
    }

    /**
     * amount is stored with toPlainString, so no exponent form is written; for example, 1E+2
     * becomes 100. couponFee and paySellingPrice go through MoneyUtil.formatMoney. Returns the row
     * id from insert.
     */
    synchronized long insertPayment(SdkTicketPayment payment, String sn){
        ContentValues initialValues = new ContentValues();
        initialValues.put("payMethod", payment.getPayMethod());
        initialValues.put("amount", payment.getAmount().toPlainString());
        initialValues.put("sn", sn);
        initialValues.put("payMethodCode", payment.getPayMethodCode());
        initialValues.put("payName", payment.getName());
        initialValues.put("couponFee", MoneyUtil.formatMoney(payment.getCouponFee()));
        initialValues.put("localOrderNo", payment.getLocalOrderNo());
        initialValues.put("externalOrderNo", payment.getExternalOrderNo());
        initialValues.put("paySellingPrice", MoneyUtil.formatMoney(payment.getPaySellingPrice()));
        initialValues.put("paymentId", payment.getPaymentId());
        // The coupon list and the content object become JSON text, which queryPayments decodes
        // with the matching types.
        String couponsJson = gson.toJson(payment.getConsumeCoupons());
        initialValues.put("consumeCoupons", couponsJson);
        String paymentContentJson = gson.toJson(payment.getPaymentContent());
        initialValues.put("paymentContent", paymentContentJson);
        long result = db.insert("payment", null, initialValues);
        AppLogger.log("jcs---->TablePayment insert = " + result);
        return result;
    }

    /**
     * Rebuilds the table: rename the old table to a backup, create the current schema, copy the
     * shared columns and drop the backup, all in one transaction. Any exception leaves the
     * transaction unmarked, so endTransaction rolls back every step, including the rename. The
     * outcome and elapsed time go to EventLogger either way.
     */
    public synchronized void upgradeTable() {
        db = DbHelper.getDatabase();

        boolean success = true;
        long startTime = System.currentTimeMillis();
        String errMsg = null;
        try {
            String backupTable = tableName + "_removeUniqueIndexBackup";
            String[] tempColumns, newColumns;
            StringBuilder tempColumn = new StringBuilder(256);

            EventLogger.getInstance().log("payment表升级开始");
            db.beginTransaction();

            try {
                boolean backupTableExists = DbHelper.tableExists(backupTable);
                boolean tableExists = DbHelper.tableExists(tableName);

                // When both tables exist, the backup is taken as the data source, so the current
                // table is dropped and recreated from it.
                if (backupTableExists && tableExists) {
                    //删除表
                    String sql = "DROP TABLE IF EXISTS " + tableName;
                    db.execSQL(sql);
                } else if (tableExists) {
                    //将表名改为备份
                    String sql = "ALTER TABLE " + tableName + " RENAME TO " + backupTable;
                    db.execSQL(sql);
                }

                // With neither table present, this only creates an empty table, and the copy below
                // is skipped.
                createTable();

                if (DbHelper.tableExists(backupTable)) {
                    tempColumns = DbHelper.getColumns(backupTable);
                    newColumns = DbHelper.getColumns(tableName);

                    // Keeps only the backup columns that also exist in the new schema, in backup
                    // order. For example, a backup with id,payMethod,amount,sn and a new table
                    // with more columns gives "id,payMethod,amount,sn". Columns that exist only in
                    // the new table take their defaults.
                    for (String c : tempColumns) {
                        for (String nc : newColumns) {
                            if (c.equals(nc)) {
                                tempColumn.append(c);
                                tempColumn.append(',');
                                break;
                            }
                        }
                    }

                    if (tempColumn.length() > 0) {
                        //去除结尾的逗号
                        tempColumn.deleteCharAt(tempColumn.length() - 1);
                        String column = tempColumn.toString();
                        //导入数据到新表
                        String sql = "INSERT INTO " + tableName + "(" + column + ") SELECT " + column + " FROM " + backupTable;
                        db.execSQL(sql);
                    }
                }

                //删除备份表
                String sql = "DROP TABLE IF EXISTS " + backupTable;
                db.execSQL(sql);

                // Reached only when every step above succeeded; without it, endTransaction rolls
                // everything back.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                errMsg = e.getMessage();

            } finally {
                // endTransaction is wrapped on its own, so a failure while committing is still
                // recorded as a failed upgrade.
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    success = false;
                    e.printStackTrace();
                    errMsg = e.getMessage();

                    EventLogger.getInstance().log("payment表升级结束事务失败：", e.getMessage());
                }
            }

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            errMsg = e.getMessage();
        }

        if (success) {
            EventLogger.getInstance().log("payment表升级成功，耗时："+(System.currentTimeMillis() - startTime)+"ms");
        } else {
            EventLogger.getInstance().log("payment表升级失败：", errMsg);
        }
    }

    /**
     * Reads from the table named by the parameter, not the field; queryPaymentsWhere passes the
     * field. Rows come back in ascending id, which is insertion order, and an empty list means no
     * match.
     */
    public ArrayList<SdkTicketPayment> queryPayments(String tableName, String searchKeywords, String[] values) {
        ArrayList<SdkTicketPayment> payments = new ArrayList<SdkTicketPayment>();
        AppLogger.log("GGG database = " + db + ", tbname = payment, searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor cursor = db.query(tableName, null, searchKeywords, values, null, null, "id asc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Positions follow the createTable order: 0 id, 1 payMethod, 2 amount, 3 sn, 4
                    // payMethodCode, 5 payName, 6 couponFee, 7 and 8 order numbers, 9
                    // paySellingPrice, 10 paymentId, 11 consumeCoupons.
                    int id = cursor.getInt(0);
                    String payMethod = cursor.getString(1);
                    // Amounts are written as text but read back as double, then turned into
                    // BigDecimal by MoneyUtil.fromDouble.
                    BigDecimal amount = MoneyUtil.fromDouble(cursor.getDouble(2));
                    String sn = cursor.getString(3);
                    int payMethodCode = cursor.getInt(4);
                    String payName = cursor.getString(5);
                    BigDecimal couponFee = MoneyUtil.fromDouble(cursor.getDouble(6));
                    String localOrderNo = cursor.getString(7);
                    String externalOrderNo = cursor.getString(8);
                    long paymentId = cursor.getLong(10);

                    // When no name was stored, the first pay method in
                    // RamStatic.customerPayMethods with the same code supplies it. Methods for
                    // which RamStatic.isDouyinPos is true count only when payMethod is one of the
                    // two names listed. Otherwise they are passed over, and a later method with
                    // that code can supply the name.
                    if (payName == null) {
                        for (SdkCustomerPayMethod payMethodItem : RamStatic.customerPayMethods) {
                            if (RamStatic.isDouyinPos(payMethodItem)) {
                                if (!("抖音点单".equals(payMethod) || "抖音团购在线点单".equals(payMethod))) {
                                    continue;
                                }
                            }

                            if (payMethodItem.getCode().equals(payMethodCode)) {
                                payName = payMethodItem.getName();
                                break;
                            }
                        }
                    }

                    String couponsJson = cursor.getString(11);

                    // paymentContent is found by name and may be missing from the cursor, which
                    // leaves the content unset.
                    int paymentContentColumnIndex = cursor.getColumnIndex("paymentContent");
                    String paymentContentJson = null;
                    if (paymentContentColumnIndex > -1) {
                        paymentContentJson = cursor.getString(paymentContentColumnIndex);
                    }

                    SdkTicketPayment payment = new SdkTicketPayment();
                    payment.setId(id);
                    payment.setPayMethod(payMethod);
                    payment.setAmount(amount);
                    payment.setSn(sn);
                    payment.setPayMethodCode(payMethodCode);
                    payment.setName(payName);
                    payment.setCouponFee(couponFee);
                    payment.setLocalOrderNo(localOrderNo);
                    payment.setExternalOrderNo(externalOrderNo);
                    // A NULL paySellingPrice leaves the property at its default instead of turning
                    // into zero.
                    if (!cursor.isNull(9)) {
                        payment.setPaySellingPrice(MoneyUtil.fromDouble(cursor.getDouble(9)));
                    }

                    payment.setPaymentId(paymentId);

                    // Coupons are decoded whatever the column holds; the "null" text that Gson
                    // writes for a null list decodes back to null.
                    Type token = new TypeToken<List<ConsumeCouponResponseDTO>>(){}.getType();
                    payment.setConsumeCoupons(gson.fromJson(couponsJson, token));

                    if (StringUtil.hasContent(paymentContentJson)) {
                        payment.setPaymentContent(gson.fromJson(paymentContentJson, TicketPaymentContent.class));
                    }

                    payments.add(payment);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return payments;
    }

    /**
     * 更新支付方式的优惠相关信息
     */
    public synchronized void updatePaymentFees(SdkTicketPayment payment, String sn) {
        ContentValues values = new ContentValues();
        values.put("couponFee", MoneyUtil.formatMoney(payment.getCouponFee()));
        values.put("localOrderNo", payment.getLocalOrderNo());
        values.put("externalOrderNo", payment.getExternalOrderNo());

        String whereClause = "sn=? AND payMethodCode=?";
        String[] whereArgs = {sn, payment.getPayMethodCode()+""};
        db.update(tableName, values, whereClause, whereArgs);
    }

    public ArrayList<SdkTicketPayment> queryPaymentsWhere(String searchKeywords, String[] values) {
        return queryPayments(tableName, searchKeywords, values);
    }
}
