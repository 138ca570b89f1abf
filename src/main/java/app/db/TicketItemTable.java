/*
 * Maps sale ticket line items to and from one SQLite table, "ticketitem", through a single shared
 * instance. Writing flattens an SdkTicketItem (toBaseValues, used by insertItems) or an
 * SdkTicketAddItem (toAddItemValues, used by insertAddItems) into ContentValues, storing amounts
 * as text and nested objects as Gson JSON. Reading reverses this: readTicketItem turns a cursor
 * row into an SdkTicketItem and fetches the ticket, product, promotion rule and attributes from
 * other DAOs, while searchAddItems builds SdkTicketAddItem objects from the stored columns alone.
 * queryLastTicketItems nets refund rows against the sale in SQL, then trims batch costs through
 * getRefundBatchCosts. createTable must run before any other method, because it is where the
 * database field is set.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.common.AppSettings;
import app.display.AppLogger;
import app.guider.SaleGuiderHelper;
import app.promotion.ListUtil;
import app.record.ErrorRecorder;

import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.ProductExtPrice;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.AuxiliaryUnitQuantity;
import cn.valririo.www.vo.ProductBatchCost;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductPackageOption;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketAddItemAttribute;
import cn.valririo.www.vo.SdkTicketCycleProduct;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketRelateDiscountCode;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketItemRelateRealProduct;
import cn.valririo.www.vo.TicketItemRemark;
import cn.valririo.www.vo.TicketItemStandardPackage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.SQLException;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 销售单商品表。
 */
public class TicketItemTable extends BaseDao {

    /**
     * Written once by getInstance. It is volatile so that a thread which sees it non-null also
     * sees the fully built object under the double-checked lock.
     */
    private static volatile TicketItemTable instance = null;

    /**
     * Assigned only in createTable. Every insert, query, update and delete in this class
     * dereferences it, so any of them called before createTable fails with a NullPointerException.
     */
    private SQLiteDatabase database;

    /**
     * One Gson serves most JSON columns, both for writing and for parsing. The field names it
     * produces are the stored JSON format, so renaming a serialized field changes what rows
     * already written parse into.
     */
    private Gson gson = JsonUtil.getGson();

    /**
     * tableName is inherited from BaseDao. Several raw SQL strings below (the index,
     * queryLastTicketItems, getUnitPrice and deductDeposit) spell out "ticketitem" directly, so
     * this value and those strings have to agree.
     */
    private TicketItemTable() {
        tableName = "ticketitem";
    }

    /**
     * Builds the singleton lazily. The outer null check skips the lock once the instance exists.
     * The inner check stops two threads that both passed the outer one from building two objects.
     */
    public static TicketItemTable getInstance() {
        if (instance == null) {
            synchronized (TicketItemTable.class) {
                if (instance == null) {
                    instance = new TicketItemTable();
                }
            }
        }

        return instance;
    }

    /**
     * Fetches the database from DbHelper, then creates the table and its ticketUid index if they
     * do not exist yet. The first 34 columns (id through saleGuiderList) are read by position in
     * readTicketItem and searchAddItems, so their order in this statement must stay as it is;
     * later columns are found by name. CREATE TABLE IF NOT EXISTS leaves an existing table
     * unchanged, so a new column also needs a DbHelper.addColumn call to reach an existing table,
     * as done for relateDiscountCodes.
     */
    @Override
    public boolean createTable() {
        database = DbHelper.getDatabase();
        // Positions the readers rely on: 0 id, 1 userId, 2 name, 3 buyPrice, 4 sellPrice, 5
        // customerPrice, 6 quantity, 7 discount, 8 customerDiscount, 9 isCustomerDiscount, 10
        // datetime, 11 totalAmount, 12 totalProfit, 13 ticketUid, 14 productUid, 15 guiderUid, 16
        // promotionRuleUid, 17 uid, 18 and 19 the two attributes, 20 remarks, 21 tags, 22
        // discountTypes, 23 passProductCost, 24 hasRefund, 25 kitchenOrderItemUid, 26 guiders, 27
        // taxFee, 28 disableMergeAndSplit, 29 discountDetails, 30 promotionPassProductUid, 31
        // serviceFee, 32 packageUid, 33 saleGuiderList. UNIQUE(uid) makes a second row with an
        // existing uid fail to insert.
        String sql = "" +
                "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "name TEXT," +
                "buyPrice TEXT," +
                "sellPrice TEXT," +
                "customerPrice TEXT," +
                "quantity TEXT," +
                "discount TEXT," +
                "customerDiscount TEXT," +
                "isCustomerDiscount INTEGER," +
                "datetime TEXT," +
                "totalAmount TEXT," +
                "totalProfit TEXT," +
                "ticketUid INTEGER," +
                "productUid INTEGER," +
                "guiderUid INTEGER," +
                "promotionRuleUid INTEGER," +
                "uid INTEGER," +
                "productAttribute1 TEXT," +
                "productAttribute2 TEXT," +
                "remarks TEXT," +
                "tags TEXT," +
                "discountTypes TEXT," +
                "passProductCost TEXT," +
                "hasRefund INTEGER DEFAULT '0'," +
                "kitchenOrderItemUid INTEGER," +
                "guiders TEXT," +
                "taxFee DECIMAL(10,5) DEFAULT '0'," +
                "disableMergeAndSplit INT(2) DEFAULT '0'," +
                "discountDetails TEXT," +
                "promotionPassProductUid INT(19) DEFAULT 0," +
                "serviceFee DECIMAL(10,5) DEFAULT '0'," +
                "packageUid CHAR(256) DEFAULT NULL," +
                "saleGuiderList TEXT DEFAULT NULL," +
                "productionDate TEXT," +
                "shelfLife INTEGER," +
                "matchSceneMarketingRuleList TEXT DEFAULT NULL," +
                "ticketItemNextConsumptionReminder TEXT," +
                "productOrderItemId BIGINT(19) DEFAULT NULL," +
                "realProduct TEXT DEFAULT NULL," +
                "cycleProduct TEXT DEFAULT NULL," +
                "productSns TEXT DEFAULT NULL," +
                "productExtPrice TEXT DEFAULT NULL," +
                "originalTicketItemUid INT(19) DEFAULT 0," +
                "depositQuantity DECIMAL(10,5) DEFAULT '0'," +
                "batchCosts TEXT DEFAULT NULL," +
                "ticketItemNextConsumptionReminders TEXT DEFAULT NULL," +
                "productPackageOption VARCHAR DEFAULT NULL," +
                "isNewly SMALLINT(4) DEFAULT '0'," +
                "discountedSellPrice DECIMAL(10,5) DEFAULT NULL," +
                "sellAmount DECIMAL(10,5) DEFAULT NULL," +
                "cartId VARCHAR(127) DEFAULT 0," +
                "diningMode SMALLINT(4) DEFAULT 0," +
                "productTraceAbilityCodes TEXT DEFAULT NULL," +
                "groupUid BIGINT(19) DEFAULT NULL," +
                "groupBatchUid BIGINT(19) DEFAULT NULL," +
                "package TEXT DEFAULT NULL," +
                "isNoCode INT(2) DEFAULT 0," +
                "takeAwayNum DECIMAL(10,5) DEFAULT '0'," +
                "tagWeighLogSns TEXT DEFAULT NULL," +
                "rfidCardEpcs TEXT DEFAULT NULL," +
                "giveReason TEXT," +
                "cashierUid BIGINT(19) DEFAULT NULL," +
                "operateDiscountDatetime TEXT DEFAULT NULL," +
                "selfServiceOrderExtData TEXT," +
                "standardPackage VARCHAR(512)," +
                "auxiliaryUnitQuantity TEXT DEFAULT NULL," +
                "relateDiscountCodes TEXT DEFAULT NULL," +
                "UNIQUE(uid));";

        database.execSQL(sql);
        // The index serves the ticketUid lookups in deleteByTicketUid, queryLastTicketItems and
        // queryBatchCostsByTicketUid, all of which filter by ticketUid.
        String indexSql = "CREATE INDEX IF NOT EXISTS `ticketitemTicketUidIdx` ON `ticketitem` (`ticketUid`);";
        database.execSQL(indexSql);

        // 旧表补充字段
        DbHelper.addColumn(tableName, "relateDiscountCodes", "TEXT", "NULL");
        return false;
    }

    /**
     * 生成销售单商品的写入数据
     *
     * @param sdkTicketItem 待插入的商品
     * @param discount      折扣
     * @return 写入用的ContentValues
     */
    @NonNull
    public ContentValues toBaseValues(SdkTicketItem sdkTicketItem, BigDecimal discount) {
        // Builds the full row for a sale item. getSdkTicket() and getSdkProduct() are dereferenced
        // without checks, so both must be set. Keys left out of the ContentValues take their
        // column default on insert, which is NULL for most optional JSON columns, and the readers
        // treat NULL as "not set".
        ContentValues values = new ContentValues();

        // userId is 0 for every row written by either builder in this class.
        values.put("userId", 0);
        values.put("name", sdkTicketItem.getName());
        values.put("buyPrice", MoneyUtil.bigDecimalToString(sdkTicketItem.getBuyPrice()));
        values.put("sellPrice", MoneyUtil.bigDecimalToString(sdkTicketItem.getSellPrice()));
        // Left unset when null, so the column stays NULL. readTicketItem and searchAddItems check
        // isNull(5) and turn that back into a null price.
        if (sdkTicketItem.getCustomerPrice() != null) {
            values.put("customerPrice", MoneyUtil.bigDecimalToString(sdkTicketItem.getCustomerPrice()));
        }
        values.put("quantity", MoneyUtil.bigDecimalToString(sdkTicketItem.getQuantity()));

        // The discount comes from the caller rather than from the item. insertItems passes
        // MoneyUtil.DEFAULT_DISCOUNT when the item has none.
        values.put("discount", MoneyUtil.bigDecimalToString(discount));

        // no customer discount is saved as "", as readTicketItem and searchAddItems read it
        values.put("customerDiscount", sdkTicketItem.getCustomerDiscount() == null ? "" : MoneyUtil.bigDecimalToString(sdkTicketItem.getCustomerDiscount()));
        values.put("isCustomerDiscount", sdkTicketItem.getIsCustomerDiscount());
        // Both the row date here and the ticketUid below come from the parent ticket, not from the
        // item itself.
        values.put("datetime", sdkTicketItem.getSdkTicket().getDatetime());

        values.put("totalAmount", MoneyUtil.bigDecimalToString(sdkTicketItem.getTotalAmount()));
        // Totals are stored as text. queryLastTicketItems casts them back to numbers before
        // summing refunds against sales.
        values.put("totalProfit", MoneyUtil.bigDecimalToString(sdkTicketItem.getTotalProfit()));

        values.put("ticketUid", sdkTicketItem.getSdkTicket().getUid());
        values.put("productUid", sdkTicketItem.getSdkProduct().getUid());

        // 0 stands for no promotion rule. readTicketItem skips the rule lookup for 0 and leaves
        // the item's rule null.
        if (sdkTicketItem.getSdkPromotionRule() != null) {
            values.put("promotionRuleUid", sdkTicketItem.getSdkPromotionRule().getUid());
        } else {
            values.put("promotionRuleUid", 0);
        }

        // The item's own uid is stored. Because of UNIQUE(uid), inserting the same item twice
        // fails, and insertItems reports that as a failed row.
        values.put("uid", sdkTicketItem.getUid());
        values.put("productAttribute1", sdkTicketItem.getProductAttribute1());
        values.put("productAttribute2", sdkTicketItem.getProductAttribute2());
        values.put("remarks", sdkTicketItem.getRemarks());

        List<SdkProductAttribute> sdkProductAttributes = sdkTicketItem.getSdkProductAttributes();
        // A null list is stored as "[]" because readTicketItem loops over the parsed tags without
        // a null check, and "[]" parses to an empty list. The tags text is also a GROUP BY key in
        // queryLastTicketItems, so a sale row and its refund row net out only if their tags
        // serialize to identical JSON.
        values.put("tags", sdkProductAttributes == null ? "[]" : gson.toJson(sdkProductAttributes));
        // Gson writes a null list as the text "null", which both readers parse back to null.
        values.put("discountTypes", gson.toJson(sdkTicketItem.getDiscountTypes()));

        SdkCustomerPassProductCost sdkCustomerPassProductCost = sdkTicketItem.getSdkCustomerPassProductCost();
        // Written only when present; otherwise the column stays NULL, and readTicketItem's Gson
        // parse of a null string yields null.
        if (sdkCustomerPassProductCost != null) {
            values.put("passProductCost", gson.toJson(sdkCustomerPassProductCost));
        }

        // Stored as "1" or "0". readTicketItem reads it with getInt and treats only 1 as refunded.
        values.put("hasRefund", sdkTicketItem.isHasRefund() ? "1" : "0");
        // kitchenOrderItemUid is one of the GROUP BY keys in queryLastTicketItems, so a refund row
        // offsets only sale rows that carry the same value.
        values.put("kitchenOrderItemUid", sdkTicketItem.getKitchenOrderItemUid());
        values.put("guiders", JsonUtil.getGson().toJson(sdkTicketItem.getSdkGuiders()));
        // Fees go through MoneyUtil.feeToString rather than bigDecimalToString, into DECIMAL(10,5)
        // columns. queryLastTicketItems casts and sums them per group.
        values.put("taxFee", MoneyUtil.feeToString(sdkTicketItem.getTaxFee()));
        values.put("serviceFee", MoneyUtil.feeToString(sdkTicketItem.getServiceFee()));
        values.put("disableMergeAndSplit", sdkTicketItem.getDisableMergeAndSplit());
        values.put("discountDetails", gson.toJson(sdkTicketItem.getDiscountDetails()));
        values.put("promotionPassProductUid", sdkTicketItem.getPromotionPassProductUid());
        values.put("packageUid", sdkTicketItem.getPackageUid());

        // The sale guider JSON is logged with the item uid before it is stored, which leaves a
        // per-row trace of the commission data written.
        String saleGuiderJson = gson.toJson(sdkTicketItem.getSdkSaleGuiders());
        AppLogger.log("manual commission trace [TableTicketItem#getBaseValues] ticketItemUid=" + sdkTicketItem.getUid() + ", saleGuiderList=" + saleGuiderJson);
        values.put("saleGuiderList", saleGuiderJson);
        values.put("productionDate", sdkTicketItem.getProductionDate());
        values.put("shelfLife", sdkTicketItem.getShelfLife());

        ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = sdkTicketItem.getMatchSceneMarketingRuleList();
        // Empty or null lists are not written, so the column keeps NULL. readTicketItem and
        // searchAddItems parse it only when the text is non-empty.
        if (ListUtils.isNotEmpty(matchSceneMarketingRuleList)) {
            values.put("matchSceneMarketingRuleList", gson.toJson(matchSceneMarketingRuleList));
        }

        SdkNextConsumptionReminder sdkNextConsumptionReminder = sdkTicketItem.getTicketItemNextConsumptionReminder();
        // This single-reminder column is read back only by searchAddItems. readTicketItem reads
        // the plural ticketItemNextConsumptionReminders column instead.
        if (sdkNextConsumptionReminder != null) {
            values.put("ticketItemNextConsumptionReminder", gson.toJson(sdkNextConsumptionReminder));
        }

        values.put("productOrderItemId", sdkTicketItem.getProductOrderItemId());

        if (sdkTicketItem.getRealProduct() != null) {
            values.put("realProduct", gson.toJson(sdkTicketItem.getRealProduct()));
        }

        SdkTicketCycleProduct cycleProduct = sdkTicketItem.getSdkTicketCycleProduct();
        if (cycleProduct != null) {
            values.put("cycleProduct", gson.toJson(cycleProduct));
        }

        if (ListUtils.isNotEmpty(sdkTicketItem.getProductSns())) {
            // productSns is a GROUP BY key in queryLastTicketItems as raw JSON text, so refund and
            // sale rows must serialize the list identically to offset each other. An empty list
            // leaves NULL.
            values.put("productSns", gson.toJson(sdkTicketItem.getProductSns()));
        }

        if (sdkTicketItem.getProductExtPrice() != null) {
            values.put("productExtPrice", gson.toJson(sdkTicketItem.getProductExtPrice()));
        }

        // Non-zero when this row points at another item's uid. getRefundBatchCosts and
        // queryByOriginalUid pair refund rows with sold rows through it, and readTicketItem
        // defaults it to 0.
        values.put("originalTicketItemUid", sdkTicketItem.getOriginalTicketItemUid());
        // This is the starting balance that deductDeposit and updateDepositQuantities later lower.
        values.put("depositQuantity", MoneyUtil.bigDecimalToString(sdkTicketItem.getDepositQuantity()));
        if (ListUtils.isNotEmpty(sdkTicketItem.getBatchCosts())) {
            values.put("batchCosts", gson.toJson(sdkTicketItem.getBatchCosts()));
        }

        // 商品下一次消费提醒
        values.put("ticketItemNextConsumptionReminders", gson.toJson(sdkTicketItem.getTicketItemNextConsumptionReminders()));

        if (sdkTicketItem.getProductPackageOption() != null) {
            // The JSON is produced from copy() of the option, not from the option object the item
            // holds.
            SdkProductPackageOption productPackageOption = sdkTicketItem.getProductPackageOption().copy();
            values.put("productPackageOption", gson.toJson(productPackageOption));
        }

        values.put("isNewly", sdkTicketItem.getIsNewlyProduct());

        // Always written. When the column is NULL, readTicketItem instead derives the price from
        // totalAmount and quantity.
        values.put("discountedSellPrice", MoneyUtil.bigDecimalToString(sdkTicketItem.getDiscountedSellPrice()));
        BigDecimal sellAmount = sdkTicketItem.getSellAmount();
        // Left NULL when absent. In queryLastTicketItems, SUM over a group whose sellAmount values
        // are all NULL gives NULL, and the item's sell amount then stays null.
        if (sellAmount != null) {
            values.put("sellAmount", MoneyUtil.bigDecimalToString(sellAmount));
        }

        values.put("cartId", sdkTicketItem.getCartId());
        values.put("diningMode", sdkTicketItem.getCaseProductDiningMode());

        // 商品溯源凭证码
        if (ListUtils.isNotEmpty(sdkTicketItem.getProductTraceAbilityCodes())) {
            values.put("productTraceAbilityCodes", gson.toJson(sdkTicketItem.getProductTraceAbilityCodes()));
        }

        values.put("groupUid", sdkTicketItem.getGroupUId());
        values.put("groupBatchUid", sdkTicketItem.getGroupBatchUId());
        // The package JSON and the groupUid/groupBatchUid columns are written independently here,
        // whereas toAddItemValues takes both uids from the same package it serializes.
        values.put("package", gson.toJson(sdkTicketItem.getTicketItemPackage()));
        values.put("isNoCode", sdkTicketItem.getIsNoCode());
        values.put("takeAwayNum", MoneyUtil.numToString(sdkTicketItem.getTakeAwayNum()));
        values.put("tagWeighLogSns", gson.toJson(sdkTicketItem.getTagWeighLogSns()));
        // Written even when null or empty here. toAddItemValues writes it only for a non-empty
        // list.
        values.put("relateDiscountCodes", gson.toJson(sdkTicketItem.getRelateDiscountCodes()));

        values.put("rfidCardEpcs", gson.toJson(sdkTicketItem.getRfidCardEpcs()));
        values.put("giveReason", sdkTicketItem.getGiveReason());
        values.put("cashierUid", sdkTicketItem.getCashierUid());
        // Left NULL when null or empty, so searchAddItems's isNull check keeps it null on reading.
        if (!StringUtil.isEmpty(sdkTicketItem.getOperateDiscountDatetime())) {
            values.put("operateDiscountDatetime", sdkTicketItem.getOperateDiscountDatetime());
        }

        values.put("selfServiceOrderExtData", sdkTicketItem.getSelfServiceOrderExtData());
        values.put("standardPackage", gson.toJson(sdkTicketItem.getTicketItemStandardPackage()));
        values.put("auxiliaryUnitQuantity", gson.toJson(sdkTicketItem.getAuxiliaryUnitQuantity()));

        return values;
    }

    /**
     * 生成销售单商品的写入数据
     *
     * @param addItem   待插入的商品
     * @param ticketUid
     * @param datetime
     * @param discount  折扣
     * @return 写入用的ContentValues
     */
    private ContentValues toAddItemValues(SdkTicketAddItem addItem, long ticketUid, String datetime, BigDecimal discount) {
        // Builds a row for an item added to an existing ticket. Unlike toBaseValues, the ticket
        // uid and date are passed in, the product and rule are stored by raw uid, and a new row
        // uid is generated on every call. Inserting the same add item twice therefore yields two
        // rows. It also changes the item's attribute objects in place (uid, quantity, selectedQty)
        // before serializing them.
        ContentValues values = new ContentValues();

        values.put("userId", 0);
        values.put("name", addItem.getName());
        values.put("buyPrice", MoneyUtil.bigDecimalToString(addItem.getBuyPrice()));
        values.put("sellPrice", MoneyUtil.bigDecimalToString(addItem.getSellPrice()));
        if (addItem.getCustomerPrice() != null) {
            values.put("customerPrice", MoneyUtil.bigDecimalToString(addItem.getCustomerPrice()));
        }
        values.put("quantity", MoneyUtil.bigDecimalToString(addItem.getQuantity()));

        values.put("discount", MoneyUtil.bigDecimalToString(discount));

        // no customer discount is saved as "", as readTicketItem and searchAddItems read it
        values.put("customerDiscount", addItem.getCustomerDiscount() == null ? "" : MoneyUtil.bigDecimalToString(addItem.getCustomerDiscount()));
        values.put("isCustomerDiscount", addItem.getIsCustomerDiscount());
        // The row date is the caller's datetime, which is the same for every item of one
        // insertAddItems call.
        values.put("datetime", datetime);

        values.put("totalAmount", MoneyUtil.bigDecimalToString(addItem.getTotalAmount()));
        values.put("totalProfit", MoneyUtil.bigDecimalToString(addItem.getTotalProfit()));

        values.put("ticketUid", ticketUid);
        values.put("productUid", addItem.getProductUid());

        // Stored as given, with no 0 default as in toBaseValues. readTicketItem treats 0 as no
        // rule.
        values.put("promotionRuleUid", addItem.getPromotionRuleUid());

        // A fresh uid is generated for each call and is not recorded on the add item. For that
        // reason the log below identifies the row by ticketUid and productUid.
        values.put("uid", MoneyUtil.generateUid());
        values.put("productAttribute1", addItem.getProductAttribute1());
        values.put("productAttribute2", addItem.getProductAttribute2());

        // The remark is optional. Without a remark object, the remarks, giveReason, cashierUid and
        // operateDiscountDatetime columns all stay NULL.
        if (addItem.getRemark() != null) {
            values.put("remarks", addItem.getRemark().getRemark());
        }

        // An absent attribute list is stored as "[]", for the same reason as in toBaseValues.
        if (ListUtils.isEmpty(addItem.getTicketItemAttributes())) {
            values.put("tags", "[]");
        } else {
            for (SdkTicketAddItemAttribute attr : addItem.getTicketItemAttributes()) {
                // The uid is copied from productAttributeUid so that readTicketItem can look the
                // attribute up by tag uid.
                attr.setUid(attr.getProductAttributeUid());
                if (attr.getQuantity() != null) {
                    // A quantity above 1 is read as the total over all units, divided by the item
                    // quantity, then truncated by intValue: attribute quantity 6 on item quantity
                    // 3 gives selectedQty 2. Quantities of 1 or less are truncated directly, so 1
                    // gives 1 and 0.5 gives 0.
                    if (attr.getQuantity().compareTo(BigDecimal.ONE) > 0) {
                        attr.setSelectedQty(MoneyUtil.divide(attr.getQuantity(), addItem.getQuantity()).intValue());
                    } else {
                        attr.setSelectedQty(attr.getQuantity().intValue());
                    }
                } else {
                    // An attribute with no quantity counts once per unit: quantity 1 and
                    // selectedQty 1.
                    attr.setQuantity(BigDecimal.ONE);
                    attr.setSelectedQty(1);
                }
            }

            values.put("tags", gson.toJson(addItem.getTicketItemAttributes()));
        }
        values.put("discountTypes", gson.toJson(addItem.getDiscountTypes()));
        // Rows built here start with hasRefund 0, whatever the add item holds.
        values.put("hasRefund", 0);
        values.put("discountDetails", gson.toJson(addItem.getDiscountDetails()));
        values.put("promotionPassProductUid", addItem.getPromotionPassProductUid());
        values.put("packageUid", addItem.getPackageUid());

        String saleGuiderJson = gson.toJson(addItem.getSdkSaleGuiders());
        AppLogger.log("manual commission trace [TableTicketItem#getValues] ticketUid=" + ticketUid + ", productUid=" + addItem.getProductUid() + ", saleGuiderList=" + saleGuiderJson);
        values.put("saleGuiderList", saleGuiderJson);

        ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList = addItem.getMatchSceneMarketingRuleList();
        if (ListUtils.isNotEmpty(matchSceneMarketingRuleList)) {
            values.put("matchSceneMarketingRuleList", gson.toJson(matchSceneMarketingRuleList));
        }

        SdkNextConsumptionReminder sdkNextConsumptionReminder = addItem.getTicketItemNextConsumptionReminder();
        if (sdkNextConsumptionReminder != null) {
            values.put("ticketItemNextConsumptionReminder", gson.toJson(sdkNextConsumptionReminder));
        }

        values.put("productOrderItemId", addItem.getProductOrderItemId());

        if (addItem.getRealProduct() != null) {
            values.put("realProduct", gson.toJson(addItem.getRealProduct()));
        }

        SdkTicketCycleProduct cycleProduct = addItem.getSdkTicketCycleProduct();
        if (cycleProduct != null) {
            values.put("cycleProduct", gson.toJson(cycleProduct));
        }

        if (ListUtils.isNotEmpty(addItem.getProductSns())) {
            values.put("productSns", gson.toJson(addItem.getProductSns()));
        }

        // Batch costs are written only for a non-empty list. getRefundBatchCosts later reads them
        // back per batch number.
        if (ListUtils.isNotEmpty(addItem.getBatchCosts())) {
            values.put("batchCosts", gson.toJson(addItem.getBatchCosts()));
        }


        values.put("ticketItemNextConsumptionReminders", gson.toJson(addItem.getTicketItemNextConsumptionReminders()));
        values.put("isNewly", addItem.getIsNewlyProduct());
        BigDecimal sellAmount = addItem.getSellAmount();
        if (sellAmount != null) {
            values.put("sellAmount", MoneyUtil.bigDecimalToString(sellAmount));
        }

        values.put("kitchenOrderItemUid", addItem.getKitchenOrderItemUid());
        values.put("originalTicketItemUid", addItem.getOriginalTicketItemUid());
        // rfidCardEpcs and relateDiscountCodes are written only when non-empty, leaving NULL
        // otherwise. Both readers skip NULL columns.
        if (ListUtils.isNotEmpty(addItem.getRfidCardEpcs())) {
            values.put("rfidCardEpcs", gson.toJson(addItem.getRfidCardEpcs()));
        }

        if (ListUtils.isNotEmpty(addItem.getRelateDiscountCodes())) {
            values.put("relateDiscountCodes", gson.toJson(addItem.getRelateDiscountCodes()));
        }

        // giveReason, cashierUid and operateDiscountDatetime all come from the remark.
        // searchAddItems rebuilds a TicketItemRemark from these three plus remarks.
        if (null != addItem.getRemark()) {
            values.put("giveReason", addItem.getRemark().getGiveReason());
            values.put("cashierUid", addItem.getRemark().getCashierUid());
            if (addItem.getRemark().getOperateDiscountDatetime() != null) {
                values.put("operateDiscountDatetime", addItem.getRemark().getOperateDiscountDatetime());
            }
        }

        values.put("selfServiceOrderExtData", addItem.getSelfServiceOrderExtData());
        values.put("auxiliaryUnitQuantity", gson.toJson(addItem.getAuxiliaryUnitQuantity()));

        // 套餐
        if (addItem.getItemComboGroup() != null) {
            // The combo group is converted to a TicketItemPackage, and groupUid and groupBatchUid
            // are read from that same package so the columns match the stored JSON. searchAddItems
            // converts it back with ticketItemPackage2TicketItemComboGroup.
            TicketItemPackage ticketItemPackage = addItem.getItemComboGroup().ticketItemComboGroup2TicketItemPackage();
            values.put("package", gson.toJson(ticketItemPackage));
            values.put("groupUid", ticketItemPackage.getPromotionComboGroupUId());
            values.put("groupBatchUid", ticketItemPackage.getGroupBatchUId());
        }

        return values;
    }

    /**
     * 批量插入销售单商品
     *
     * @param items 待插入的商品列表
     * @return true：插入全部成功    false：仅插入部分商品
     */
    public synchronized boolean insertItems(List<SdkTicketItem> items) {
        // Inserts each item as its own statement with no enclosing transaction, so rows that
        // succeed stay written even when others fail. The result turns false on the first failure
        // and stays false, and later items are still tried. A null or empty list returns true.
        boolean result = true;

        if (ListUtils.isNotEmpty(items)) {
            ContentValues values;
            for (SdkTicketItem item : items) {
                // A null item discount is replaced by MoneyUtil.DEFAULT_DISCOUNT only in the
                // stored row; the item object keeps null.
                BigDecimal discount = item.getDiscount();
                if (discount == null) {
                    discount = MoneyUtil.DEFAULT_DISCOUNT;
                }

                values = toBaseValues(item, discount);
                // -1 is also what insertWithOnConflict returns on failure, so both a thrown
                // SQLException and a -1 return reach the check below. With CONFLICT_NONE, a
                // duplicate uid fails rather than replacing the row.
                long insertId = -1;
                try {
                    insertId = database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_NONE);
                } catch (SQLException sqlException) {
                    ErrorRecorder.getInstance().record("TicketItem 插入异常：", sqlException);
                }

                // A failure that threw is recorded twice: once with the exception, and once here
                // with the uid.
                if (insertId == -1) {
                    ErrorRecorder.getInstance().record("TicketItem 插入异常：", insertId, "--uid:", item.getUid());
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * 批量插入销售单商品
     *
     * @param addItems 待插入的商品列表
     */
    public synchronized void insertAddItems(List<SdkTicketAddItem> addItems, long ticketUid, String datetime) {
        // Inserts each add item under the same ticketUid and datetime through toAddItemValues.
        // Unlike insertItems, it returns nothing and records no per-row outcome.
        if (ListUtils.isNotEmpty(addItems)) {
            ContentValues values;
            for (SdkTicketAddItem item : addItems) {
                // Same DEFAULT_DISCOUNT fallback as in insertItems.
                BigDecimal discount = item.getDiscount();
                if (discount == null) {
                    discount = MoneyUtil.DEFAULT_DISCOUNT;
                }

                values = toAddItemValues(item, ticketUid, datetime, discount);

                database.insert(tableName, null, values);
            }
        }
    }

    /**
     * Holds the ticket cache for readTicketItem. queryItems and queryLastTicketItems clear it
     * after each read.
     */
    SdkTicket lastTicket = null;

    /**
     * 按条件查询销售单商品
     *
     * @param selection     WHERE语句
     * @param selectionArgs WHERE语句中的参数值
     */
    /** Deletes the items of the ticket. */
    public synchronized int deleteByTicketUid(long ticketUid) {
        // Returns the number of rows removed, or 0 when the ticket has none. Rows of refund
        // tickets carry their own ticketUid and are left alone.
        return database.delete(tableName, "ticketUid=?", new String[]{String.valueOf(ticketUid)});
    }

    /**
     * Runs the caller's selection with no ordering, so rows come back in whatever order SQLite
     * yields; a null selection returns every row. Each row goes through readTicketItem, which may
     * query the ticket, product, promotion rule and attribute tables for that row. lastTicket is
     * cleared afterwards, so the next call reads the ticket again instead of reusing the one
     * cached here.
     */
    public synchronized List<SdkTicketItem> queryItems(String selection, String[] selectionArgs) {
        List<SdkTicketItem> sdkTicketItems = new LinkedList<>();
        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ProductTable.getInstance();
                while (!cursor.isAfterLast()) {
                    SdkTicketItem sdkTicketItem = readTicketItem(cursor);
                    sdkTicketItems.add(sdkTicketItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        lastTicket = null;
        return sdkTicketItems;
    }

    /**
     * 查询最新的销售单信息，带退货抵消处理
     *
     * @param ticketUid 商品对应的销售单ID
     * @return 扣除退货后剩余数量大于0的商品
     */
    public synchronized List<SdkTicketItem> queryLastTicketItems(long ticketUid) {
        // Returns the items of a sale that still have quantity left after refunds, with quantity,
        // totals, fees and sell amount replaced by net values. Refunds are found as tickets whose
        // sellTicketUid is this ticket and whose refund flag is 1 or 3.
        List<SdkTicketItem> sdkTicketItems = new ArrayList<>();
        // The inner UNION lists sale rows with positive amounts and refund rows with negated ones.
        // The outer GROUP BY on productUid, kitchenOrderItemUid, productSns and tags sums them per
        // line, and HAVING lastQty>0 drops fully refunded lines. Example: 5 sold for 50 with 2
        // refunded for 20 gives lastQty 3 and lta 30; refunding all 5 gives 0, and the line
        // disappears. Sums are cast to TEXT so they can be read as strings and parsed by
        // MoneyUtil.
        String sql = "SELECT *, cast(SUM(qty) AS TEXT) AS lastQty, cast(SUM(ta) AS TEXT) AS lta, cast(SUM(tp) AS TEXT) AS ltp, cast(SUM(sf) AS TEXT) AS lsf, cast(SUM(tf) AS TEXT) AS ltf, cast(SUM(sa) AS TEXT) AS lsa " +
                "FROM " +
                "(SELECT *,(cast(quantity AS DECIMAL)) AS qty,(cast(totalAmount AS DECIMAL)) AS ta,(cast(totalProfit AS DECIMAL)) AS tp,(cast(serviceFee AS DECIMAL)) AS sf,(cast(taxFee AS DECIMAL)) AS tf,(cast(sellAmount AS DECIMAL)) AS sa FROM ticketitem WHERE ticketUid=" + ticketUid + " " +
                "UNION " +
                "SELECT ticketitem.*,(-cast(quantity AS DECIMAL)) AS qty,(-cast(ticketitem.totalAmount AS DECIMAL)) AS ta,(-cast(ticketitem.totalProfit AS DECIMAL)) AS tp, (-cast(ticketitem.serviceFee AS DECIMAL)) AS sf,(-cast(ticketitem.taxFee AS DECIMAL)) AS tf,(-cast(ticketitem.sellAmount AS DECIMAL)) AS sa " +
                "FROM ticketitem " +
                "JOIN ticket " +
                "ON ticketitem.ticketUid=ticket.uid " +
                "WHERE (ticket.sellTicketUid=" + ticketUid + " AND (ticket.refund=1 OR ticket.refund=3))) " +
                "GROUP BY productUid,kitchenOrderItemUid,productSns,tags HAVING lastQty>0 ORDER BY id ASC";

        // For these two platform values, the same union is first ordered by id descending inside a
        // subquery before grouping, and the final ORDER BY is dropped.
        if ("fuiou".equals(AppSettings.platform) || "landiERP".equals(AppSettings.platform)) {
            sql = "SELECT *, cast(SUM(qty) AS TEXT) AS lastQty, cast(SUM(ta) AS TEXT) AS lta, cast(SUM(tp) AS TEXT) AS ltp, cast(SUM(sf) AS TEXT) AS lsf, cast(SUM(tf) AS TEXT) AS ltf, cast(SUM(sa) AS TEXT) AS lsa " +
                    "FROM " +
                    "(SELECT * " +
                    "FROM" +
                    "(SELECT *,(cast(quantity AS DECIMAL)) AS qty,(cast(totalAmount AS DECIMAL)) AS ta,(cast(totalProfit AS DECIMAL)) AS tp,(cast(serviceFee AS DECIMAL)) AS sf,(cast(taxFee AS DECIMAL)) AS tf,(cast(sellAmount AS DECIMAL)) AS sa FROM ticketitem WHERE ticketUid=" + ticketUid + " " +
                    "UNION " +
                    "SELECT ticketitem.*,(-cast(quantity AS DECIMAL)) AS qty,(-cast(ticketitem.totalAmount AS DECIMAL)) AS ta,(-cast(ticketitem.totalProfit AS DECIMAL)) AS tp, (-cast(ticketitem.serviceFee AS DECIMAL)) AS sf, (-cast(ticketitem.taxFee AS DECIMAL)) AS tf,(-cast(ticketitem.sellAmount AS DECIMAL)) AS sa FROM ticketitem " +
                    "JOIN ticket " +
                    "ON ticketitem.ticketUid=ticket.uid " +
                    "WHERE (ticket.sellTicketUid=" + ticketUid + " AND (ticket.refund=1 OR ticket.refund=3))) ORDER BY id desc)" +
                    " GROUP BY productUid,kitchenOrderItemUid,productSns,tags HAVING lastQty>0";
        }

        Cursor cursor = database.rawQuery(sql, null);


        // Computed once, before the loop. It is null when batch cost tracking is off or when no
        // row of this ticket has batch costs.
        HashMap<Long, List<ProductBatchCost>> refundBatchCosts = getRefundBatchCosts(ticketUid);


        if (cursor != null) {
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {

                    SdkTicketItem ticketItem = readTicketItem(cursor);
                    // These aliases exist only in this query's result, so they are looked up by
                    // name rather than by position.
                    BigDecimal lastQty = MoneyUtil.stringToBigDecimal(cursor.getString(cursor.getColumnIndex("lastQty")));
                    BigDecimal realTa = MoneyUtil.stringToBigDecimal(cursor.getString(cursor.getColumnIndex("lta")));
                    BigDecimal realTp = MoneyUtil.stringToBigDecimal(cursor.getString(cursor.getColumnIndex("ltp")));
                    BigDecimal realSf = MoneyUtil.stringToBigDecimal(cursor.getString(cursor.getColumnIndex("lsf")));
                    BigDecimal realTf = MoneyUtil.stringToBigDecimal(cursor.getString(cursor.getColumnIndex("ltf")));
                    // lsa is NULL when no row of the group has a sellAmount, and in that case the
                    // item's sell amount is set to null.
                    int lsaIndex = cursor.getColumnIndex("lsa");
                    BigDecimal realSa = null;
                    if (lsaIndex > -1 && !cursor.isNull(lsaIndex)) {
                        realSa = MoneyUtil.stringToBigDecimal(cursor.getString(lsaIndex));
                    }


                    // The non-summed columns of a group come from one of its rows, chosen by
                    // SQLite, and readTicketItem built the item from that row. Its quantity and
                    // total are saved as the old values before the net sums replace them.
                    ticketItem.setOldTotalAmount(ticketItem.getTotalAmount());
                    ticketItem.setOldQty(ticketItem.getQuantity());

                    ticketItem.setQuantity(lastQty);
                    ticketItem.setTotalAmount(realTa);
                    ticketItem.setTotalProfit(realTp);
                    ticketItem.setServiceFee(realSf);
                    ticketItem.setTaxFee(realTf);
                    ticketItem.setSellAmount(realSa);

                    // Rows that point at an original item take costs from the map, and a uid
                    // with no entry sets the batch costs to null. A sale row takes the entry for
                    // its own uid when there is one.
                    if (refundBatchCosts != null && ticketItem.getOriginalTicketItemUid() != 0) {
                        List<ProductBatchCost> productBatchCosts = refundBatchCosts.get(ticketItem.getOriginalTicketItemUid());
                        ticketItem.setBatchCosts(productBatchCosts);
                    } else if (refundBatchCosts != null && refundBatchCosts.containsKey(ticketItem.getUid())) {
                        ticketItem.setBatchCosts(refundBatchCosts.get(ticketItem.getUid()));
                    }

                    int diningModeIndex = cursor.getColumnIndex("diningMode");
                    if (diningModeIndex > -1) {
                        int caseProductDiningMode = cursor.getInt(diningModeIndex);
                        ticketItem.setCaseProductDiningMode(caseProductDiningMode);
                    }

                    sdkTicketItems.add(ticketItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // Clears the ticket cache, as queryItems does.
        lastTicket = null;
        return sdkTicketItems;
    }

    /**
     * Maps each sale item uid on this ticket to its batch costs minus what refund rows already
     * took, matched by batch number. Sale items with no batch costs, or with no row pointing at
     * them through originalTicketItemUid, get no entry. Returns null when
     * AppSettings.batchCostEnabled is off or no item of the ticket has batch costs. Example: batch
     * A at cost 10 with refunds of 3 and then 4 drops to 7, then 3; a refund of 10 or more removes
     * batch A.
     */
    private HashMap<Long, List<ProductBatchCost>> getRefundBatchCosts(long ticketUid) {
        if (!AppSettings.batchCostEnabled) {
            return null;
        }

        List<SdkTicketItem> sdkTicketItems = queryBatchCostsByTicketUid(ticketUid);
        if (sdkTicketItems.size() <= 0) {
            return null;
        }

        HashMap<Long, List<ProductBatchCost>> productBatchCostHashMap = new HashMap<>();

        for (SdkTicketItem ticketItem : sdkTicketItems) {
            if (ticketItem.getBatchCosts() == null) {
                continue;
            }

            // One query is made for each sale item that has batch costs.
            List<SdkTicketItem> sdkTicketItemList = queryByOriginalUid(ticketItem.getUid());
            if (sdkTicketItemList.size() <= 0) {
                continue;
            }

            for (Iterator<ProductBatchCost> iterator = ticketItem.getBatchCosts().iterator(); iterator.hasNext(); ) {
                ProductBatchCost batchCost = iterator.next();
                for (SdkTicketItem refundItem : sdkTicketItemList) {
                    List<ProductBatchCost> oldCosts = refundItem.getBatchCosts();
                    for (ProductBatchCost oldCost : oldCosts) {
                        // Each matching refund cost is subtracted from the running cost, so
                        // several refunds of the same batch add up. getBatchNo must be non-null on
                        // the sale costs, because equals is called on it.
                        if (batchCost.getBatchNo().equals(oldCost.getBatchNo())) {
                            BigDecimal costResult = batchCost.getCost().subtract(oldCost.getCost());
                            if (costResult.compareTo(BigDecimal.ZERO) > 0) {
                                batchCost.setCost(costResult);
                            } else {
                                // A result of zero or below removes the batch from the sale item's
                                // list.
                                iterator.remove();
                            }
                        }
                    }
                }
            }

            // The list placed in the map is the same one just trimmed in place.
            productBatchCostHashMap.put(ticketItem.getUid(), ticketItem.getBatchCosts());
        }

        return productBatchCostHashMap;
    }

    /**
     * Builds an SdkTicketItem from the cursor's current row. Columns 1-33 are read by fixed
     * position, so the cursor must keep the table's column order, as the SELECT * queries in this
     * class do. Later columns are found by name and skipped when the cursor lacks them. Column 8
     * must hold text; the writers store "" for no customer discount. Each row can trigger queries
     * on the ticket, product, promotion rule and product attribute tables.
     */
    @NonNull
    private SdkTicketItem readTicketItem(Cursor cursor) {
        cursor.getLong(1);
        String sdkProductName = cursor.getString(2);
        BigDecimal sdkProductBuyPrice = MoneyUtil.stringToBigDecimal(cursor.getString(3));
        BigDecimal sdkProductSellPrice = MoneyUtil.stringToBigDecimal(cursor.getString(4));

        BigDecimal sdkProductCustomPrice = null;
        // A NULL column stays a null price instead of going through a parse of null text.
        if (!cursor.isNull(5)) {
            sdkProductCustomPrice = MoneyUtil.stringToBigDecimal(cursor.getString(5));
        }

        BigDecimal sdkTicketItemQuantity = MoneyUtil.stringToBigDecimal(cursor.getString(6));
        BigDecimal sdkTicketItemDiscount = MoneyUtil.stringToBigDecimal(cursor.getString(7));

        BigDecimal customerDiscount = null;
        if (!cursor.getString(8).equals("")) {
            customerDiscount = MoneyUtil.stringToBigDecimal(cursor.getString(8));
        }

        int isCustomerDiscount = cursor.getInt(9);
        cursor.getString(10);

        BigDecimal totalAmount = MoneyUtil.stringToBigDecimal(cursor.getString(11));
        BigDecimal totalProfit = MoneyUtil.stringToBigDecimal(cursor.getString(12));
        long ticketUid = cursor.getLong(13);
        long productUid = cursor.getLong(14);
        // Position 15, guiderUid, is skipped; guiders come from the JSON at position 26.
        long promotionUid = cursor.getLong(16);
        long uid = cursor.getLong(17);
        String productAttribute1 = cursor.getString(18);
        String productAttribute2 = cursor.getString(19);
        String sdkTicketItemRemarks = cursor.getString(20);
        String tagsStr = cursor.getString(21);
        String discountTypesStr = cursor.getString(22);
        String passProductCostStr = cursor.getString(23);
        int hasRefundInt = cursor.getInt(24);
        long kitchenOrderItemUid = cursor.getLong(25);
        String guidersStr = cursor.getString(26);
        BigDecimal taxFee = MoneyUtil.stringToBigDecimal(cursor.getString(27));
        int disableMergeAndSplit = cursor.getInt(28);
        String discountDetailsStr = cursor.getString(29);
        long promotionPassProductUid = cursor.getLong(30);
        BigDecimal serviceFee = MoneyUtil.stringToBigDecimal(cursor.getString(31));
        String packageUid = cursor.getString(32);
        String saleGuiderJson = cursor.getString(33);
        int productionDateIndex = cursor.getColumnIndex("productionDate");
        String productionDate = null;
        // getColumnIndex returns -1 for a column the cursor lacks, and the default (null, 0 or
        // ZERO) is then kept.
        if (productionDateIndex > -1) {
            productionDate = cursor.getString(productionDateIndex);
        }

        int shelfLifeIndex = cursor.getColumnIndex("shelfLife");
        int shelfLife = 0;
        if (shelfLifeIndex > -1) {
            shelfLife = cursor.getInt(shelfLifeIndex);
        }

        int matchSceneMarketingRuleListIndex = cursor.getColumnIndex("matchSceneMarketingRuleList");
        String matchSceneMarketingRuleList = null;
        if (matchSceneMarketingRuleListIndex > -1) {
            matchSceneMarketingRuleList = cursor.getString(matchSceneMarketingRuleListIndex);
        }

        int productOrderItemIdIndex = cursor.getColumnIndex("productOrderItemId");
        long productOrderItemId = 0;
        if (productOrderItemIdIndex > -1) {
            productOrderItemId = cursor.getLong(productOrderItemIdIndex);
        }


        int realProductIndex = cursor.getColumnIndex("realProduct");
        TicketItemRelateRealProduct realProduct = null;
        if (realProductIndex > -1 && !cursor.isNull(realProductIndex)) {
            String realProductJson = cursor.getString(realProductIndex);
            // An empty string is treated like NULL and gives no real product.
            if (!TextUtils.isEmpty(realProductJson)) {
                realProduct = gson.fromJson(realProductJson, TicketItemRelateRealProduct.class);
            }
        }


        int cycleProductIndex = cursor.getColumnIndex("cycleProduct");
        SdkTicketCycleProduct cycleProduct = null;
        if (cycleProductIndex > -1 && !cursor.isNull(cycleProductIndex)) {
            String cycleProductJson = cursor.getString(cycleProductIndex);
            cycleProduct = gson.fromJson(cycleProductJson, SdkTicketCycleProduct.class);
        }

        int productSnsIndex = cursor.getColumnIndex("productSns");
        String productSnsStr = null;
        if (productSnsIndex > -1) {
            productSnsStr = cursor.getString(productSnsIndex);
        }

        int productExtPriceIndex = cursor.getColumnIndex("productExtPrice");
        String productExtPriceStr = null;
        if (productExtPriceIndex > -1) {
            productExtPriceStr = cursor.getString(productExtPriceIndex);
        }

        int originalTicketItemUidIndex = cursor.getColumnIndex("originalTicketItemUid");
        long originalTicketItemUid = 0;
        if (originalTicketItemUidIndex > -1) {
            originalTicketItemUid = cursor.getLong(originalTicketItemUidIndex);
        }

        // Defaults to zero when the cursor has no depositQuantity column.
        BigDecimal depositQuantity = BigDecimal.ZERO;
        int depositQuantityIndex = cursor.getColumnIndex("depositQuantity");
        if (depositQuantityIndex > -1) {
            depositQuantity = MoneyUtil.stringToBigDecimal(cursor.getString(depositQuantityIndex));
        }

        int batchCostsIndex = cursor.getColumnIndex("batchCosts");
        String batchCostsStr = null;
        if (batchCostsIndex > -1) {
            batchCostsStr = cursor.getString(batchCostsIndex);
        }

        int traceAbilityCodeIndex = cursor.getColumnIndex("productTraceAbilityCodes");
        String traceAbilityCodeStr = null;
        if (traceAbilityCodeIndex > -1) {
            traceAbilityCodeStr = cursor.getString(traceAbilityCodeIndex);
        }

        // 套餐
        int packageOptionIndex = cursor.getColumnIndex("productPackageOption");
        String packageOptionStr = null;
        if (packageOptionIndex > -1) {
            packageOptionStr = cursor.getString(packageOptionIndex);
        }

        final String ticketUidString = ticketUid + "";
        // lastTicket caches the ticket across rows, so consecutive rows of one ticket cost a
        // single ticket query. If no ticket matches, lastTicket becomes null.
        if (lastTicket == null || lastTicket.getUid() != ticketUid) {
            // When several tickets share the uid, the first one returned is used. Every item read
            // while the cache holds a ticket gets that same SdkTicket object.
            List<Ticket> ticketList = TicketDao.getInstance().queryTickets("uid=?", new String[]{ticketUidString});
            if (ListUtils.isNotEmpty(ticketList)) {
                lastTicket = ticketList.get(0).getSdkTicket();
            } else {
                lastTicket = null;
            }
        }

        // The current product record is used when it exists. Otherwise a product is built from the
        // row's stored uid, name, prices and attributes, with an empty barcode and zero stock.
        SdkProduct sdkProduct = ProductTable.getInstance().searchOneRow("uid=?", new String[]{productUid + ""});
        if (sdkProduct == null) {
            sdkProduct = new SdkProduct(productUid);
            sdkProduct.setName(sdkProductName);

            sdkProduct.setBuyPrice(sdkProductBuyPrice);
            sdkProduct.setSellPrice(sdkProductSellPrice);

            sdkProduct.setCustomerPrice(sdkProductCustomPrice);
            sdkProduct.setIsCustomerDiscount(isCustomerDiscount);

            sdkProduct.setAttribute1(productAttribute1);
            sdkProduct.setAttribute2(productAttribute2);

            sdkProduct.setBarcode("");
            sdkProduct.setStock(BigDecimal.ZERO);
        }

        // The row's sell price, production date and shelf life are written onto the product in
        // both cases, so the item's product carries the values stored on this row.
        sdkProduct.setSellPrice(sdkProductSellPrice);
        sdkProduct.setProductionDate(productionDate);
        sdkProduct.setShelfLife(shelfLife);

        Type guiderListType = new TypeToken<List<SdkGuider>>() {
        }.getType();

        // Gson parses the text "null", or a NULL column, to null, so sdkGuiders may be null.
        List<SdkGuider> sdkGuiders = JsonUtil.getGson().fromJson(guidersStr, guiderListType);

        PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();
        SdkPromotionRule sdkPromotionRule = null;
        // 0 means no rule and leaves the rule null. A non-zero uid with no matching rule gives an
        // SdkPromotionRule with uid 0 rather than null.
        if (promotionUid != 0L) {
            ArrayList<SdkPromotionRule> promotionRules = promotionRuleDao.searchRules("uid=?", new String[]{promotionUid + ""});
            if (promotionRules.size() > 0) {
                sdkPromotionRule = promotionRules.get(0);
            } else {
                sdkPromotionRule = new SdkPromotionRule(0L);
            }
        }

        SdkTicketItem sdkTicketItem = new SdkTicketItem(uid, lastTicket, sdkGuiders, sdkProduct, sdkPromotionRule, sdkProductName, sdkProductBuyPrice,
                sdkProductSellPrice, sdkProductCustomPrice, sdkTicketItemQuantity, sdkTicketItemDiscount, customerDiscount,
                totalAmount, totalProfit, isCustomerDiscount,
                productAttribute1, productAttribute2);
        sdkTicketItem.setRemarks(sdkTicketItemRemarks);

        // 读属性，缺少原始属性值时补全
        Type tagsListType = new TypeToken<ArrayList<SdkProductAttribute>>() {
        }.getType();
        ArrayList<SdkProductAttribute> tags = gson.fromJson(tagsStr, tagsListType);
        // A tag missing its original value takes it, along with packageUid, from the product
        // attribute table by tag uid. If that attribute is not found, the current attribute value
        // is used as the original. One lookup is made per such tag.
        for (SdkProductAttribute tag : tags) {
            if (StringUtil.isEmpty(tag.getOriginalAttributeValue())) {
                ArrayList<SdkProductAttribute> productAttributes = ProductAttributeDao.getInstance().searchAttributes("uid=?", new String[]{"" + tag.getUid()});
                if (ListUtils.isNotEmpty(productAttributes)) {
                    SdkProductAttribute productAttribute = productAttributes.get(0);
                    tag.setOriginalAttributeValue(productAttribute.getOriginalAttributeValue());
                    tag.setPackageUid(productAttribute.getPackageUid());
                } else {
                    tag.setOriginalAttributeValue(tag.getAttributeValue());
                }
            }
        }
        sdkTicketItem.setSdkProductAttributes(ListUtil.convertAttributes(tags));

        sdkTicketItem.setHasRefund(hasRefundInt == 1);

        if (discountTypesStr != null && !discountTypesStr.equals("")) {
            Type discountTypesType = new TypeToken<List<String>>() {
            }.getType();
            sdkTicketItem.setDiscountTypes(gson.fromJson(discountTypesStr, discountTypesType));
        }


        AppLogger.log("passProductCostStr = " + passProductCostStr);
        // Parsed even when the column is NULL; Gson returns null for null text. Unlike
        // searchAddItems, a cost with useTime 0 is kept.
        SdkCustomerPassProductCost passProductCost = gson.fromJson(passProductCostStr, SdkCustomerPassProductCost.class);
        sdkTicketItem.setSdkCustomerPassProductCost(passProductCost);

        sdkTicketItem.setKitchenOrderItemUid(kitchenOrderItemUid);


        sdkTicketItem.setTaxFee(taxFee);
        sdkTicketItem.setServiceFee(serviceFee);
        sdkTicketItem.setDisableMergeAndSplit(disableMergeAndSplit);

        if (!TextUtils.isEmpty(discountDetailsStr)) {
            Type discountDetailsType = new TypeToken<ArrayList<SdkDiscountDetail>>() {
            }.getType();
            sdkTicketItem.setDiscountDetails(gson.fromJson(discountDetailsStr, discountDetailsType));
        }
        sdkTicketItem.setPromotionPassProductUid(promotionPassProductUid);
        sdkTicketItem.setPackageUid(packageUid);

        if (StringUtil.isNotEmpty(saleGuiderJson)) {
            Type sdkSaleGuiderType = new TypeToken<ArrayList<SdkSaleGuider>>() {
            }.getType();
            sdkTicketItem.setSdkSaleGuiders(gson.fromJson(saleGuiderJson, sdkSaleGuiderType));
        }

        sdkTicketItem.setProductionDate(productionDate);
        sdkTicketItem.setShelfLife(shelfLife);
        if (!TextUtils.isEmpty(matchSceneMarketingRuleList)) {
            Type type = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
            }.getType();
            sdkTicketItem.setMatchSceneMarketingRuleList(gson.fromJson(matchSceneMarketingRuleList, type));
        }

        sdkTicketItem.setProductOrderItemId(productOrderItemId);
        sdkTicketItem.setRealProduct(realProduct);
        sdkTicketItem.setSdkTicketCycleProduct(cycleProduct);

        if (StringUtil.isNotEmpty(productSnsStr)) {
            Type sdkProductSnType = new TypeToken<ArrayList<String>>() {
            }.getType();
            sdkTicketItem.setProductSns(gson.fromJson(productSnsStr, sdkProductSnType));
        }

        if (!TextUtils.isEmpty(productExtPriceStr)) {
            sdkTicketItem.setProductExtPrice(gson.fromJson(productExtPriceStr, ProductExtPrice.class));
        }

        int reminderIndex = cursor.getColumnIndex("ticketItemNextConsumptionReminders");
        if (reminderIndex > -1) {
            String remindersStr = cursor.getString(reminderIndex);
            Type reminderType = new TypeToken<List<SdkNextConsumptionReminder>>() {
            }.getType();
            sdkTicketItem.setTicketItemNextConsumptionReminders(gson.fromJson(remindersStr, reminderType));
        }

        sdkTicketItem.setOriginalTicketItemUid(originalTicketItemUid);
        sdkTicketItem.setDepositQuantity(depositQuantity);
        if (batchCostsStr != null) {
            Type batchCostsType = new TypeToken<ArrayList<ProductBatchCost>>() {
            }.getType();
            sdkTicketItem.setBatchCosts(gson.fromJson(batchCostsStr, batchCostsType));
        }

        if (packageOptionStr != null) {
            sdkTicketItem.setProductPackageOption(gson.fromJson(packageOptionStr, SdkProductPackageOption.class));
        }

        int isNewlyIndex = cursor.getColumnIndex("isNewly");
        int isNewly = 0;
        if (isNewlyIndex > -1) {
            isNewly = cursor.getInt(isNewlyIndex);
        }
        sdkTicketItem.setIsNewlyProduct(isNewly);

        int discountedSellPriceIndex = cursor.getColumnIndex("discountedSellPrice");
        if (discountedSellPriceIndex > -1 && !cursor.isNull(discountedSellPriceIndex)) {
            BigDecimal discountedSellPrice = MoneyUtil.stringToBigDecimal(cursor.getString(discountedSellPriceIndex));
            sdkTicketItem.setDiscountedSellPrice(discountedSellPrice);
        } else {
            // Without a stored value, the unit price is totalAmount divided by quantity to 5
            // places, rounding half up: a total of 10 on quantity 3 gives 3.33333. A quantity of
            // zero or below gives 0 instead of dividing.
            BigDecimal discountedSellPrice = sdkTicketItemQuantity.compareTo(BigDecimal.ZERO) > 0 ? totalAmount.divide(sdkTicketItemQuantity, 5, BigDecimal.ROUND_HALF_UP) : BigDecimal.ZERO;
            sdkTicketItem.setDiscountedSellPrice(discountedSellPrice);
        }

        int sellAmountIndex = cursor.getColumnIndex("sellAmount");
        if (sellAmountIndex > -1 && !cursor.isNull(sellAmountIndex)) {
            sdkTicketItem.setSellAmount(MoneyUtil.stringToBigDecimal(cursor.getString(sellAmountIndex)));
        }

        int cartIdIndex = cursor.getColumnIndex("cartId");
        if (cartIdIndex > -1) {
            sdkTicketItem.setCartId(cursor.getString(cartIdIndex));
        }

        int diningModeIndex = cursor.getColumnIndex("diningMode");
        if (diningModeIndex > -1) {
            int caseProductDiningMode = cursor.getInt(diningModeIndex);
            sdkTicketItem.setCaseProductDiningMode(caseProductDiningMode);
        }

        if (traceAbilityCodeStr != null) {
            Type traceAbilityCodeType = new TypeToken<ArrayList<String>>() {
            }.getType();
            sdkTicketItem.setProductTraceAbilityCodes(gson.fromJson(traceAbilityCodeStr, traceAbilityCodeType));
        }

        int groupUidIndex = cursor.getColumnIndex("groupUid");
        int groupBatchUidIndex = cursor.getColumnIndex("groupBatchUid");
        int ticketItemPackageIndex = cursor.getColumnIndex("package");
        // Only groupUid is checked, but groupBatchUid and package are read whenever it exists, so
        // all three must be in the cursor together. getLong gives 0 for NULL group columns.
        if (groupUidIndex > -1) {
            long groupUid = cursor.getLong(groupUidIndex);
            long groupBatchUid = cursor.getLong(groupBatchUidIndex);
            String ticketItemPackageJson = cursor.getString(ticketItemPackageIndex);
            TicketItemPackage ticketItemPackage = null;
            // A NULL package column leaves the item's package null.
            if (ticketItemPackageJson != null) {
                ticketItemPackage = JsonUtil.getGson().fromJson(ticketItemPackageJson, TicketItemPackage.class);
            }
            sdkTicketItem.setGroupUId(groupUid);
            sdkTicketItem.setGroupBatchUId(groupBatchUid);
            sdkTicketItem.setTicketItemPackage(ticketItemPackage);
        }

        int isNoCodeIndex = cursor.getColumnIndex("isNoCode");
        if (isNoCodeIndex > -1) {
            sdkTicketItem.setIsNoCode(cursor.getInt(isNoCodeIndex));
        }

        int takeAwayNumIndex = cursor.getColumnIndex("takeAwayNum");
        if (takeAwayNumIndex > -1) {
            sdkTicketItem.setTakeAwayNum(MoneyUtil.stringToBigDecimal(cursor.getString(takeAwayNumIndex)));
        }

        int tagWeighLogSnsIndex = cursor.getColumnIndex("tagWeighLogSns");
        if (tagWeighLogSnsIndex != -1 && !cursor.isNull(tagWeighLogSnsIndex)) {
            String tagWeighLogSns = cursor.getString(tagWeighLogSnsIndex);
            Type sdkTagWeighLogSnType = new TypeToken<List<String>>() {
            }.getType();
            sdkTicketItem.setTagWeighLogSns(JsonUtil.getGson().fromJson(tagWeighLogSns, sdkTagWeighLogSnType));
        }

        int relateDiscountCodesIndex = cursor.getColumnIndex("relateDiscountCodes");
        if (relateDiscountCodesIndex != -1 && !cursor.isNull(relateDiscountCodesIndex)) {
            String relateDiscountCodes = cursor.getString(relateDiscountCodesIndex);
            Type sdkRelateDiscountCodeType = new TypeToken<List<SdkTicketRelateDiscountCode>>() {
            }.getType();
            sdkTicketItem.setRelateDiscountCodes(gson.fromJson(relateDiscountCodes, sdkRelateDiscountCodeType));
        }

        int rfidCardEpcsIndex = cursor.getColumnIndex("rfidCardEpcs");
        if (rfidCardEpcsIndex != -1 && !cursor.isNull(rfidCardEpcsIndex)) {
            String rfidCardEpcs = cursor.getString(rfidCardEpcsIndex);
            Type epcsType = new TypeToken<List<String>>() {
            }.getType();
            sdkTicketItem.setRfidCardEpcs(JsonUtil.getGson().fromJson(rfidCardEpcs, epcsType));
        }

        int selfServiceOrderExtDataIndex = cursor.getColumnIndex("selfServiceOrderExtData");
        if (selfServiceOrderExtDataIndex != -1 && !cursor.isNull(selfServiceOrderExtDataIndex)) {
            String selfServiceOrderExtData = cursor.getString(selfServiceOrderExtDataIndex);
            sdkTicketItem.setSelfServiceOrderExtData(selfServiceOrderExtData);
        }

        int standardPackageIndex = cursor.getColumnIndex("standardPackage");
        if (standardPackageIndex > -1) {
            String standardPackageJson = cursor.getString(standardPackageIndex);
            TicketItemStandardPackage ticketItemStandardPackage = null;
            if (standardPackageJson != null) {
                ticketItemStandardPackage = JsonUtil.getGson().fromJson(standardPackageJson, TicketItemStandardPackage.class);
            }
            sdkTicketItem.setTicketItemStandardPackage(ticketItemStandardPackage);
        }

        int auxiliaryUnitQuantityIndex = cursor.getColumnIndex("auxiliaryUnitQuantity");
        if (auxiliaryUnitQuantityIndex != -1 && !cursor.isNull(auxiliaryUnitQuantityIndex)) {
            AuxiliaryUnitQuantity auxiliaryUnitQuantity = JsonUtil.getGson().fromJson(cursor.getString(auxiliaryUnitQuantityIndex), AuxiliaryUnitQuantity.class);
            sdkTicketItem.setAuxiliaryUnitQuantity(auxiliaryUnitQuantity);
        }
        return sdkTicketItem;
    }

    /**
     * 按条件查询销售单商品，转为SdkTicketAddItem
     */
    public synchronized List<SdkTicketAddItem> searchAddItems(String selection, String[] selectionArgs) {
        // Reads rows into SdkTicketAddItem objects using only what each row stores. Product and
        // promotion rule stay as uids and are not looked up. The row's uid, ticketUid, tax and
        // service fees, refund flag, kitchen item uid, original item uid and deposit are not
        // carried over. Passing the result to insertAddItems therefore creates new rows with fresh
        // uids. lastTicket is not used here.
        List<SdkTicketAddItem> sdkTicketAddItems = new LinkedList<>();
        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, null);
        AppLogger.log("searchAddDatas cursor = " + cursor);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ProductTable.getInstance();
                while (!cursor.isAfterLast()) {
                    cursor.getLong(1);
                    String sdkProductName = cursor.getString(2);
                    BigDecimal sdkProductBuyPrice = MoneyUtil.stringToBigDecimal(cursor.getString(3));
                    BigDecimal sdkProductSellPrice = MoneyUtil.stringToBigDecimal(cursor.getString(4));

                    BigDecimal sdkProductCustomPrice = null;
                    if (!cursor.isNull(5)) {
                        sdkProductCustomPrice = MoneyUtil.stringToBigDecimal(cursor.getString(5));
                    }

                    BigDecimal sdkTicketItemQuantity = MoneyUtil.stringToBigDecimal(cursor.getString(6));
                    BigDecimal sdkTicketItemDiscount = MoneyUtil.stringToBigDecimal(cursor.getString(7));

                    BigDecimal customerDiscount = null;
                    // Same rule as in readTicketItem: the column must hold text, and "" means no
                    // customer discount.
                    if (!cursor.getString(8).equals("")) {
                        customerDiscount = MoneyUtil.stringToBigDecimal(cursor.getString(8));
                    }

                    int isCustomerDiscount = cursor.getInt(9);
                    cursor.getString(10);

                    BigDecimal totalAmount = MoneyUtil.stringToBigDecimal(cursor.getString(11));
                    BigDecimal totalProfit = MoneyUtil.stringToBigDecimal(cursor.getString(12));
                    //销售单id
                    cursor.getLong(13);
                    //商品对应的tableProduct id
                    long productUid = cursor.getLong(14);
                    //商品对应的tablePromotionRule id
                    long promotionUid = cursor.getLong(16);
                    cursor.getLong(17);
                    String productAttribute1 = cursor.getString(18);
                    String productAttribute2 = cursor.getString(19);
                    String sdkTicketItemRemarks = cursor.getString(20);
                    String tagsStr = cursor.getString(21);
                    String discountTypesStr = cursor.getString(22);
                    String passProductCostStr = cursor.getString(23);

                    String guidersStr = cursor.getString(26);
                    MoneyUtil.stringToBigDecimal(cursor.getString(27));
                    String discountDetailsStr = cursor.getString(29);
                    long promotionPassProductUid = cursor.getLong(30);
                    MoneyUtil.stringToBigDecimal(cursor.getString(31));
                    String packageUid = cursor.getString(32);
                    String saleGuiderJson = cursor.getString(33);

                    int matchSceneMarketingRuleListIndex = cursor.getColumnIndex("matchSceneMarketingRuleList");
                    String matchSceneMarketingRuleList = null;
                    if (matchSceneMarketingRuleListIndex > -1) {
                        matchSceneMarketingRuleList = cursor.getString(matchSceneMarketingRuleListIndex);
                    }

                    // The single-reminder column, which readTicketItem does not read, is parsed
                    // here when non-empty.
                    int reminderIndex = cursor.getColumnIndex("ticketItemNextConsumptionReminder");
                    String reminderStr = null;
                    SdkNextConsumptionReminder sdkNextConsumptionReminder = null;
                    if (reminderIndex > -1) {
                        reminderStr = cursor.getString(reminderIndex);
                        if (!TextUtils.isEmpty(reminderStr)) {
                            Type type = new TypeToken<SdkNextConsumptionReminder>() {
                            }.getType();
                            sdkNextConsumptionReminder = gson.fromJson(reminderStr, type);
                        }
                    }

                    int productOrderItemIdIndex = cursor.getColumnIndex("productOrderItemId");
                    long productOrderItemId = 0;
                    if (productOrderItemIdIndex > -1) {
                        productOrderItemId = cursor.getLong(productOrderItemIdIndex);
                    }

                    int realProductIndex = cursor.getColumnIndex("realProduct");
                    TicketItemRelateRealProduct realProduct = null;
                    if (realProductIndex > -1 && !cursor.isNull(realProductIndex)) {
                        String realProductJson = cursor.getString(realProductIndex);
                        if (!TextUtils.isEmpty(realProductJson)) {
                            realProduct = gson.fromJson(realProductJson, TicketItemRelateRealProduct.class);
                        }
                    }

                    int cycleProductIndex = cursor.getColumnIndex("cycleProduct");
                    SdkTicketCycleProduct cycleProduct = null;
                    if (cycleProductIndex > -1 && !cursor.isNull(cycleProductIndex)) {
                        String cycleProductJson = cursor.getString(cycleProductIndex);
                        cycleProduct = gson.fromJson(cycleProductJson, SdkTicketCycleProduct.class);
                    }

                    int productSnsIndex = cursor.getColumnIndex("productSns");
                    String productSnsStr = null;
                    if (productSnsIndex > -1) {
                        productSnsStr = cursor.getString(productSnsIndex);
                    }

                    int batchCostsIndex = cursor.getColumnIndex("batchCosts");
                    String batchCostsStr = null;
                    if (batchCostsIndex > -1) {
                        batchCostsStr = cursor.getString(batchCostsIndex);
                    }

                    int traceAbilityCodeIndex = cursor.getColumnIndex("productTraceAbilityCodes");
                    String traceAbilityCodeStr = null;
                    if (traceAbilityCodeIndex > -1) {
                        traceAbilityCodeStr = cursor.getString(traceAbilityCodeIndex);
                    }

                    int giveReasonIndex = cursor.getColumnIndex("giveReason");
                    String giveReason = null;
                    if (giveReasonIndex > -1) {
                        giveReason = cursor.getString(giveReasonIndex);
                    }

                    int cashierUidIndex = cursor.getColumnIndex("cashierUid");
                    // A NULL column stays a null Long rather than 0 and is passed to the remark
                    // unchanged.
                    Long cashierUid = null;
                    if (cashierUidIndex > -1 && !cursor.isNull(cashierUidIndex)) {
                        cashierUid = cursor.getLong(cashierUidIndex);
                    }

                    int operateDiscountDatetimeIndex = cursor.getColumnIndex("operateDiscountDatetime");
                    String operateDiscountDatetime = null;
                    if (operateDiscountDatetimeIndex > -1 && !cursor.isNull(operateDiscountDatetimeIndex)) {
                        operateDiscountDatetime = cursor.getString(operateDiscountDatetimeIndex);
                    }

                    List<SdkTicketAddItemAttribute> sdkTicketAddItemAttributes = null;
                    // Each stored tag becomes an add item attribute with group, name, value and
                    // product attribute uid; no quantity is set here. "[]" yields an empty list,
                    // while NULL or "" yields null.
                    if (tagsStr != null && !tagsStr.equals("")) {
                        Type tagsType = new TypeToken<List<SdkProductAttribute>>() {
                        }.getType();
                        List<SdkProductAttribute> tags = gson.fromJson(tagsStr, tagsType);
                        sdkTicketAddItemAttributes = new ArrayList<>();
                        SdkTicketAddItemAttribute att;
                        for (SdkProductAttribute tag : tags) {
                            att = new SdkTicketAddItemAttribute();
                            att.setAttributeGroup(tag.getAttributeGroup());
                            att.setAttributeName(tag.getAttributeName());
                            att.setAttributeValue(tag.getAttributeValue());
                            att.setProductAttributeUid(tag.getUid());
                            sdkTicketAddItemAttributes.add(att);
                        }
                    }
                    List<String> sdkTicketAddItemDiscountTypes = null;
                    if (discountTypesStr != null && !discountTypesStr.equals("")) {
                        Type discountTypesType = new TypeToken<List<String>>() {
                        }.getType();
                        sdkTicketAddItemDiscountTypes = gson.fromJson(discountTypesStr, discountTypesType);

                    }
                    SdkCustomerPassProductCost sdkcustomerPassProductCost = null;
                    if (passProductCostStr != null && !passProductCostStr.equals("")) {
                        sdkcustomerPassProductCost = gson.fromJson(passProductCostStr, SdkCustomerPassProductCost.class);
                        if (sdkcustomerPassProductCost != null) {
                            // 使用次数为0时不保留
                            if (sdkcustomerPassProductCost.getUseTime() == 0) {
                                sdkcustomerPassProductCost = null;
                            }
                        }
                    }

                    Type guiderListType = new TypeToken<List<SdkGuider>>() {
                    }.getType();
                    final List<SdkGuider> guiders = JsonUtil.getGson().fromJson(guidersStr, guiderListType);

                    // Guiders with uid 0 are removed in place, and i-- makes the loop check the
                    // element that moved into the removed slot. Example uids [0, 0, 7]: the first
                    // 0 is removed at i=0, i drops to -1 and returns to 0, the second 0 is
                    // removed, and 7 stays.
                    if (ListUtils.isNotEmpty(guiders)) {
                        for (int i = 0; i < guiders.size(); i++) {
                            if (guiders.get(i).getUid() == 0) {
                                guiders.remove(i);
                                i--;
                            }
                        }
                    }

                    Long[] guiderUids = null;
                    // guiderUids stays null, not an empty array, when no guider is left.
                    if (ListUtils.isNotEmpty(guiders)) {
                        guiderUids = new Long[guiders.size()];

                        for (int i = 0; i < guiders.size(); i++) {
                            guiderUids[i] = guiders.get(i).getUid();
                        }
                    }

                    SdkTicketAddItem sdkTicketAddItem = new SdkTicketAddItem();
                    sdkTicketAddItem.setBuyPrice(sdkProductBuyPrice);
                    sdkTicketAddItem.setCustomerDiscount(customerDiscount);
                    sdkTicketAddItem.setCustomerPrice(sdkProductCustomPrice);
                    sdkTicketAddItem.setDiscount(sdkTicketItemDiscount);
                    sdkTicketAddItem.setIsCustomerDiscount(isCustomerDiscount);
                    sdkTicketAddItem.setName(sdkProductName);
                    sdkTicketAddItem.setProductAttribute1(productAttribute1);
                    sdkTicketAddItem.setProductAttribute2(productAttribute2);
                    sdkTicketAddItem.setProductUid(productUid);
                    sdkTicketAddItem.setPromotionRuleUid(promotionUid);
                    sdkTicketAddItem.setQuantity(sdkTicketItemQuantity);
                    sdkTicketAddItem.setSdkcustomerPassProductCost(sdkcustomerPassProductCost);
                    sdkTicketAddItem.setSellPrice(sdkProductSellPrice);
                    sdkTicketAddItem.setTicketItemAttributes(sdkTicketAddItemAttributes);
                    sdkTicketAddItem.setTotalAmount(totalAmount);
                    sdkTicketAddItem.setTotalProfit(totalProfit);
                    sdkTicketAddItem.setGuiderUidList(guiderUids);
                    sdkTicketAddItem.setPackageUid(packageUid);
                    sdkTicketAddItem.setDiscountTypes(sdkTicketAddItemDiscountTypes);
                    // The stored sale guider JSON takes priority. Only when it is empty are sale
                    // guiders derived from the remaining guiders through SaleGuiderHelper.
                    if (StringUtil.isNotEmpty(saleGuiderJson)) {
                        Type sdkSaleGuiderType = new TypeToken<ArrayList<SdkSaleGuider>>() {
                        }.getType();
                        sdkTicketAddItem.setSdkSaleGuiders(gson.fromJson(saleGuiderJson, sdkSaleGuiderType));
                    } else if (ListUtils.isNotEmpty(guiders)) {
                        sdkTicketAddItem.setSdkSaleGuiders(SaleGuiderHelper.toSaleGuiders(guiders));
                    }

                    if (!TextUtils.isEmpty(discountDetailsStr)) {
                        Type discountDetailsType = new TypeToken<ArrayList<SdkDiscountDetail>>() {
                        }.getType();
                        sdkTicketAddItem.setDiscountDetails(gson.fromJson(discountDetailsStr, discountDetailsType));
                    }
                    sdkTicketAddItem.setPromotionPassProductUid(promotionPassProductUid);

                    if (!TextUtils.isEmpty(matchSceneMarketingRuleList)) {
                        Type type = new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
                        }.getType();
                        sdkTicketAddItem.setMatchSceneMarketingRuleList(gson.fromJson(matchSceneMarketingRuleList, type));
                    }

                    // A remark object is attached even when every field is empty. When the item is
                    // reinserted, toAddItemValues then writes its null fields as NULL columns.
                    TicketItemRemark remark = new TicketItemRemark();
                    if (!TextUtils.isEmpty(sdkTicketItemRemarks)) {
                        remark.setRemark(sdkTicketItemRemarks);
                    }

                    if (!TextUtils.isEmpty(giveReason)) {
                        remark.setGiveReason(giveReason);
                    }

                    remark.setCashierUid(cashierUid);

                    if (operateDiscountDatetime != null) {
                        remark.setOperateDiscountDatetime(operateDiscountDatetime);
                    }

                    sdkTicketAddItem.setRemark(remark);
                    sdkTicketAddItem.setTicketItemNextConsumptionReminder(sdkNextConsumptionReminder);
                    sdkTicketAddItem.setProductOrderItemId(productOrderItemId);
                    sdkTicketAddItem.setRealProduct(realProduct);
                    sdkTicketAddItem.setSdkTicketCycleProduct(cycleProduct);

                    if (StringUtil.isNotEmpty(productSnsStr)) {
                        Type sdkProductSnType = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        sdkTicketAddItem.setProductSns(gson.fromJson(productSnsStr, sdkProductSnType));
                    }

                    if (batchCostsStr != null) {
                        Type batchCostsType = new TypeToken<ArrayList<ProductBatchCost>>() {
                        }.getType();
                        sdkTicketAddItem.setBatchCosts(gson.fromJson(batchCostsStr, batchCostsType));
                    }

                    reminderIndex = cursor.getColumnIndex("ticketItemNextConsumptionReminders");
                    if (reminderIndex > -1) {
                        String remindersStr = cursor.getString(reminderIndex);
                        Type reminderType = new TypeToken<List<SdkNextConsumptionReminder>>() {
                        }.getType();
                        sdkTicketAddItem.setTicketItemNextConsumptionReminders(gson.fromJson(remindersStr, reminderType));
                    }
                    int isNewlyIndex = cursor.getColumnIndex("isNewly");
                    int isNewly = 0;
                    if (isNewlyIndex > -1) {
                        isNewly = cursor.getInt(isNewlyIndex);
                    }
                    sdkTicketAddItem.setIsNewlyProduct(isNewly);

                    int sellAmountIndex = cursor.getColumnIndex("sellAmount");
                    if (sellAmountIndex > -1 && !cursor.isNull(sellAmountIndex)) {
                        sdkTicketAddItem.setSellAmount(MoneyUtil.stringToBigDecimal(cursor.getString(sellAmountIndex)));
                    }

                    int diningModeIndex = cursor.getColumnIndex("diningMode");
                    if (diningModeIndex > -1) {
                        sdkTicketAddItem.setDiningMode(cursor.getInt(diningModeIndex));
                    }

                    if (traceAbilityCodeStr != null) {
                        Type traceAbilityCodeType = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        sdkTicketAddItem.setProductTraceAbilityCodes(gson.fromJson(traceAbilityCodeStr, traceAbilityCodeType));
                    }

                    int tagWeighLogSnsIndex = cursor.getColumnIndex("tagWeighLogSns");
                    if (tagWeighLogSnsIndex != -1 && !cursor.isNull(tagWeighLogSnsIndex)) {
                        String tagWeighLogSns = cursor.getString(tagWeighLogSnsIndex);
                        Type sdkTagWeighLogSnType = new TypeToken<List<String>>() {
                        }.getType();
                        sdkTicketAddItem.setTagWeighLogSns(JsonUtil.getGson().fromJson(tagWeighLogSns, sdkTagWeighLogSnType));
                    }

                    int relateDiscountCodesIndex = cursor.getColumnIndex("relateDiscountCodes");
                    if (relateDiscountCodesIndex != -1 && !cursor.isNull(relateDiscountCodesIndex)) {
                        String relateDiscountCodes = cursor.getString(relateDiscountCodesIndex);
                        Type sdkRelateDiscountCodeType = new TypeToken<List<SdkTicketRelateDiscountCode>>() {
                        }.getType();
                        sdkTicketAddItem.setRelateDiscountCodes(gson.fromJson(relateDiscountCodes, sdkRelateDiscountCodeType));
                    }

                    int rfidCardEpcsIndex = cursor.getColumnIndex("rfidCardEpcs");
                    if (rfidCardEpcsIndex != -1 && !cursor.isNull(rfidCardEpcsIndex)) {
                        String rfidCardEpcs = cursor.getString(rfidCardEpcsIndex);
                        Type epcsType = new TypeToken<List<String>>() {
                        }.getType();
                        sdkTicketAddItem.setRfidCardEpcs(JsonUtil.getGson().fromJson(rfidCardEpcs, epcsType));
                    }
                    int selfServiceOrderExtDataIndex = cursor.getColumnIndex("selfServiceOrderExtData");
                    if (selfServiceOrderExtDataIndex != -1 && !cursor.isNull(selfServiceOrderExtDataIndex)) {
                        String selfServiceOrderExtData = cursor.getString(selfServiceOrderExtDataIndex);
                        sdkTicketAddItem.setSelfServiceOrderExtData(selfServiceOrderExtData);
                    }
                    int auxiliaryUnitQuantityIndex = cursor.getColumnIndex("auxiliaryUnitQuantity");
                    if (auxiliaryUnitQuantityIndex != -1 && !cursor.isNull(auxiliaryUnitQuantityIndex)) {
                        AuxiliaryUnitQuantity auxiliaryUnitQuantity = JsonUtil.getGson().fromJson(cursor.getString(auxiliaryUnitQuantityIndex), AuxiliaryUnitQuantity.class);
                        sdkTicketAddItem.setAuxiliaryUnitQuantity(auxiliaryUnitQuantity);
                    }
                    // 套餐
                    int ticketItemPackageIndex = cursor.getColumnIndex("package");
                    // The stored package is turned back into a combo group, the reverse of the
                    // conversion in toAddItemValues.
                    if (ticketItemPackageIndex > -1 && !cursor.isNull(ticketItemPackageIndex)) {
                        String ticketItemPackageJson = cursor.getString(ticketItemPackageIndex);
                        TicketItemPackage ticketItemPackage = gson.fromJson(ticketItemPackageJson, TicketItemPackage.class);
                        if (ticketItemPackage != null) {
                            sdkTicketAddItem.setItemComboGroup(ticketItemPackage.ticketItemPackage2TicketItemComboGroup());
                        }
                    }

                    sdkTicketAddItems.add(sdkTicketAddItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        AppLogger.log("searchAddDatas getSdkTicketAddItems.size = " + sdkTicketAddItems.size());

        return sdkTicketAddItems;
    }

    /**
     * 获取指定商品的成交价
     *
     * @param ticketNo   小票编号
     * @param productUid 商品UID
     */
    public BigDecimal getUnitPrice(String ticketNo, long productUid) {
        // Finds the ticket by its sn and returns totalAmount divided by quantity for the first
        // matching line of the product, rounded to 2 places half-even: 10 over 3 gives 3.33, and
        // 0.25 over 2 gives 0.12. Returns null when nothing matches. With no ORDER BY, SQLite
        // decides which line comes first when the product appears twice. A quantity of 0 makes
        // BigDecimal.divide throw ArithmeticException.
        BigDecimal unitPrice = null;
        Cursor cursor = database.query("ticketitem ti left join ticket t on ti.ticketUid=t.uid", new String[]{"ti.quantity, ti.totalAmount"}, "t.sn=? and ti.productUid=?", new String[]{ticketNo + "", productUid + ""}, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                BigDecimal quantity = MoneyUtil.stringToBigDecimal(cursor.getString(0));
                unitPrice = MoneyUtil.stringToBigDecimal(cursor.getString(1)).divide(quantity, 2, RoundingMode.HALF_EVEN);
            }
            cursor.close();
        }

        return unitPrice;
    }

    /**
     * Writes only the hasRefund flag, for the row with the item's uid. If no row matches, nothing
     * changes.
     */
    public void updateRefundFlag(SdkTicketItem item) {
        ContentValues values = new ContentValues();
        values.put("hasRefund", item.isHasRefund() ? "1" : "0");
        database.update(tableName, values, "uid=?", new String[]{item.getUid() + ""});
    }

    /**
     * Lowers depositQuantity across the lines of the product on the ticket with sn ticketNo,
     * taking from each row in cursor order until needDeduct is used up. Example: rows holding 3
     * and 5 with needDeduct 4: the first drops to 0 and leaves 1 to take, then the second drops to
     * 4. Rows already at 0 are skipped. An amount left over after the last row is not reported.
     */
    public void deductDeposit(String ticketNo, long productUid, BigDecimal needDeduct) {
        Cursor cursor = database.query("ticketitem ti left join ticket t on ti.ticketUid=t.uid", new String[]{"ti.uid, ti.depositQuantity"}, "t.sn=? and ti.productUid=?", new String[]{ticketNo + "", productUid + ""}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long ticketItemUid = cursor.getLong(0);
                    BigDecimal depositQuantity = MoneyUtil.stringToBigDecimal(cursor.getString(1));

                    if (depositQuantity.compareTo(BigDecimal.ZERO) > 0 && needDeduct.compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal afterDeduct = BigDecimal.ZERO;
                        // When the deposit equals the need, say 4 and 4, the else branch sets the
                        // row to 0 and the need to 0.
                        if (depositQuantity.compareTo(needDeduct) > 0) {
                            afterDeduct = depositQuantity.subtract(needDeduct);
                            needDeduct = BigDecimal.ZERO;
                        } else {
                            needDeduct = needDeduct.subtract(depositQuantity);
                        }

                        ContentValues values = new ContentValues();
                        values.put("depositQuantity", MoneyUtil.bigDecimalToString(afterDeduct));

                        database.update(tableName, values, "uid=?", new String[]{ticketItemUid + ""});
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }

    /**
     * Returns light items holding only uid and batch costs, for this ticket's rows whose
     * batchCosts column is not NULL. Rows of refund tickets are not included.
     */
    private List<SdkTicketItem> queryBatchCostsByTicketUid(long ticketUid) {
        List<SdkTicketItem> sdkTicketItems = new ArrayList<>();
        Cursor cursor = database.query(tableName, new String[]{"batchCosts", "uid"}, "ticketUid=?", new String[]{ticketUid + ""}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String batchCosts = cursor.getString(0);
                    if (batchCosts != null) {
                        Type batchCostsType = new TypeToken<ArrayList<ProductBatchCost>>() {
                        }.getType();
                        List<ProductBatchCost> productBatchCosts = gson.fromJson(batchCosts, batchCostsType);
                        long uid = cursor.getLong(1);
                        SdkTicketItem sdkTicketItem = new SdkTicketItem(uid);
                        sdkTicketItem.setBatchCosts(productBatchCosts);
                        sdkTicketItems.add(sdkTicketItem);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return sdkTicketItems;
    }

    /**
     * Returns light items for rows whose originalTicketItemUid is the given uid, skipping rows
     * without batch costs. Each item carries uid, batch costs and the original uid.
     */
    private List<SdkTicketItem> queryByOriginalUid(long ticketItemUid) {
        List<SdkTicketItem> sdkTicketItems = new ArrayList<>();
        Cursor cursor = database.query(tableName, new String[]{"batchCosts", "uid"}, "originalTicketItemUid=?", new String[]{ticketItemUid + ""}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String batchCosts = cursor.getString(0);
                    if (batchCosts != null) {
                        Type batchCostsType = new TypeToken<ArrayList<ProductBatchCost>>() {
                        }.getType();
                        List<ProductBatchCost> productBatchCosts = gson.fromJson(batchCosts, batchCostsType);
                        long uid = cursor.getLong(1);
                        SdkTicketItem sdkTicketItem = new SdkTicketItem(uid);
                        sdkTicketItem.setBatchCosts(productBatchCosts);
                        sdkTicketItem.setOriginalTicketItemUid(ticketItemUid);
                        sdkTicketItems.add(sdkTicketItem);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return sdkTicketItems;
    }

    /**
     * Updates each item's depositQuantity by uid inside one transaction. endTransaction in finally
     * commits only when setTransactionSuccessful was reached, so an exception during any update
     * rolls back all of them. An item whose uid matches no row updates nothing, and the logged
     * count is 0.
     */
    public void updateDepositQuantities(List<SdkTicketItem> ticketItems) {
        try {
            database.beginTransaction();
            for (SdkTicketItem ticketItem : ticketItems) {
                ContentValues values = new ContentValues();
                values.put("depositQuantity", MoneyUtil.bigDecimalToString(ticketItem.getDepositQuantity()));

                int update = database.update(tableName, values, "uid=?", new String[]{ticketItem.getUid() + ""});
                AppLogger.logWithTag("chlll", "row ===", update);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
