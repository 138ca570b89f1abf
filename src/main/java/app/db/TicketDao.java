/*
 * Stores sales tickets in the local SQLite table "ticket", through a WCDB database handle, and
 * rebuilds them as Ticket objects for display and as SdkTicketAdd objects for upload. Writes are
 * built by buildValuesFromTicket or buildValuesFromAdd. The insert methods first save dependent
 * rows (customer snapshot, payments, card costs, subsidies) through their own DAOs and write the
 * ticket row last. Reads follow one pattern: readTicket and readTicketAdds map a row and then
 * query the payment, card-cost, subsidy and other tables by sn or uid for each ticket. The
 * sentState and uploadCount columns hold upload progress; the update methods change them, and
 * onSentStateChanged deletes a ticket's payment operate logs when the state becomes 0. The
 * remaining queries build shift and promotion statistics and delete tickets older than the
 * retention window from getRetentionDays.
 */
package app.db;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import app.common.AppSettings;
import app.common.RamStatic;
import app.display.AppLogger;
import app.display.DisplayRefresher;
import app.hang.HangTicketSync;
import app.hang.PosSettings;
import app.rfid.UhfRfidBindingRefresher;
import app.selling.TicketUtil;
import app.weborder.TakeOutOrderHelper;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.mo.PromotionSummaryDetail;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SelfServiceOrderSimpleInfo;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.CashCouponPaySummary;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketNextConsumptionReminder;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SubsidyAmount;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketOnTable;
import cn.valririo.www.vo.TicketSourceOrderInfo;
import cn.valririo.www.vo.TicketStockFlowDto;
import cn.valririo.www.vo.TicketUpdateItem;
import cn.valririo.www.vo.WechatCouponFee;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton obtained through getInstance. Every read and write here runs against the
 * single database handle held in the database field.
 */
public class TicketDao {
    /**
     * Created lazily by the synchronized getInstance and kept for the life of the process.
     */
    private static TicketDao instance;
    /**
     * Shared by all callers. insertTicket sets it after every attempt, and saveHistoryTicket sets
     * it only after a successful commit. It is read only to log how many milliseconds passed since
     * the previous insert when an insert fails.
     */
    private static long lastInsertTime;

    /**
     * Taken from DbHelper when the singleton is built and replaced again whenever createTable
     * runs, so later queries use the handle DbHelper returned most recently.
     */
    private SQLiteDatabase database;
    /**
     * Shared converter for every JSON-valued column (tables, guiders, tag uids, discount details,
     * coupons and so on). Reads use the same instance, so a field written here parses back with
     * the same rules.
     */
    private Gson gson = JsonUtil.getGson();

    /**
     * Private so instances come only from getInstance. It grabs the database handle at
     * construction time.
     */
    private TicketDao() {
        database = DbHelper.getDatabase();
    }

    /**
     * Diagnostic helper for a failed ticket insert. It logs the exception when one was caught. It
     * always logs the ContentValues keys next to the live column list of the ticket table, so a
     * key with no matching column can be spotted in the log.
     */
    private void logInsertFailure(long ticketUid, ContentValues values, Exception error) {
        if (error != null) {
            AppLogger.getInstance().logError("单据插入异常：ticketUid=", ticketUid, ", error=", error);
        }
        AppLogger.getInstance().logInfo("单据插入失败诊断：ticketUid=", ticketUid, ", contentKeys=", values == null ? "null" : values.keySet(),
                ", ticketColumns=", getTableColumns("ticket"));
    }

    // 先按商品套餐信息解析组合名称，其次按促销组合分组查询，都没有时使用默认名称
    private PromotionComboInfo resolveComboInfo(String packageJson, long groupUid, long batchUid) {
        // Any exception from parsing the package JSON is swallowed, so a malformed package string
        // falls through to the combo-group lookup and does not abort the summary.
        try {
            if (!TextUtils.isEmpty(packageJson)) {
                TicketItemPackage ticketItemPackage = gson.fromJson(packageJson, TicketItemPackage.class);
                if (ticketItemPackage != null && !TextUtils.isEmpty(ticketItemPackage.getName())) {
                    // Package path: the package quantity becomes the combo amount and the package
                    // uid becomes the group key. queryPromotionSummaries later builds its dedupe
                    // key from that group key and uses the amount in place of the item quantity.
                    return new PromotionComboInfo(
                            ticketItemPackage.getName(),
                            ticketItemPackage.getQty(),
                            ticketItemPackage.getUid());
                }
            }
        } catch (Exception ignore) {
        }

        // The group lookup runs only for a positive groupUid. The key combines group and batch;
        // for example, group 12 with batch 3 gives "group:12:batch:3". Rows of the same combo
        // instance on one ticket therefore share a key, while the zero amount makes the caller
        // fall back to the item quantity.
        if (groupUid > 0) {
            try {
                ArrayList<SdkPromotionComboGroup> comboGroups = PromotionComboGroupDao.getInstance()
                        .queryGroups("uid=?", new String[]{String.valueOf(groupUid)});
                if (ListUtils.isNotEmpty(comboGroups) && !TextUtils.isEmpty(comboGroups.get(0).getComboName())) {
                    String groupKey = "group:" + groupUid + ":batch:" + batchUid;
                    return new PromotionComboInfo(comboGroups.get(0).getComboName(), BigDecimal.ZERO, groupKey);
                }
            } catch (Exception ignore) {
            }
        }

        // Last resort: the localized unknown-combo name, a zero amount and an empty key. An empty
        // key makes the caller key the combo by cursor position, so each such row is counted on
        // its own.
        return new PromotionComboInfo(ManagerApp.getInstance().getString(R.string.unknow_combo), BigDecimal.ZERO, "");
    }

    /**
     * Immutable result of resolveComboInfo. The constructor normalizes every field, so readers
     * never see null: an empty name becomes the unknown-combo text, a null amount becomes zero and
     * a null key becomes "".
     */
    private static final class PromotionComboInfo {
        final String name;
        final BigDecimal amount;
        final String groupKey;

        PromotionComboInfo(String name, BigDecimal amount, String groupKey) {
            this.name = TextUtils.isEmpty(name) ? ManagerApp.getInstance().getString(R.string.unknow_combo) : name;
            this.amount = amount == null ? BigDecimal.ZERO : amount;
            this.groupKey = groupKey == null ? "" : groupKey;
        }
    }

    /**
     * 解析Ticket列表
     */
    private List<Ticket> parseTicketsWithPayments(Cursor cursor) {
        // Lighter mapping than readTicket. It reads only the core money and state columns by
        // position and attaches payments, leaving cashier, customer and delivery type null. A null
        // cursor yields an empty list, and a non-null cursor is always closed here, so callers
        // must not touch it afterwards.
        List<Ticket> tickets = new LinkedList<Ticket>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // The fixed indexes follow the column order of the CREATE TABLE statement (0
                    // id, 1 userId, 2 uid, 3 deliveryId, 4 sn, ... 48 shippingFee). They hold only
                    // because the query selects every column. Reordering or inserting schema
                    // columns before these positions would shift every such read.
                    long uid = cursor.getLong(2);
                    String sn = cursor.getString(4);
                    String datetime = cursor.getString(5);
                    BigDecimal totalAmount = MoneyUtil.fromDouble(cursor.getDouble(6));
                    BigDecimal totalProfit = MoneyUtil.fromDouble(cursor.getDouble(7));
                    BigDecimal discount = MoneyUtil.fromDouble(cursor.getDouble(8));
                    BigDecimal rounding = MoneyUtil.fromDouble(cursor.getDouble(9));
                    String payMethod = cursor.getString(10);
                    int reversed = cursor.getInt(11);
                    int locked = cursor.getInt(12);
                    int refund = cursor.getInt(13);

                    String webOrderNo = cursor.getString(22);
                    String lakalaOrderNo = cursor.getString(23);
                    long sellTicketUid = cursor.getLong(25);

                    BigDecimal taxFee = MoneyUtil.fromDouble(cursor.getDouble(34));
                    BigDecimal serviceFee = MoneyUtil.fromDouble(cursor.getDouble(35));
                    BigDecimal shippingFee = MoneyUtil.fromDouble(cursor.getDouble(48));

                    // gratuity and creditAmount are resolved by name, not by position, so they do
                    // not depend on where those columns sit in the table.
                    BigDecimal gratuity = MoneyUtil.fromDouble(cursor.getDouble(cursor.getColumnIndex("gratuity")));
                    BigDecimal creditAmount = MoneyUtil.fromDouble(cursor.getDouble(cursor.getColumnIndex("creditAmount")));

                    SdkTicket sdkTicket = new SdkTicket(uid, null, null, null, sn, datetime, totalAmount, totalProfit, discount,
                            rounding, payMethod, refund, reversed, locked, webOrderNo, lakalaOrderNo);

                    sdkTicket.setTaxFee(taxFee);
                    sdkTicket.setShippingFee(shippingFee);
                    sdkTicket.setServiceFee(serviceFee);
                    sdkTicket.setGratuity(gratuity);
                    sdkTicket.setCreditAmount(creditAmount);

                    BigDecimal takeMoney = MoneyUtil.fromDouble(cursor.getDouble(16));
                    BigDecimal changeMoney = MoneyUtil.fromDouble(cursor.getDouble(17));
                    BigDecimal customerBalance = MoneyUtil.fromDouble(cursor.getDouble(18));
                    BigDecimal customerPoint = MoneyUtil.fromDouble(cursor.getDouble(19));

                    int sentState = cursor.getInt(20);
                    int printedState = cursor.getInt(21);

                    String markNo = cursor.getString(32);

                    Ticket ticket = new Ticket(sdkTicket, takeMoney, changeMoney, customerBalance, customerPoint, sentState, printedState);
                    // Payments come from the payment table keyed by sn, one extra query per ticket
                    // row, so the cost of a list grows with its length.
                    ticket.setSdkTicketpayments(PaymentTable.getInstance().queryPaymentsWhere("sn=?", new String[]{sn}));
                    ticket.setMarkNO(markNo);
                    ticket.setSellTicketUid(sellTicketUid);
                    tickets.add(ticket);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return tickets;
    }

    private List<Ticket> parseTickets(Cursor cursor) {
        // Full mapping: each row goes through readTicket, which issues several lookups into
        // related tables per ticket. Like parseTicketsWithPayments, it closes the cursor and
        // returns an empty list for null.
        List<Ticket> tickets = new LinkedList<Ticket>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    tickets.add(readTicket(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return tickets;
    }

    private ContentValues buildValuesFromAdd(SdkTicketAdd ticketAdd) {
        // Maps a ticket received as SdkTicketAdd into a ticket row. Fields the payload does not
        // carry get fixed values: userId and deliveryId are 0, takeMoney equals the total amount,
        // and changeMoney and customerBalance are zero. Columns not put here fall back to their
        // schema defaults on insert.
        ContentValues contentValues = new ContentValues();
        contentValues.put("userId", 0);
        contentValues.put("uid", ticketAdd.getUid());
        contentValues.put("deliveryId", 0);

        contentValues.put("sn", ticketAdd.getSn());
        contentValues.put("datetime", ticketAdd.getDatetime());
        contentValues.put("totalAmount", MoneyUtil.formatAmount(ticketAdd.getTotalAmount()));
        contentValues.put("totalProfit", MoneyUtil.formatAmount(ticketAdd.getTotalProfit()));
        contentValues.put("discount", MoneyUtil.formatAmount(ticketAdd.getDiscount()));
        contentValues.put("rounding", MoneyUtil.formatAmount(ticketAdd.getRounding()));
        contentValues.put("payMethod", ticketAdd.getPayMethod());
        contentValues.put("reversed", ticketAdd.getReversed());
        contentValues.put("locked", ticketAdd.getLocked());
        contentValues.put("refund", ticketAdd.getRefund());
        contentValues.put("cashierUid", ticketAdd.getCashierUid());
        contentValues.put("customerUid", ticketAdd.getCustomerUid());
        contentValues.put("takeMoney", MoneyUtil.formatAmount(ticketAdd.getTotalAmount()));
        contentValues.put("changeMoney", BigDecimal.ZERO.toPlainString());
        contentValues.put("customerBalance", BigDecimal.ZERO.toPlainString());
        contentValues.put("customerPoint", MoneyUtil.formatAmount(ticketAdd.getCustomerPoint()));
        // A reversed payload (reversed == 1) is stored with sentState 2 and anything else with 0.
        // Both are states that deleteExpiredTickets purges after the retention window and that
        // getUnsentAddsInRange skips.
        if (ticketAdd.getReversed() == 1) {
            contentValues.put("sentState", 2);
        } else {
            contentValues.put("sentState", 0);
        }
        // Every row written from an SdkTicketAdd gets this same constant print state, unlike rows
        // from buildValuesFromTicket, which copy the ticket's own printed state.
        contentValues.put("printState", -999);
        AppLogger.logDebug("KKKKKKKDDD webOrderNo = " + ticketAdd.getWebOrderNo());
        contentValues.put("webOrderNo", ticketAdd.getWebOrderNo());
        contentValues.put("sellTicketUid", ticketAdd.getSellTicketUid());
        contentValues.put("alreadyCalculatePointToMoney", ticketAdd.getAlreadyCalculatePointToMoney());
        contentValues.put("remark", ticketAdd.getRemark());
        contentValues.put("taxFee", MoneyUtil.formatAmount(ticketAdd.getTaxFee()));
        contentValues.put("serviceFee", MoneyUtil.formatAmount(ticketAdd.getServiceFee()));
        contentValues.put("peopleNum", ticketAdd.getPeopleNum());
        contentValues.put("spendOutStore", ticketAdd.getSpendOutStore());
        contentValues.put("userTicketTagUids", gson.toJson(ticketAdd.getUserTicketTagUidList()));
        contentValues.put("surchargeAmount", MoneyUtil.formatOptionalAmount(ticketAdd.getExtraCharge()));
        contentValues.put("externalOrderNo", ticketAdd.getExternalOrderNo());
        contentValues.put("localOrderNo", ticketAdd.getLocalOrderNo());
        contentValues.put("shippingFee", MoneyUtil.formatAmount(ticketAdd.getShippingFee()));
        contentValues.put("saleGuiderList", gson.toJson(ticketAdd.getSaleGuiderList()));
        contentValues.put("gratuity", MoneyUtil.formatAmount(ticketAdd.getGratuity()));
        contentValues.put("creditAmount", MoneyUtil.formatAmount(ticketAdd.getCreditAmount()));
        contentValues.put("ticketNextConsumptionReminder", gson.toJson(ticketAdd.getSdkTicketNextConsumptionReminder()));
        // The tables column is written only when the table info resolves to at least one
        // restaurant table. Otherwise the key is absent and an insert leaves the schema default
        // '[]'.
        if (ticketAdd.getTicketOnTable() != null) {
            List<SdkRestaurantTable> sdkRestaurantTables = findRestaurantTables(ticketAdd.getTicketOnTable());
            if (sdkRestaurantTables != null) {
                contentValues.put("tables", gson.toJson(sdkRestaurantTables));
            }
        }
        // markNo comes from the table card number and is null when the payload has no table info.
        contentValues.put("markNo", getMarkNo(ticketAdd.getTicketOnTable()));
        contentValues.put("pointExchangeRuleUserId", ticketAdd.getPointExchangeRuleUserId());
        contentValues.put("pointExchangeRuleUid", ticketAdd.getPointExchangeRuleUid());
        contentValues.put("pointExchangeQuantity", ticketAdd.getPointExchangeQuantity());
        // Serialized with an explicit ArrayList<TicketDiscountDetailDto> type, the same type
        // readTicket and readTicketAdds use to parse the column back.
        contentValues.put("discountDetails", gson.toJson(ticketAdd.getDiscountDetails(), new TypeToken<ArrayList<TicketDiscountDetailDto>>() {
        }.getType()));
        contentValues.put("originalTotalAmount", MoneyUtil.formatAmount(ticketAdd.getOriginalTotalAmount()));
        contentValues.put("shippingFeeOrign", MoneyUtil.formatAmount(ticketAdd.getShippingFeeOrign()));
        contentValues.put("notNeedRewardPoint", ticketAdd.getNotNeedRewardPoint());
        contentValues.put("cashCouponPaySummary", gson.toJson(ticketAdd.getCashCouponPaySummary()));
        contentValues.put("isSelfCashiering", ticketAdd.getIsSelfCashiering());
        contentValues.put("selfServiceOrderId", ticketAdd.getSelfServiceOrderId());
        contentValues.put("selfServiceOrderIds", gson.toJson(ticketAdd.getSelfServiceOrderIds()));
        // The hang-receipt flag follows from whether a hang time is present: a non-empty
        // hangDatetime stores both the time and flag 1, anything else stores flag 0.
        if (!TextUtils.isEmpty(ticketAdd.getHangDatetime())) {
            contentValues.put("hangDatetime", ticketAdd.getHangDatetime());
            contentValues.put("isHangReceipt", 1);
        } else {
            contentValues.put("isHangReceipt", 0);
        }
        contentValues.put("ticketGroupUid", ticketAdd.getTicketGroupUid());
        contentValues.put("selfServiceOrderSimpleInfos", gson.toJson(ticketAdd.getSelfServiceOrderSimpleInfos()));
        contentValues.put("isWholeTicketRefund", ticketAdd.getIsWholeTicketRefund());
        contentValues.put("allProductHasRefund", ticketAdd.getAllProductHasRefund());
        contentValues.put("completeType", ticketAdd.getCompleteType());
        contentValues.put("hangOrderTempUids", gson.toJson(ticketAdd.getHangOrderTempUids()));
        contentValues.put("sourceOrderInfo", JsonUtil.getGson().toJson(ticketAdd.getSourceOrderInfo()));
        // The appointment uid from the source order info is stored as a one-element JSON list,
        // e.g. 123 becomes "[123]", which is the shape getAppointmentUids and readTicket parse.
        // With no appointment uid the key is left out.
        Long appointmentUid = ticketAdd.getSourceOrderInfo() == null ? null : ticketAdd.getSourceOrderInfo().getAppointmentUid();
        if (appointmentUid != null) {
            contentValues.put("appointmentUids", gson.toJson(Collections.singletonList(appointmentUid)));
        }

        return contentValues;
    }

    private ContentValues buildValuesFromTicket(Ticket ticket) {
        // Builds the full row for both insertTicket and updateTicket. It dereferences
        // sdkTicket.getSdkCustomer() several times, so the customer must be non-null. readTicket
        // always supplies one, using a placeholder with uid 0 when needed.
        SdkTicket sdkTicket = ticket.getSdkTicket();
        ContentValues contentValues = new ContentValues();
        contentValues.put("userId", 0);
        contentValues.put("uid", sdkTicket.getUid());
        AppLogger.logDebug("QQQQQQ deliveryId = " + sdkTicket.getSdkTicketDeliveryType());
        // deliveryId is 0 when the ticket has no delivery type. readTicket maps the stored id back
        // through SdkTicketDeliveryTypeEnum.
        contentValues.put("deliveryId", sdkTicket.getSdkTicketDeliveryType() == null ? 0L : sdkTicket.getSdkTicketDeliveryType().getId());
        contentValues.put("sn", sdkTicket.getSn());
        contentValues.put("datetime", sdkTicket.getDatetime());
        contentValues.put("totalAmount", MoneyUtil.formatAmount(sdkTicket.getTotalAmount()));
        contentValues.put("totalProfit", MoneyUtil.formatAmount(sdkTicket.getTotalProfit()));
        contentValues.put("discount", MoneyUtil.formatAmount(sdkTicket.getDiscount()));
        contentValues.put("rounding", MoneyUtil.formatAmount(sdkTicket.getRounding()));
        contentValues.put("payMethod", sdkTicket.getPayMethod());
        contentValues.put("reversed", sdkTicket.getReversed());
        contentValues.put("locked", sdkTicket.getLocked());
        contentValues.put("refund", sdkTicket.getRefund());
        // cashierUid is put only when a cashier is attached. On insert the column then stays NULL;
        // on updateTicket the stored cashier is left unchanged, because an update only touches
        // keys present in the values.
        if (sdkTicket.getSdkCashier() != null) {
            contentValues.put("cashierUid", sdkTicket.getSdkCashier().getUid());
        }
        AppLogger.logDebug("DDDDDD getSdkCustomer.uid=" + sdkTicket.getSdkCustomer().getUid());
        contentValues.put("customerUid", sdkTicket.getSdkCustomer().getUid());
        contentValues.put("takeMoney", MoneyUtil.formatAmount(ticket.getTakeMoney()));
        contentValues.put("changeMoney", MoneyUtil.formatAmount(ticket.getChangeMoney()));
        contentValues.put("customerBalance", MoneyUtil.formatAmount(ticket.getCustomerBalance()));
        contentValues.put("customerPoint", MoneyUtil.formatAmount(ticket.getCustomerPoint()));
        contentValues.put("sentState", ticket.getSentState());
        contentValues.put("printState", ticket.getPrintedState());
        AppLogger.logDebug("KKKKKKKDDD webOrderNo = " + sdkTicket.getWebOrderNo());
        contentValues.put("webOrderNo", sdkTicket.getWebOrderNo());
        contentValues.put("lakalaOrderNo", sdkTicket.getLakalaOrderNo());
        contentValues.put("sellTicketUid", ticket.getSellTicketUid());
        contentValues.put("alreadyCalculatePointToMoney", ticket.getAlreadyCalculatePointToMoney());
        contentValues.put("customerRewardPoint", MoneyUtil.formatAmount(ticket.getCustomerRewardPoint()));
        contentValues.put("reverCashierUid", ticket.getReverCashierUid());
        contentValues.put("reverTime", ticket.getReverTime());
        contentValues.put("reverRemark", ticket.getReverRemark());
        contentValues.put("appliedMoneyFromCustomerPoint", MoneyUtil.formatAmount(ticket.getAppliedMoneyFromCustomerPoint()));
        contentValues.put("markNo", ticket.getMarkNO());
        // Stored as JSON of the ticket's restaurant table list; readTicket parses it back as
        // List<SdkRestaurantTable>, and readTicketAdds rebuilds table info from the same column.
        contentValues.put("tables", gson.toJson(ticket.getSdkRestaurantTables()));
        contentValues.put("remark", ticket.getRemark());
        contentValues.put("taxFee", MoneyUtil.formatAmount(sdkTicket.getTaxFee()));
        contentValues.put("serviceFee", MoneyUtil.formatAmount(sdkTicket.getServiceFee()));
        contentValues.put("peopleNum", sdkTicket.getPeopleNum());
        contentValues.put("spendOutStore", sdkTicket.getSpendOutStore());
        contentValues.put("sdkGuider", gson.toJson(ticket.getSdkGuider()));
        contentValues.put("userTicketTagUids", gson.toJson(ticket.getUserTicketTagUids()));
        contentValues.put("surchargeAmount", MoneyUtil.formatSignedAmount(ticket.getSurchargeAmount()));
        contentValues.put("stockFlowType", ticket.getStockFlowType());
        contentValues.put("prePay", ticket.getPrePay());
        AppLogger.logWithTag("dbg", "insert ticket  prepay = == " + ticket.getPrePay());
        contentValues.put("warehouseUserId", ticket.getWarehouseUserId());
        contentValues.put("warehouseUserName", ticket.getWarehouseUserName());
        contentValues.put("externalOrderNo", ticket.getExternalOrderNo());
        contentValues.put("localOrderNo", ticket.getLocalOrderNo());
        contentValues.put("isHangReceipt", ticket.getIsHangReceipt());
        contentValues.put("shippingFee", MoneyUtil.formatAmount(sdkTicket.getShippingFee()));
        contentValues.put("pickupType", ticket.getPickupType());
        contentValues.put("saleGuiderList", gson.toJson(ticket.getSaleGuiderList()));
        contentValues.put("hangOrderTempUids", gson.toJson(ticket.getHangOrderTempUids()));
        contentValues.put("gratuity", MoneyUtil.formatAmount(sdkTicket.getGratuity()));
        contentValues.put("creditAmount", MoneyUtil.formatAmount(sdkTicket.getCreditAmount()));
        contentValues.put("ticketCustomerPassProductCostPrints", gson.toJson(ticket.getTicketCustomerPassProductCostPrints()));
        contentValues.put("ticketNextConsumptionReminder", gson.toJson(sdkTicket.getSdkTicketNextConsumptionReminder()));
        contentValues.put("pointExchangeRuleUserId", sdkTicket.getPointExchangeRuleUserId());
        contentValues.put("pointExchangeRuleUid", sdkTicket.getPointExchangeRuleUid());
        contentValues.put("pointExchangeQuantity", sdkTicket.getPointExchangeQuantity());
        contentValues.put("discountDetails", gson.toJson(sdkTicket.getDiscountDetails(), new TypeToken<ArrayList<TicketDiscountDetailDto>>() {
        }.getType()));
        contentValues.put("originalTotalAmount", MoneyUtil.formatAmount(sdkTicket.getOriginalTotalAmount()));
        contentValues.put("totalOriginalMoneyWithTax", MoneyUtil.formatAmount(sdkTicket.getTotalOriginalMoneyWithTax()));
        contentValues.put("shippingFeeOrign", MoneyUtil.formatAmount(sdkTicket.getShippingFeeOrign()));
        contentValues.put("notNeedRewardPoint", ticket.getNotNeedRewardPoint());
        contentValues.put("cashCouponPaySummary", gson.toJson(ticket.getCashCouponPaySummary()));
        contentValues.put("reservationTime", ticket.getReservationTime());
        contentValues.put("customerNumber", sdkTicket.getSdkCustomer().getNumber());
        contentValues.put("customerTel", sdkTicket.getSdkCustomer().getTel());
        contentValues.put("isSelfCashiering", ticket.getIsSelfCashiering());
        // One column holds either coupon format: the V2 list when it is non-empty, otherwise the
        // older list. readTicket tells them apart by checking whether the JSON contains
        // "productDiscountType".
        List<?> usePrepareCoupons;
        if (ListUtils.isNotEmpty(ticket.getUsePrepareCouponV2s())) {
            usePrepareCoupons = ticket.getUsePrepareCouponV2s();
        } else {
            usePrepareCoupons = ticket.getUsePrepareCoupons();
        }
        contentValues.put("usePrepareCoupons", gson.toJson(usePrepareCoupons));
        contentValues.put("selfServiceOrderId", ticket.getSelfServiceOrderId());
        contentValues.put("inStoreTime", ticket.getInStoreTime());
        // appointmentUids is put only for a non-empty list, so updating a ticket without
        // appointments keeps the stored value and does not clear it.
        if (ListUtils.isNotEmpty(ticket.getAppointmentUids())) {
            contentValues.put("appointmentUids", gson.toJson(ticket.getAppointmentUids()));
        }
        contentValues.put("sourceOrderInfo", JsonUtil.getGson().toJson(ticket.getSourceOrderInfo()));
        contentValues.put("isWholeTicketRefund", sdkTicket.getIsWholeTicketRefund());

        // packageFee, productOrderPackages, taxFeeOrign, coverChargeOrign and serviceFeeOrign are
        // written only when present. On update, a missing value therefore leaves the stored one in
        // place; on insert it leaves the column NULL.
        if (sdkTicket.getPackageFee() != null) {
            contentValues.put("packageFee", MoneyUtil.formatOptionalAmount(sdkTicket.getPackageFee()));
        }
        if (ListUtils.isNotEmpty(ticket.getProductOrderPackages())) {
            contentValues.put("productOrderPackages", gson.toJson(ticket.getProductOrderPackages()));
        }
        contentValues.put("selfServiceOrderIds", gson.toJson(ticket.getSelfServiceOrderIds()));
        // The boolean exchange-mode flag is stored as 1 or 0; readTicket maps only 1 back to true.
        contentValues.put("isExchangeMode", ticket.getIsExchangeMode() ? 1 : 0);
        contentValues.put("ticketGroupUid", ticket.getTicketGroupUid());
        contentValues.put("hangDatetime", ticket.getHangDatetime());
        contentValues.put("webOriginalOrderSource", ticket.getWebOriginalOrderSource());
        contentValues.put("webOriginalDeliveryType", ticket.getWebOriginalDeliveryType());
        if (sdkTicket.getTaxFeeOrign() != null) {
            contentValues.put("taxFeeOrign", MoneyUtil.formatAmount(sdkTicket.getTaxFeeOrign()));
        }
        contentValues.put("customerBalanceUsedLog", ticket.getCustomerBalanceUsedLog());
        contentValues.put("tableQuantity", ticket.getTableQuantity());
        contentValues.put("selfServiceOrderSimpleInfos", gson.toJson(ticket.getSelfServiceOrderSimpleInfos()));
        contentValues.put("allProductHasRefund", sdkTicket.getAllProductHasRefund());
        contentValues.put("completeType", sdkTicket.getCompleteType());
        contentValues.put("selfServiceOrderExtData", ticket.getSelfServiceOrderExtData());
        if (sdkTicket.getCoverChargeOrign() != null) {
            contentValues.put("coverChargeOrign", MoneyUtil.formatAmount(sdkTicket.getCoverChargeOrign()));
        }
        if (sdkTicket.getServiceFeeOrign() != null) {
            contentValues.put("serviceFeeOrign", MoneyUtil.formatAmount(sdkTicket.getServiceFeeOrign()));
        }
        contentValues.put("extInfo", ticket.getExtInfo());

        return contentValues;
    }

    /**
     * Lazy singleton, synchronized so two threads calling it at once cannot build two instances
     * that each hold their own handle.
     */
    public static synchronized TicketDao getInstance() {
        if (instance == null) {
            instance = new TicketDao();
        }
        return instance;
    }

    private Map<String, BigDecimal> parseDiscountTotals(String discountDetails) {
        // Totals discount amounts per discountType from the stored JSON list. Each entry uses
        // discountTotalAmount, or discountAmount when that is null, and adds its absolute value.
        // Entries with no type or no amount are skipped. Example: {A,-3}, {A, amount 2}, {B,1}
        // gives A=5, B=1. Empty text or a parse failure returns an empty map; an exception
        // part-way through returns what had been summed so far.
        Map<String, BigDecimal> discountTotals = new HashMap<>(8);
        if (TextUtils.isEmpty(discountDetails)) {
            return discountTotals;
        }

        try {
            Type type = new TypeToken<ArrayList<SdkDiscountDetail>>() {
            }.getType();
            List<SdkDiscountDetail> details = gson.fromJson(discountDetails, type);
            if (!ListUtils.isNotEmpty(details)) {
                return discountTotals;
            }

            for (SdkDiscountDetail detail : details) {
                if (detail == null || TextUtils.isEmpty(detail.getDiscountType())) {
                    continue;
                }

                BigDecimal discountAmount = detail.getDiscountTotalAmount();
                if (discountAmount == null) {
                    discountAmount = detail.getDiscountAmount();
                }
                if (discountAmount == null) {
                    continue;
                }

                discountAmount = discountAmount.abs();
                BigDecimal current = discountTotals.get(detail.getDiscountType());
                if (current == null) {
                    discountTotals.put(detail.getDiscountType(), discountAmount);
                } else {
                    discountTotals.put(detail.getDiscountType(), current.add(discountAmount));
                }
            }
        } catch (Exception ignore) {
        }

        return discountTotals;
    }

    private String getTableColumns(String tableName) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            StringBuilder columns = new StringBuilder();
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (columns.length() > 0) {
                    columns.append(',');
                }
                columns.append(cursor.getString(nameIndex));
            }
            return columns.toString();
        } catch (Exception e) {
            AppLogger.getInstance().logError("查询表字段失败：table=", tableName, ", error=", e);
            return "query_column_error";
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * 查询餐桌列表
     */
    private List<SdkRestaurantTable> findRestaurantTables(TicketOnTable tableOnTickets) {
        // Requires a table uid and an area uid on the top-level entry, otherwise it returns null.
        // It also returns null when nothing matches, so callers never get an empty list and can
        // test for null alone.
        if (tableOnTickets == null || tableOnTickets.getTableUid() == null || tableOnTickets.getTableAreaUid() == null) {
            return null;
        }

        List<SdkRestaurantTable> sdkRestaurantTables = new ArrayList<>();
        List<TicketOnTable> tableOnTicketsList = tableOnTickets.getDetails();
        // With more than one detail entry, the call works in batch mode and matches every detail
        // by table name. Otherwise only the top-level entry is matched by table uid.
        boolean isBatch = tableOnTicketsList != null && tableOnTicketsList.size() > 1;

        List<TicketOnTable> tempTableOnTicketsList = new ArrayList<>();
        if (isBatch) {
            tempTableOnTicketsList.addAll(tableOnTicketsList);
        } else {
            tempTableOnTicketsList.add(tableOnTickets);
        }

        // Caches the tables of each area by area uid, so several details in the same area query
        // RestaurantAreaDao only once.
        Map<Long, List<SdkRestaurantTable>> restaurantAreaListMap = new HashMap<>();
        for (TicketOnTable tableOnTicket : tempTableOnTicketsList) {
            // In batch mode a detail without a table name is skipped; in single mode the name is
            // not needed.
            if (tableOnTicket != null && tableOnTicket.getTableAreaUid() != null
                    && (!isBatch || tableOnTicket.getTableName() != null)) {
                Long tableAreaUid = tableOnTicket.getTableAreaUid();
                List<SdkRestaurantTable> restaurantTables = restaurantAreaListMap.get(tableAreaUid);
                if (restaurantTables == null) {
                    restaurantTables = new ArrayList<>();
                    // Only areas whose areaType is NULL or 0 are searched, so tables in other area
                    // types never match.
                    List<SdkRestaurantArea> restaurantAreas = RestaurantAreaDao.getInstance()
                            .queryAreas("uid=? AND (areaType is null OR areaType=?)",
                                    new String[]{String.valueOf(tableAreaUid), "0"});
                    for (SdkRestaurantArea area : restaurantAreas) {
                        if (area != null && area.getSdkRestaurantTables() != null) {
                            restaurantTables.addAll(area.getSdkRestaurantTables());
                        }
                    }
                    restaurantAreaListMap.put(tableAreaUid, restaurantTables);
                }

                for (SdkRestaurantTable table : restaurantTables) {
                    if (table == null) {
                        continue;
                    }
                    // Batch mode keeps every table whose name equals the detail's name, so two
                    // tables with the same name in one area are both added. Single mode stops at
                    // the first uid match.
                    if (isBatch) {
                        if (tableOnTicket.getTableName().equals(table.getName())) {
                            sdkRestaurantTables.add(table);
                        }
                    } else if (table.getUid() == tableOnTicket.getTableUid()) {
                        sdkRestaurantTables.add(table);
                        break;
                    }
                }
            }
        }

        return sdkRestaurantTables.isEmpty() ? null : sdkRestaurantTables;
    }

    /**
     * 解析Ticket
     */
    private Ticket readTicket(Cursor cursor) {
        // Maps the row the cursor currently points at and never moves the cursor. Core columns are
        // read by fixed schema position and later ones by name. Names missing from the cursor are
        // guarded by index > -1 checks, so the field keeps its default.
        cursor.getLong(1);
        long uid = cursor.getLong(2);
        int deliveryId = cursor.getInt(3);
        String sn = cursor.getString(4);
        String datetime = cursor.getString(5);
        BigDecimal totalAmount = MoneyUtil.fromDouble(cursor.getDouble(6));
        BigDecimal totalProfit = MoneyUtil.fromDouble(cursor.getDouble(7));
        BigDecimal discount = MoneyUtil.fromDouble(cursor.getDouble(8));
        BigDecimal rounding = MoneyUtil.fromDouble(cursor.getDouble(9));
        String payMethod = cursor.getString(10);
        int reversed = cursor.getInt(11);
        int locked = cursor.getInt(12);
        int refund = cursor.getInt(13);
        long cashierUid = cursor.getLong(14);
        long customerUid = cursor.getLong(15);

        String webOrderNo = cursor.getString(22);
        String lakalaOrderNo = cursor.getString(23);
        long sellTicketUid = cursor.getLong(25);
        int alreadyCalculatePointToMoney = cursor.getInt(26);

        BigDecimal taxFee = MoneyUtil.fromDouble(cursor.getDouble(34));
        BigDecimal serviceFee = MoneyUtil.fromDouble(cursor.getDouble(35));

        // peopleNum and spendOutStore keep NULL as null rather than turning it into 0, so "not
        // recorded" stays distinct from zero.
        final Integer peopleNum = cursor.isNull(36) ? null : cursor.getInt(36);
        final Integer spendOutStore = cursor.isNull(37) ? null : cursor.getInt(37);
        String guiderString = cursor.getString(38);
        SdkGuider sdkGuider = null;
        if (StringUtil.isNotEmpty(guiderString)) {
            sdkGuider = gson.fromJson(guiderString, SdkGuider.class);
        }
        String userTicketTagUids = cursor.getString(39);

        int stockFlowType = cursor.getInt(cursor.getColumnIndex("stockFlowType"));
        int prePay = cursor.getInt(cursor.getColumnIndex("prePay"));
        long warehouseUserId = cursor.getLong(cursor.getColumnIndex("warehouseUserId"));
        String warehouseUserName = cursor.getString(cursor.getColumnIndex("warehouseUserName"));

        String externalOrderNo = cursor.getString(cursor.getColumnIndex("externalOrderNo"));
        String localOrderNo = cursor.getString(cursor.getColumnIndex("localOrderNo"));
        int isHangReceipt = cursor.getInt(cursor.getColumnIndex("isHangReceipt"));

        BigDecimal shippingFee = MoneyUtil.fromDouble(cursor.getDouble(cursor.getColumnIndex("shippingFee")));
        int pickupType = cursor.getInt(cursor.getColumnIndex("pickupType"));
        String saleGuiderString = cursor.getString(cursor.getColumnIndex("saleGuiderList"));
        String hangOrderTempUids = cursor.getString(cursor.getColumnIndex("hangOrderTempUids"));

        BigDecimal gratuity = MoneyUtil.fromDouble(cursor.getDouble(cursor.getColumnIndex("gratuity")));
        BigDecimal creditAmount = MoneyUtil.fromDouble(cursor.getDouble(cursor.getColumnIndex("creditAmount")));
        String ticketCustomerPassProductCostPrints = cursor.getString(cursor.getColumnIndex("ticketCustomerPassProductCostPrints"));

        // From here the optional columns are looked up by name, and a value is applied only when
        // the column exists (and, for some, is not NULL), so the object's defaults survive
        // otherwise.
        int index = cursor.getColumnIndex("ticketNextConsumptionReminder");
        SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder = null;
        if (index > -1 && !cursor.isNull(index)) {
            String reminderString = cursor.getString(index);
            sdkTicketNextConsumptionReminder = gson.fromJson(reminderString, SdkTicketNextConsumptionReminder.class);
        }
        int isSelfCashiering = 0;
        index = cursor.getColumnIndex("isSelfCashiering");
        if (index > -1 && !cursor.isNull(index)) {
            isSelfCashiering = cursor.getInt(index);
        }
        int pointExchangeRuleUserId = 0;
        index = cursor.getColumnIndex("pointExchangeRuleUserId");
        if (index > -1) {
            pointExchangeRuleUserId = cursor.getInt(index);
        }
        long pointExchangeRuleUid = 0;
        index = cursor.getColumnIndex("pointExchangeRuleUid");
        if (index > -1) {
            pointExchangeRuleUid = cursor.getLong(index);
        }
        int pointExchangeQuantity = 0;
        index = cursor.getColumnIndex("pointExchangeQuantity");
        if (index > -1) {
            pointExchangeQuantity = cursor.getInt(index);
        }
        // 折扣详情
        String discountDetailsStr = cursor.getString(cursor.getColumnIndex("discountDetails"));

        BigDecimal originalTotalAmount = MoneyUtil.fromDouble(cursor.getDouble(cursor.getColumnIndex("originalTotalAmount")));
        BigDecimal totalOriginalMoneyWithTax = MoneyUtil.fromDouble(cursor.getDouble(cursor.getColumnIndex("totalOriginalMoneyWithTax")));
        BigDecimal shippingFeeOrign = MoneyUtil.fromDouble(cursor.getDouble(cursor.getColumnIndex("shippingFeeOrign")));

        SdkCashier sdkCashier = null;
        // The cashier is loaded by uid from CashierDao, and its auth list is replaced with an
        // empty one so the ticket does not carry permissions. With no match the cashier stays
        // null.
        ArrayList<SdkCashier> sdkCashiers = CashierDao.getInstance().queryCashiers("uid=?", new String[]{cashierUid + ""});
        if (sdkCashiers.size() > 0) {
            sdkCashier = sdkCashiers.get(0);
            sdkCashier.setSdkCashierAuths(new ArrayList<>());
        }

        TicketCustomerDao ticketCustomerDao = TicketCustomerDao.getInstance();
        SdkCustomer sdkCustomer = null;
        // The customer comes from the per-ticket customer snapshot found by sn. When customerUid
        // is 0 or no snapshot exists, a placeholder with uid 0 and the epoch as created date is
        // used, so the resulting ticket always has a non-null customer.
        if (customerUid != 0) {
            List<TicketCustomer> ticketCustomers = ticketCustomerDao.queryTicketCustomers("sn=?", new String[]{sn});
            if (ticketCustomers.size() > 0) {
                sdkCustomer = ticketCustomers.get(0).getSdkCustomer();
            } else {
                sdkCustomer = new SdkCustomer(0L);
                sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
            }
        } else {
            sdkCustomer = new SdkCustomer(0L);
            sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
        }

        // The stored deliveryId is turned back into a delivery type through the enum;
        // buildValuesFromTicket wrote 0 when there was none.
        SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.getSdkTicketDeliveryType(deliveryId);

        SdkTicket sdkTicket = new SdkTicket(uid, sdkCashier, sdkCustomer, sdkTicketDeliveryType, sn, datetime, totalAmount, totalProfit,
                discount, rounding, payMethod, refund, reversed, locked, webOrderNo, lakalaOrderNo);

        sdkTicket.setTaxFee(taxFee);
        sdkTicket.setServiceFee(serviceFee);
        sdkTicket.setPeopleNum(peopleNum);
        sdkTicket.setSpendOutStore(spendOutStore);
        sdkTicket.setShippingFee(shippingFee);
        sdkTicket.setGratuity(gratuity);
        sdkTicket.setCreditAmount(creditAmount);
        sdkTicket.setSdkTicketNextConsumptionReminder(sdkTicketNextConsumptionReminder);
        sdkTicket.setPointExchangeRuleUserId(pointExchangeRuleUserId);
        sdkTicket.setPointExchangeRuleUid(pointExchangeRuleUid);
        sdkTicket.setPointExchangeQuantity(pointExchangeQuantity);
        if (!TextUtils.isEmpty(discountDetailsStr)) {
            sdkTicket.setDiscountDetails(gson.fromJson(discountDetailsStr, new TypeToken<ArrayList<TicketDiscountDetailDto>>() {
            }.getType()));
        }
        sdkTicket.setTotalOriginalMoneyWithTax(totalOriginalMoneyWithTax);
        sdkTicket.setShippingFeeOrign(shippingFeeOrign);

        BigDecimal takeMoney = MoneyUtil.fromDouble(cursor.getDouble(16));
        BigDecimal changeMoney = MoneyUtil.fromDouble(cursor.getDouble(17));
        BigDecimal customerBalance = MoneyUtil.fromDouble(cursor.getDouble(18));
        BigDecimal customerPoint = MoneyUtil.fromDouble(cursor.getDouble(19));
        int sentState = cursor.getInt(20);
        int printedState = cursor.getInt(21);
        BigDecimal customerRewardPoint = MoneyUtil.fromDouble(cursor.getDouble(27));
        Long reverCashierUid = cursor.getLong(28);
        String reverTime = cursor.getString(29);
        String reverRemark = cursor.getString(30);
        BigDecimal appliedMoneyFromCustomerPoint = MoneyUtil.fromDouble(cursor.getDouble(31));
        String markNo = cursor.getString(32);
        String tables = cursor.getString(33);
        String remark = cursor.getString(24);
        Integer notNeedRewardPoint = cursor.getInt(cursor.getColumnIndex("notNeedRewardPoint"));

        Type type = new com.google.gson.reflect.TypeToken<List<SdkRestaurantTable>>() {
        }.getType();
        // The tables column defaults to '[]', so a row saved without tables parses to an empty
        // list.
        List<SdkRestaurantTable> tableList = gson.fromJson(tables, type);

        index = cursor.getColumnIndex("packageFee");
        if (index > -1) {
            sdkTicket.setPackageFee(MoneyUtil.fromDouble(cursor.getDouble(index)));
        }

        Ticket ticket = new Ticket(sdkTicket, takeMoney, changeMoney, customerBalance, customerPoint, sentState, printedState);
        ticket.setCustomerRewardPoint(customerRewardPoint);
        ticket.setReverCashierUid(reverCashierUid);
        ticket.setReverTime(reverTime);
        ticket.setReverRemark(reverRemark);
        ticket.setAppliedMoneyFromCustomerPoint(appliedMoneyFromCustomerPoint);
        ticket.setMarkNO(markNo);
        ticket.setSdkRestaurantTables(tableList);
        ticket.setRemark(remark);
        // Related data is loaded per ticket from other tables: payments and prepaid card costs by
        // sn, and shopping card costs, used coupons and subsidies by ticket uid, each in a
        // separate query.
        ticket.setSdkTicketpayments(PaymentTable.getInstance().queryPaymentsWhere("sn=?", new String[]{sn}));

        ShoppingCardCostDao shoppingCardCostDao = ShoppingCardCostDao.getInstance();
        List<ShoppingCardCost> shoppingCardCosts = shoppingCardCostDao.queryCosts("ticketUid=?", new String[]{uid + ""});
        ticket.setShoppingCardCostList(shoppingCardCosts);
        ticket.setSdkGuider(sdkGuider);
        if (StringUtil.isNotEmpty(userTicketTagUids)) {
            Type tagType = new com.google.gson.reflect.TypeToken<List<Long>>() {
            }.getType();
            ticket.setUserTicketTagUids(gson.fromJson(userTicketTagUids, tagType));
        }
        ticket.setSurchargeAmount(MoneyUtil.fromDouble(cursor.getDouble(40)));

        ticket.setStockFlowType(stockFlowType);
        ticket.setPrePay(prePay);
        ticket.setWarehouseUserId(warehouseUserId);
        ticket.setWarehouseUserName(warehouseUserName);
        ticket.setExternalOrderNo(externalOrderNo);
        ticket.setLocalOrderNo(localOrderNo);
        ticket.setSellTicketUid(sellTicketUid);
        ticket.setAlreadyCalculatePointToMoney(alreadyCalculatePointToMoney);
        ticket.setIsHangReceipt(isHangReceipt);

        // 预制卡消费
        List<PrepaidCardCost> prepaidCardCostList = PrepaidCardCostDao.getInstance()
                .queryCosts("sn=?", new String[]{sn});
        if (ListUtils.isNotEmpty(prepaidCardCostList)) {
            ticket.setPrepaidCardCostList(prepaidCardCostList);
        }

        ticket.setPickupType(pickupType);
        if (StringUtil.isNotEmpty(saleGuiderString)) {
            Type saleGuiderType = new TypeToken<ArrayList<SdkSaleGuider>>() {
            }.getType();
            ticket.setSaleGuiderList(gson.fromJson(saleGuiderString, saleGuiderType));
        }
        if(StringUtil.isNotEmpty(hangOrderTempUids)) {
            Type hangOrderTempUidsType = new com.google.gson.reflect.TypeToken<List<Long>>() {
            }.getType();
            ticket.setHangOrderTempUids(gson.fromJson(hangOrderTempUids, hangOrderTempUidsType));
        }
        if(StringUtil.isNotEmpty(ticketCustomerPassProductCostPrints)) {
            ticket.setTicketCustomerPassProductCostPrints(gson.fromJson(ticketCustomerPassProductCostPrints, new TypeToken<ArrayList<TicketCustomerPassProductCostPrint>>(){}.getType()));
        }
        // The extension row is looked up by ticket uid, and its pending order number is copied
        // onto the ticket only when the row exists.
        TicketExt ticketExt = TicketExtDao.getInstance().queryExt(ticket.getSdkTicket().getUid());
        if (ticketExt != null) {
            ticket.setTicketExt(ticketExt);
            ticket.setPendingOrderNo(ticketExt.getPendingOrderNo());
        }
        ticket.setTicketUsedCoupons(TicketUsedCouponDao.getInstance().queryUsedCoupons("ticketUid=?", new String[]{uid + ""}));
        ArrayList<SubsidyAmount> subsidyAmounts = SubsidyAmountDao.getInstance()
                .queryAmounts("ticketUid=?", new String[]{uid + ""});
        if (ListUtils.isNotEmpty(subsidyAmounts)) {
            ticket.setSubsidyAmoutList(subsidyAmounts);
        }
        ticket.setNotNeedRewardPoint(notNeedRewardPoint);
        ticket.setIsSelfCashiering(isSelfCashiering);
        index = cursor.getColumnIndex("cashCouponPaySummary");
        if (index > -1 && !cursor.isNull(index)) {
            String cashCouponPaySummaryStr = cursor.getString(index);
            ticket.setCashCouponPaySummary(gson.fromJson(cashCouponPaySummaryStr, CashCouponPaySummary.class));
        }
        index = cursor.getColumnIndex("reservationTime");
        if (index > -1) {
            ticket.setReservationTime(cursor.getString(index));
        }

        index = cursor.getColumnIndex("usePrepareCoupons");
        if (index > -1) {
            String usePrepareCouponsStr = cursor.getString(index);
            if (StringUtil.isNotEmpty(usePrepareCouponsStr)) {
                // Mirrors the write side: JSON containing "productDiscountType" is read as the V2
                // coupon list, any other non-empty text as the older list.
                if (usePrepareCouponsStr.contains("productDiscountType")) {
                    ticket.setUsePrepareCouponV2s(gson.fromJson(usePrepareCouponsStr, new TypeToken<List<UsePrepareCouponV2>>() {
                    }.getType()));
                } else {
                    ticket.setUsePrepareCoupons(gson.fromJson(usePrepareCouponsStr, new TypeToken<List<UsePrepareCoupon>>() {
                    }.getType()));
                }
            }
        }

        index = cursor.getColumnIndex("selfServiceOrderId");
        if (index > -1) {
            ticket.setSelfServiceOrderId(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("inStoreTime");
        if (index > -1) {
            ticket.setInStoreTime(cursor.getString(index));
        }

        index = cursor.getColumnIndex("appointmentUids");
        if (index > -1) {
            String json = cursor.getString(index);
            if (StringUtil.isNotEmpty(json)) {
                ticket.setAppointmentUids(gson.fromJson(json, new TypeToken<List<Long>>() {
                }.getType()));
            }
        }
        index = cursor.getColumnIndex("sourceOrderInfo");
        if (index > -1) {
            if (!cursor.isNull(index)) {
                String str = cursor.getString(index);
                TicketSourceOrderInfo sourceOrderInfo = JsonUtil.getGson().fromJson(str, TicketSourceOrderInfo.class);
                ticket.setSourceOrderInfo(sourceOrderInfo);
            }
        }

        // selfServiceOrderIds
        index = cursor.getColumnIndex("selfServiceOrderIds");
        if (index > -1) {
            String idsStr = cursor.getString(index);
            Set<Long> selfServiceOrderIds = gson.fromJson(idsStr, new TypeToken<Set<Long>>() {
            }.getType());
            ticket.setSelfServiceOrderIds(selfServiceOrderIds);
        }
        // isExchangeMode
        index = cursor.getColumnIndex("isExchangeMode");
        if (index > -1) {
            ticket.setIsExchangeMode(cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("ticketGroupUid");
        if (index > -1) {
            ticket.setTicketGroupUid(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("hangDatetime");
        if (index > -1) {
            ticket.setHangDatetime(cursor.getString(index));
        }
        index = cursor.getColumnIndex("webOriginalOrderSource");
        if (index > -1) {
            ticket.setWebOriginalOrderSource(cursor.getString(index));
        }
        index = cursor.getColumnIndex("webOriginalDeliveryType");
        if (index > -1) {
            ticket.setWebOriginalDeliveryType(cursor.getInt(index));
        }
        // uploadCount is applied only when the value read is not negative.
        int uploadCountIndex = cursor.getColumnIndex("uploadCount");
        int uploadCount = cursor.getInt(uploadCountIndex);
        if (uploadCount > -1) {
            ticket.setUploadCount(uploadCount);
        }
        index = cursor.getColumnIndex("customerBalanceUsedLog");
        if (index > -1) {
            ticket.setCustomerBalanceUsedLog(cursor.getString(index));
        }
        index = cursor.getColumnIndex("tableQuantity");
        if (index > -1) {
            if (!cursor.isNull(index)) {
                ticket.setTableQuantity(cursor.getInt(index));
            }
        }
        // selfServiceOrderSimpleInfos
        index = cursor.getColumnIndex("selfServiceOrderSimpleInfos");
        if (index > -1) {
            String idsStr = cursor.getString(index);
            List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos = gson.fromJson(idsStr, new TypeToken<List<SelfServiceOrderSimpleInfo>>() {
            }.getType());
            ticket.setSelfServiceOrderSimpleInfos(selfServiceOrderSimpleInfos);
        }
        // 自助点餐订单的信息
        index = cursor.getColumnIndex("selfServiceOrderExtData");
        if (index > -1) {
            ticket.setSelfServiceOrderExtData(cursor.getString(index));
        }
        
        index = cursor.getColumnIndex("extInfo");
        if (index > -1) {
            ticket.setExtInfo(cursor.getString(index));
        }

        return ticket;
    }

    public static int getRetentionDays() {
        // Returns the retention window as a negative day offset, ready for the date helpers. A
        // custom setting gives -days, or -7 when days is not positive (e.g. 14 gives -14).
        // Otherwise the POS setting maps 1 to -10, 2 to -15 and 3 to -30. Setting 0 gives -7, or
        // -2 when either retention feature switch is on. Any other value also gives -7.
        if (AppSettings.customRetentionEnabled) {
            int days = AppSettings.customRetentionDays;
            return -(days > 0 ? days : 7);
        }

        int days = -7;
        switch (PosSettings.getTicketSaveTimeValue()) {
            case 0:
                if (FeatureSwitch.isLimitedRetention() || FeatureSwitch.isStrictRetention()) {
                    days = -2;
                }
                break;
            case 1:
                days = -10;
                break;
            case 2:
                days = -15;
                break;
            case 3:
                days = -30;
                break;
        }
        return days;
    }

    /**
     * Sums totalAmount over the non-reversed tickets of one group, skipping any ticket whose
     * hangOrderTempUids list contains an excluded uid. Example: rows (10, [5]) and (20, [7]) with
     * excluded {5} give 20. excludedTicketUids must be non-null once a row has a uid list. Amounts
     * pass through MoneyUtil.fromDouble.
     */
    public BigDecimal sumAmountExcluding(long ticketGroupUid, Set<Long> excludedTicketUids) {
        BigDecimal sum = BigDecimal.ZERO;
        Cursor cursor = database.query("ticket", new String[]{"totalAmount", "hangOrderTempUids"},
                "ticketGroupUid=? and reversed=?", new String[]{String.valueOf(ticketGroupUid), "0"}, null, null, null);
        if (cursor != null) {
            try {
                Type type = new TypeToken<List<Long>>() {
                }.getType();
                while (cursor.moveToNext()) {
                    String tempHangUidsStr = cursor.getString(1);
                    List<Long> tempHangUids = null;
                    if (StringUtil.isNotEmpty(tempHangUidsStr)) {
                        tempHangUids = gson.fromJson(tempHangUidsStr, type);
                    }
                    boolean hit = false;
                    if (tempHangUids != null) {
                        for (Long uid : tempHangUids) {
                            if (excludedTicketUids.contains(uid)) {
                                hit = true;
                                break;
                            }
                        }
                    }
                    if (!hit) {
                        sum = sum.add(MoneyUtil.fromDouble(cursor.getDouble(0)));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return sum;
    }

    /**
     * The limit "0,1" means offset 0 and at most one row, so the count is 0 or 1 and the query
     * stops at the first match.
     */
    public synchronized boolean hasTicketWithSentState(int sentState) {
        String sql = "sentState=?";

        Cursor c = database.query("ticket", new String[]{"id"}, sql, new String[]{sentState + ""}, null, null, null, "0,1");

        if (c != null) {
            int size = c.getCount();
            c.close();
            AppLogger.logValue("hasTicket getTicketConut = ", size);
            return size > 0;
        }

        return false;
    }

    /**
     * Saves a ticket and its dependents: a customer snapshot (only when the customer uid is
     * non-zero), payments, payment operate logs, shopping card costs, prepaid card costs and
     * subsidies, with the ticket row written last. Each dependent goes through its own DAO before
     * the ticket insert, so a failed ticket insert does not remove them. It returns the new row id
     * or -1.
     */
    public synchronized long insertTicket(Ticket ticket) {
        SdkTicket sdkTicket = ticket.getSdkTicket();

        AppLogger.logDebug("JJJJJ insertTicket uid = " + sdkTicket.getUid());
        AppLogger.logDebug("JJJJJ insertTicket sn = " + sdkTicket.getSn());

        if (sdkTicket.getSdkCustomer().getUid() != 0) {

            TicketCustomer ticketCustomer = new TicketCustomer(sdkTicket.getSdkCustomer(),sdkTicket.getSn());
            TicketCustomerDao.getInstance().saveCustomer(ticketCustomer);
        }


        List<SdkTicketPayment> paymentList = ticket.getSdkTicketpayments();
        if (paymentList != null && paymentList.size() > 0) {

            AppLogger.logDebug("QQQQQQ insert payments");

            PaymentTable paymentTable = PaymentTable.getInstance();
            for (SdkTicketPayment payment : paymentList) {
                paymentTable.savePayment(payment, ticket.getSdkTicket().getSn());
            }
        }

        TicketPaymentOperateLogDao.getInstance().saveLogs(ticket.getSdkTicket().getUid(),
                ticket.getSdkTicket().getDatetime(), ticket.getTicketPaymentOperateLogs());

        List<ShoppingCardCost> shoppingCardCostList = ticket.getShoppingCardCostList();
        if (shoppingCardCostList != null && shoppingCardCostList.size() > 0) {
            ShoppingCardCostDao shoppingCardCostDao = ShoppingCardCostDao.getInstance();
            for (ShoppingCardCost shoppingCardCost : shoppingCardCostList) {
                shoppingCardCostDao.insertCost(shoppingCardCost);
            }
        }

        List<PrepaidCardCost> prepaidCardCostList = ticket.getPrepaidCardCostList();
        if (prepaidCardCostList != null && prepaidCardCostList.size() > 0) {
            PrepaidCardCostDao dao = PrepaidCardCostDao.getInstance();
            for (PrepaidCardCost prepaidCardCost : prepaidCardCostList) {
                dao.insertCost(prepaidCardCost);
            }
        }
        List<SubsidyAmount> subsidyAmoutList = ticket.getSubsidyAmoutList();
        if (ListUtils.isNotEmpty(subsidyAmoutList)) {
            for (SubsidyAmount sa : subsidyAmoutList) {
                SubsidyAmountDao.getInstance().insertAmount(sa);
            }
        }

        // Built just before the insert so that, if the insert fails, the same values can be passed
        // to logInsertFailure.
        ContentValues contentValues = buildValuesFromTicket(ticket);
        long reslut = -1;
        Exception insertException = null;
        try {
            // Conflict algorithm 0 is SQLiteDatabase.CONFLICT_NONE, so a uid that already exists
            // breaks UNIQUE(uid) and raises an exception. That exception is caught here, which
            // keeps the result at -1 and hands the cause to the failure log.
            reslut = database.insertWithOnConflict("ticket", null, contentValues, 0);
        } catch (Exception e) {
            insertException = e;
        }
        AppLogger.logValue("dbg >>>> Ticket Insert Result ====", reslut);
        // Only -1 counts as failure. The log includes the time since the previous insert, taken
        // from the shared lastInsertTime.
        if (reslut == -1) {
            app.display.AppLogger.logError("单据插入：" + ticket.getSdkTicket().getUid() + " ;Result：" + reslut + " ;间隔时间：" + (System.currentTimeMillis() - lastInsertTime));
            AppLogger.getInstance().logInfo("单据插入失败：", ticket.getSdkTicket().getUid(), " ;Result：", reslut, " ;间隔时间：",
                    (System.currentTimeMillis() - lastInsertTime));
            logInsertFailure(ticket.getSdkTicket().getUid(), contentValues, insertException);
        }
        // Updated after every attempt, successful or not, so the next failure log measures from
        // this call.
        lastInsertTime = System.currentTimeMillis();
        return reslut;
    }

    /**
     * Stores a ticket that arrives as SdkTicketAdd. The customer snapshot, card costs and
     * subsidies are written first, outside any transaction. The ticket row and its payments are
     * then written in one transaction. Returns the new row id, or -1 when the ticket row or any
     * payment insert fails or an exception is thrown.
     */
    public synchronized long saveHistoryTicket(SdkTicketAdd ticketAdd, SdkCustomer sdkCustomer) {
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            TicketCustomerDao.getInstance().saveCustomer(new TicketCustomer(sdkCustomer, ticketAdd.getSn()));

        }
        List<ShoppingCardCost> shoppingCardCostList = ticketAdd.getShoppingCardCostList();
        if (shoppingCardCostList != null && shoppingCardCostList.size() > 0) {
            ShoppingCardCostDao shoppingCardCostDao = ShoppingCardCostDao.getInstance();
            for (ShoppingCardCost shoppingCardCost : shoppingCardCostList) {
                shoppingCardCostDao.insertCost(shoppingCardCost);
            }
        }

        List<PrepaidCardCost> prepaidCardCostList = ticketAdd.getPrepaidCardCostList();
        if (prepaidCardCostList != null && prepaidCardCostList.size() > 0) {
            PrepaidCardCostDao dao = PrepaidCardCostDao.getInstance();
            for (PrepaidCardCost prepaidCardCost : prepaidCardCostList) {
                dao.insertCost(prepaidCardCost);
            }
        }

        List<SubsidyAmount> subsidyAmoutList = ticketAdd.getSubsidyAmoutList();
        if (ListUtils.isNotEmpty(subsidyAmoutList)) {
            for (SubsidyAmount sa : subsidyAmoutList) {
                SubsidyAmountDao.getInstance().insertAmount(sa);
            }
        }

        ContentValues contentValues = buildValuesFromAdd(ticketAdd);
        long result;
        PaymentTable paymentTable = PaymentTable.getInstance();
        // Holding the PaymentTable instance lock keeps other code that synchronizes on it from
        // interleaving payment changes while this ticket's payments are deleted and reinserted.
        synchronized (paymentTable) {
            try {
                database.beginTransaction();
                try {
                    result = database.insert("ticket", null, contentValues);
                    if (result == -1) {
                        // Returning before setTransactionSuccessful makes the finally block's
                        // endTransaction roll back, so a failed ticket insert leaves no partial
                        // rows from this transaction.
                        return -1;
                    }
                    List<SdkTicketPayment> sdkTicketPayments = ticketAdd.getSdkTicketpayments();
                    if (sdkTicketPayments != null) {
                        // Existing payments with the same sn are deleted before inserting, so
                        // saving the same ticket again replaces its payments instead of
                        // duplicating them. Each payment's name is set to its pay method first.
                        paymentTable.deleteBySn(ticketAdd.getSn());
                        long paymentResult = -1;
                        for (SdkTicketPayment payment : sdkTicketPayments) {
                            payment.setName(payment.getPayMethod());
                            paymentResult = paymentTable.insertPayment(payment, ticketAdd.getSn());
                            if (paymentResult == -1) {
                                // A failed payment insert also returns before the commit, rolling
                                // back the ticket row and the payments inserted before it.
                                return -1;
                            }
                        }
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            } catch (Exception e) {
                // Any exception, including one thrown while ending the transaction, is logged with
                // the sn and reported as -1; lastInsertTime is then left unchanged.
                AppLogger.getInstance().logError("历史单据保存失败：", ticketAdd.getSn(), e);
                return -1;
            }
        }
        lastInsertTime = System.currentTimeMillis();
        return result;
    }

    /**
     * True when a ticket with this uid is currently in the given sentState. The query stops at one
     * row, and a null cursor counts as false.
     */
    public boolean existsUidWithSentState(long uid, int sentState) {
        String sql = "uid=? AND sentState=?";

        Cursor c = database.query("ticket", new String[]{"id"}, sql, new String[]{uid + "", sentState + ""}, null, null, null, "1");
        if (c != null) {
            boolean has = c.getCount() > 0;

            c.close();
            return has;
        }

        return false;
    }

    /**
     * True when any ticket carries this web order number. It reads at most one row and uses the
     * webOrderNo index.
     */
    public boolean existsWebOrderNo(String webOrderNo) {
        String sql = "webOrderNo=?";

        Cursor c = database.query("ticket", new String[]{"id"}, sql, new String[]{webOrderNo}, null, null, null, "1");
        if (c != null) {
            boolean has = c.getCount() > 0;

            c.close();
            return has;
        }

        return false;
    }

    /**
     * Builds the ticket-list cursor. The start time begins at today plus the retention offset. A
     * search without includeHistorySync widens it to the epoch. A later datetimeStart then
     * overrides it. Times are compared as strings, so both must share one fixed-width format.
     * Example: window start "2024-01-01 …" loses to a datetimeStart of "2024-01-05 …".
     */
    public Cursor queryTicketCursorByFilter(String search, long ticketGroupUid, boolean includeHistorySync, String datetimeStart) {
        String tempDatetimeStart = DateUtils2.getDateTimeAfterDays(getRetentionDays());

        if (!TextUtils.isEmpty(search) && !includeHistorySync) {
            tempDatetimeStart = "1970-01-01 00:00:00";
        }
        if (datetimeStart != null && tempDatetimeStart.compareTo(datetimeStart) < 0) {
            tempDatetimeStart = datetimeStart;
        }

        // Without a search, tickets whose sn ends in "9999" and those in sentState 10, 15 or 12
        // are hidden. ticketGroupUid is added as a literal number only when non-zero. Reversed
        // tickets are excluded in both branches.
        if (TextUtils.isEmpty(search)) {
            String selection = "reversed=? AND datetime>=? AND sn NOT LIKE '%9999' AND sentState NOT IN (?,?,?)";
            if (ticketGroupUid != 0) {
                selection = "reversed=? AND datetime>=? AND sn NOT LIKE '%9999' AND ticketGroupUid=" + ticketGroupUid + " AND sentState NOT IN (?,?,?)";
            }
            return queryTicketRows(selection, new String[]{"0", tempDatetimeStart, "10", "15", "12"});
        } else {
            // With a search, the text is wrapped in % and matched against sn, webOrderNo,
            // customerNumber and customerTel. This branch has no sn-suffix or group filter.
            String dataSelection = "reversed=? AND datetime>=? AND sentState NOT IN (?,?,?)"
                    + " AND (sn like ? OR webOrderNo like ? OR customerNumber like ? OR customerTel like ?)";
            String dataSearchArg = "%" + search + "%";

            return queryTicketRows(dataSelection, new String[]{"0", tempDatetimeStart, "10", "15", "12",
                    dataSearchArg, dataSearchArg, dataSearchArg, dataSearchArg});
        }

    }

    /**
     * Only a ticket whose stored row is in sentState 15 is updated; for any other state the method
     * returns false without writing. The update copies remark, the new sentState and any non-empty
     * order numbers. It then logs who triggered it, re-queues coupons and may add the ticket to
     * the current shift totals.
     */
    public synchronized boolean supplementTicket(boolean isManual, Ticket ticket, List<SdkTicketItem> sdkTicketItems) {
        SdkTicket sdkTicket = ticket.getSdkTicket();

        if (existsUidWithSentState(sdkTicket.getUid(), 15)) {

            ContentValues cv = new ContentValues();

            cv.put("remark", ticket.getRemark());
            cv.put("sentState", ticket.getSentState());
            if (!TextUtils.isEmpty(ticket.getLocalOrderNo())) {
                cv.put("localOrderNo", ticket.getLocalOrderNo());
            }
            if (!TextUtils.isEmpty(ticket.getExternalOrderNo())) {
                cv.put("externalOrderNo", ticket.getExternalOrderNo());
            }

            // update returns the number of rows changed, and the follow-up steps run unless that
            // value is -1.
            if (database.update("ticket", cv, "uid=?", new String[]{sdkTicket.getUid() + ""}) != -1) {
                String logText;
                if (isManual) {
                    String cashierJobNumber = "";
                    // 获取当前收银员
                    if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
                        cashierJobNumber = RamStatic.cashierData.getLoginCashier().getJobNumber();
                    }
                    logText = "收银员 " + cashierJobNumber + " 手动补单 sn：" + ticket.getSdkTicket().getSn();
                    AppLogger.getInstance().logInfo(logText);
                } else {
                    logText = "后台轮询自动补单 sn：" + ticket.getSdkTicket().getSn();
                    AppLogger.getInstance().logInfo(logText);
                }

                /*********************** 改状态重置当前交班统计 ***********************/
                // 该单据对应的券发送状态重置
                CreateCouponDao createCouponDao = CreateCouponDao.getInstance();
                // Coupons created by this ticket with sendState 3 are put back to 0, so they go
                // through sending again.
                List<SdkCreateCoupon> sdkCreateCoupons = createCouponDao
                        .queryCoupons("ticketUid=? AND sendState==?", new String[]{sdkTicket.getUid() + "", "3"});
                if (ListUtils.isNotEmpty(sdkCreateCoupons)) {
                    for (SdkCreateCoupon coupon : sdkCreateCoupons) {
                        coupon.setSendState(0);
                        createCouponDao.updateCoupon(coupon);
                    }
                }

                // 最近一次交班时间早于该单据情况（即在该交班后新增的单据）
                if (RamStatic.cashierData != null) {
                    String strTime = RamStatic.cashierData.getLoginDatetime();
                    String billTime = sdkTicket.getDatetime();

                    String log = "最近一次交班时间：" + strTime + ",补单单据时间：" + billTime;
                    AppLogger.getInstance().logInfo(log);
                    // The ticket joins the current shift statistics only when the cashier's login
                    // time sorts before the ticket time as a string. A ticket from before this
                    // login is left to its own shift.
                    if (!TextUtils.isEmpty(strTime) && !TextUtils.isEmpty(billTime)
                            && (strTime.compareTo(billTime) < 0)) {
                        BigDecimal total = sdkTicket.getTotalAmount();

                        // 该单据是否属于负单
                        boolean isNegative = sdkTicket.getRefund() == 3 || sdkTicket.getRefund() == 1;
                        // refund 1 or 3 marks the ticket as negative for the shift totals, and the
                        // hang-ticket refresh receives the opposite flag.
                        RamStatic.cashierData.saveReceiptData(false, isNegative, total, ticket.getSdkTicketpayments(),
                                sdkTicket.getWebOrderNo(), sdkTicket.getTaxFee(), sdkTicket.getServiceFee(), TicketUtil.getSoldItemPromotionPassProductData(sdkTicketItems), sdkTicket.getUid(),
                                TakeOutOrderHelper.getTicketOrderSource(ticket), ticket.getSurchargeAmount(), sdkTicket.getCreditAmount());
                        AppLogger.getInstance().logInfo("补单单据加入当前交班统计中 sn：" + sdkTicket.getSn());
                        HangTicketSync.refreshHangTickets(sdkTicketItems, !isNegative);
                    }
                }

                // Only a manual supplement refreshes the display; the automatic background path
                // leaves that to its caller.
                if (isManual) {
                    DisplayRefresher.refresh();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Resets uploadCount to 0 for every ticket in sentState 1 or 6 that has a non-zero count; rows
     * already at 0 are not rewritten.
     */
    public void resetUploadCount() {
        ContentValues cv = new ContentValues();
        cv.put("uploadCount",0);
        database.update("ticket", cv, "(sentState=? OR sentState=?) AND uploadCount<>0", new String[]{"1", "6"});
    }

    /**
     * Full Ticket objects for any selection, with no ordering and no limit. Each row goes through
     * readTicket and its per-ticket lookups.
     */
    public List<Ticket> queryTickets(String whereClause, String[] whereArgs) {
        return parseTickets(database.query("ticket", null, whereClause, whereArgs, null, null, null));
    }

    /**
     * Newest-first Ticket list with payments, capped at 10 rows when page limiting is on and at
     * 100 otherwise. For one specific appName, rows are sorted by sentState descending before
     * datetime.
     */
    public List<Ticket> queryTicketsLimited(String whereClause, String[] whereArgs) {
        String limit = AppSettings.pageLimitEnabled ? "10" : "100";
        String orderBy;
        if (AppSettings.appName.equals("landiERP")) {
            orderBy = "sentState desc, datetime desc";
        } else {
            orderBy = "datetime desc";
        }
        return parseTicketsWithPayments(database.query("ticket", null, whereClause, whereArgs, null, null, orderBy, limit));
    }

    /**
     * Display cursor capped at 10 rows when page limiting is on and unlimited otherwise. The
     * caller owns and must close the returned cursor.
     */
    public Cursor queryTicketRows(String whereClause, String[] whereArgs) {
        return queryTicketDisplayCursor(whereClause, whereArgs, AppSettings.pageLimitEnabled ? "10" : null);
    }

    /**
     * Overwrites the stored balance-usage log text for one ticket, found by uid.
     */
    public synchronized void updateCustomerBalanceLog(long ticketUid, String log) {
        ContentValues cv = new ContentValues();
        cv.put("customerBalanceUsedLog", log);
        database.update("ticket", cv, "uid=?", new String[]{ticketUid + ""});
    }

    public synchronized void updateUploadCount(long ticketUid, int uploadCount) {
        ContentValues cv = new ContentValues();
        cv.put("uploadCount", uploadCount);
        database.update("ticket", cv, "uid=?", new String[]{ticketUid + ""});
    }

    /**
     * Writes the new state and upload count together for one uid, logs the number of rows changed,
     * and then runs the state-change hook, which deletes payment operate logs when the state is 0.
     */
    public synchronized void updateSentState(long ticketUid, int sentState, int uploadCount) {
        ContentValues cv = new ContentValues();
        cv.put("sentState", sentState);
        cv.put("uploadCount", uploadCount);
        int result = database.update("ticket", cv, "uid=?", new String[]{ticketUid + ""});
        AppLogger.getInstance().logInfo("单据状态修改 ticketUid = " + ticketUid + "，新状态 = " + sentState + ",结果 = " + result);

        onSentStateChanged(ticketUid, sentState);
    }

    /**
     * The row is matched by sn, but the log cleanup uses the payload's uid, so sn and uid must
     * refer to the same ticket. RFID refund bindings are refreshed afterwards.
     */
    public synchronized void updateSentStateBySn(SdkTicketAdd ticketAdd, int sentState, int uploadCount) {

        ContentValues cv = new ContentValues();
        cv.put("sentState", sentState);
        cv.put("uploadCount", uploadCount);
        database.update("ticket", cv, "sn=?", new String[]{ticketAdd.getSn()});
        onSentStateChanged(ticketAdd.getUid(), sentState);

        UhfRfidBindingRefresher.refreshRefundBindings(ticketAdd, sentState);

    }

    /**
     * All updates, and the hooks called between them, run in one transaction, so either every sn
     * gets the new state or, on an exception, none does. RFID refresh runs only after the
     * transaction has ended, once per payload. An empty or null list does nothing.
     */
    public synchronized void updateSentStateBatch(List<SdkTicketAdd> ticketAdds, int sentState, int uploadCount) {
        if (ListUtils.isNotEmpty(ticketAdds)) {
            try {
                database.beginTransaction();
                for (SdkTicketAdd ticketAdd : ticketAdds) {
                    ContentValues cv = new ContentValues();
                    cv.put("sentState", sentState);
                    cv.put("uploadCount", uploadCount);
                    int res = database.update("ticket", cv, "sn=?", new String[]{ticketAdd.getSn()});
                    onSentStateChanged(ticketAdd.getUid(), sentState);
                    AppLogger.logValue("dbg sn==", ticketAdd.getSn());
                    AppLogger.logValue("dbg res==", res);
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            for (SdkTicketAdd ticketAdd : ticketAdds) {
                UhfRfidBindingRefresher.refreshRefundBindings(ticketAdd, sentState);
            }
        }
    }

    /**
     * True when any ticket has this sn; at most one row is read.
     */
    public boolean existsSn(String sn) {
        String sql = "sn=?";

        Cursor c = database.query("ticket", new String[]{"id"}, sql, new String[]{sn}, null, null, null, "1");
        if (c != null) {
            boolean has = c.getCount() > 0;

            c.close();
            return has;
        }

        return false;
    }

    /**
     * Payment fees are updated first, matched by the item's sn. After that, only fields the item
     * actually carries (non-empty text, non-null objects) are written to the ticket row matched by
     * uid, so fields not supplied keep their stored values.
     */
    public synchronized void updateTicketFields(TicketUpdateItem item) {
        if (item.getUpdateSdkTicketPayments() != null) {
            for (SdkTicketPayment sp : item.getUpdateSdkTicketPayments()) {
                PaymentTable.getInstance().updatePaymentFees(sp, item.getSn());
            }
        }
        ContentValues cv = new ContentValues();
        if (!TextUtils.isEmpty(item.getLocalOrderNo())) {
            cv.put("localOrderNo", item.getLocalOrderNo());
        }

        if (!TextUtils.isEmpty(item.getExternalOrderNo())) {
            cv.put("externalOrderNo", item.getExternalOrderNo());
        }

        if (!TextUtils.isEmpty(item.getRemarksStr())) {
            cv.put("remark", item.getRemarksStr());
        }

        if (item.isForceComplete() != null) {
            cv.put("completeType", item.isForceComplete());
        }

        if (item.getCashCouponPaySummary() != null) {
            cv.put("cashCouponPaySummary", gson.toJson(item.getCashCouponPaySummary()));
        }

        if (item.getExtInfo() != null) {
            cv.put("extInfo", item.getExtInfo());
        }
        if (!TextUtils.isEmpty(item.getMarkNo())) {
            cv.put("markNo", item.getMarkNo());
        }

        database.update("ticket", cv, "uid=?", new String[]{item.getTicketUid() + ""});
    }

    /**
     * Moves tickets in sentState 0 with datetime inside the inclusive range back to sentState 1
     * and logs how many rows changed.
     */
    public void markUnuploadedInRange(String timeStart, String timeEnd) {
        ContentValues cv = new ContentValues();
        cv.put("sentState", 1);
        int result = database.update("ticket", cv, "sentState=? AND datetime>=? AND datetime<=?", new String[]{"0", timeStart, timeEnd});

        AppLogger.getInstance().logInfo("修改本地单据已上传->为未上传 单据时间范围(" + timeStart + "-" + timeEnd + "),result = " + result);
    }

    /**
     * Deletes tickets older than the retention window whose sentState is 0, 2 or 4. The cutoff is
     * midnight of today plus the negative offset; with -7, a ticket from eight days ago is removed
     * and one from today is kept.
     */
    public void deleteExpiredTickets() {
        int ticketSaveTimeValue = getRetentionDays();
        AppLogger.logDebug("dev---->ticketSaveTimeValue=" + ticketSaveTimeValue);
        String tillDate = DateUtils2.getDateAfterDays(ticketSaveTimeValue);
        String sqlCondition = " ticketUid IN (SELECT uid FROM ticket WHERE datetime<'" + tillDate + " 00:00:00"
                + "' AND (sentState=0 OR sentState=2 OR sentState=4))";
        // Child rows are deleted first because their condition selects uids and sns from the
        // ticket table; deleting the tickets first would leave those subqueries empty and the
        // children in place.
        database.delete("ticketitem", sqlCondition, null);
        database.delete("subsidyticket", sqlCondition, null);
        database.delete("ticketpaymentoperatelog", sqlCondition, null);

        sqlCondition = " sn IN (SELECT sn FROM ticket WHERE datetime<'" + tillDate + " 00:00:00"
                + "' AND (sentState=0 OR sentState=2 OR sentState=4))";
        database.delete("payment", sqlCondition, null);

        // Deletes the ticket rows last, with the same cutoff and the same states as the child
        // deletions above.
        database.delete("ticket", "datetime<? AND (sentState=? OR sentState=? OR sentState=?)",
                new String[]{tillDate + " 00:00:00", String.valueOf(0),
                        String.valueOf(2), String.valueOf(4)});
    }

    /**
     * 根据sn 来更改本地单据已上传->为未上传
     */
    public void markUnuploadedBySn(String[] snArr) {
        // Each non-empty sn in sentState 0 is set back to 1, each with its own update and log
        // line. Empty entries are skipped, and other states are not touched.
        for (String sn : snArr) {
            if (!TextUtils.isEmpty(sn)) {
                ContentValues cv = new ContentValues();
                cv.put("sentState", 1);
                int result = database.update("ticket", cv, "sn=? AND sentState=?", new String[]{sn, "0"});
                AppLogger.getInstance().logInfo("改为未上传sn = " + sn + "，result = " + result);
            }
        }
    }

    /**
     * Creates the ticket table and its indexes when absent. Because of IF NOT EXISTS, an existing
     * table is left as it is apart from the extInfo column check. UNIQUE(uid) is what makes a
     * repeated insertTicket for the same uid fail. The database handle is re-fetched first.
     */
    public boolean createTable() {
        database = DbHelper.getDatabase();
        String sql;
        database.execSQL("CREATE TABLE IF NOT EXISTS ticket (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,uid INTEGER,deliveryId INTEGER,sn TEXT,datetime TEXT,totalAmount DECIMAL,totalProfit DECIMAL,discount DECIMAL,rounding DECIMAL,payMethod TEXT,reversed INTEGER DEFAULT 0,locked INTEGER DEFAULT 0,refund INTEGER DEFAULT 0,cashierUid INTEGER,customerUid INTEGER,takeMoney DECIMAL,changeMoney DECIMAL,customerBalance DECIMAL,customerPoint DECIMAL,sentState INTEGER,printState INTEGER,webOrderNo TEXT,lakalaOrderNo TEXT,remark VCHAR(256),sellTicketUid INT(19),alreadyCalculatePointToMoney TINYINT(2) DEFAULT 0,customerRewardPoint DECIMAL DEFAULT 0,reverCashierUid INT(19) DEFAULT 0,reverTime VARCHAR(19),reverRemark VARCHAR(200),appliedMoneyFromCustomerPoint DECIMAL DEFAULT 0,markNo VARCHAR(32) DEFAULT '',tables TEXT DEFAULT '[]',taxFee DECIMAL,serviceFee DECIMAL,peopleNum INTEGER DEFAULT NULL,spendOutStore INT(2) DEFAULT 0,sdkGuider TEXT DEFAULT NULL,userTicketTagUids TEXT DEFAULT NULL,surchargeAmount DECIMAL,stockFlowType INT DEFAULT 1,prePay INTEGER DEFAULT 0,warehouseUserId INTEGER,warehouseUserName TEXT,externalOrderNo TEXT,localOrderNo TEXT,isHangReceipt INT DEFAULT 0,shippingFee DECIMAL,pickupType TINYINT DEFAULT 0,saleGuiderList TEXT DEFAULT NULL,hangOrderTempUids TEXT DEFAULT NULL,gratuity DECIMAL,creditAmount DECIMAL,ticketCustomerPassProductCostPrints TEXT DEFAULT NULL,ticketNextConsumptionReminder TEXT DEFAULT NULL,extInfo TEXT DEFAULT NULL,uploadCount INT DEFAULT 0,pointExchangeRuleUserId INT(10) NOT NULL DEFAULT 0,pointExchangeRuleUid BIGINT(19) NOT NULL DEFAULT 0,pointExchangeQuantity INT DEFAULT 0,discountDetails TEXT DEFAULT '[]',originalTotalAmount DECIMAL,totalOriginalMoneyWithTax DECIMAL,shippingFeeOrign DECIMAL,notNeedRewardPoint INTEGER DEFAULT NULL,isSelfCashiering INT(2) DEFAULT 0,cashCouponPaySummary TEXT DEFAULT NULL,reservationTime TEXT,usePrepareCoupons TEXT DEFAULT NULL,customerNumber TEXT,customerTel TEXT,selfServiceOrderId INTEGER DEFAULT NULL,inStoreTime CHAR(19) DEFAULT NULL,appointmentUids VARCHAR(512) DEFAULT NULL,isWholeTicketRefund INTEGER DEFAULT NULL,packageFee DECIMAL DEFAULT NULL,productOrderPackages TEXT,selfServiceOrderIds VARCHAR(512),isExchangeMode TINYINT(2) DEFAULT 0,ticketGroupUid INTEGER DEFAULT 0,hangDatetime TEXT DEFAULT NULL,webOriginalOrderSource VARCHAR DEFAULT NULL,webOriginalDeliveryType INTEGER DEFAULT 0,taxFeeOrign DECIMAL DEFAULT NULL,customerBalanceUsedLog TEXT,tableQuantity INTEGER DEFAULT NULL,selfServiceOrderSimpleInfos VARCHAR DEFAULT NULL,allProductHasRefund INTEGER DEFAULT NULL,completeType INTEGER DEFAULT NULL,selfServiceOrderExtData TEXT,coverChargeOrign DECIMAL DEFAULT NULL,serviceFeeOrign DECIMAL DEFAULT NULL,sourceOrderInfo TEXT DEFAULT NULL,UNIQUE(uid));");
        sql = "CREATE INDEX IF NOT EXISTS `ticketSnIdx` ON `ticket` (`datetime`);";
        database.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS `ticketDatetimeIdx` ON `ticket` (`sn`);";
        database.execSQL(sql);
        // 建立发送状态的列的index
        sql = "CREATE INDEX IF NOT EXISTS `ticketSentStateIdx` ON `ticket` (`sentState`);";
        database.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS `ticketReversedIdx` ON `ticket` (`reversed`);";
        database.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS `ticketWebOrderNoIdx` ON `ticket` (`webOrderNo`);";
        database.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS `ticketCustomerNumberIdx` ON `ticket` (`customerNumber`);";
        database.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS `ticketCustomerTelIdx` ON `ticket` (`customerTel`);";
        database.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS `ticketCustomerUidIdx` ON `ticket` (`customerUid`);";
        database.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS `ticketTicketGroupUidIdx` ON `ticket` (`ticketGroupUid`);";
        database.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS `ticketTicketSellTicketUidIdx` ON `ticket` (`sellTicketUid`);";
        database.execSQL(sql);

        // CREATE TABLE IF NOT EXISTS never alters a table that already exists, so the extInfo
        // column is added separately for a table that lacks it.
        DbHelper.addColumnIfAbsent("ticket", "extInfo", "TEXT", "NULL");

        return true;
    }

    /**
     * 删除单据
     */
    public synchronized void deleteTicket(Ticket ticket) {
        // Removes the ticket row by sn, its items by uid and its payment operate logs; both sn and
        // uid of the ticket must be set.
        database.delete("ticket", "sn=?", new String[]{ticket.getSdkTicket().getSn()});
        database.delete("ticketitem", "ticketUid=?", new String[]{ticket.getSdkTicket().getUid() + ""});
        // 支付操作日志
        TicketPaymentOperateLogDao.getInstance().deleteByTicketUid(ticket.getSdkTicket().getUid());
    }

    /**
     * 根据sn和uid删除
     */
    public synchronized void deleteTicketBySnUid(String sn, long uid) {
        // Same removal as deleteTicket when only the sn and uid are at hand.
        database.delete("ticket", "sn=?", new String[]{sn});
        database.delete("ticketitem", "ticketUid=?", new String[]{uid + ""});
        TicketPaymentOperateLogDao.getInstance().deleteByTicketUid(uid);
    }

    /**
     * 修改Ticket 只更新 ticket表
     */
    public synchronized void updateTicket(Ticket ticket) {
        // Rewrites the row matched by uid with every column buildValuesFromTicket produces.
        // Columns the builder leaves out, such as optional fees that are null, keep their stored
        // values.
        SdkTicket sdkTicket = ticket.getSdkTicket();
        AppLogger.logDebug("RRRRR editData, uid = " + sdkTicket.getUid());
        AppLogger.logDebug("DDDDDD NNNN state = " + ticket.getSentState());
        ContentValues contentValues = buildValuesFromTicket(ticket);
        if (ListUtils.isNotEmpty(ticket.getAppointmentUids())) {
            contentValues.put("appointmentUids", gson.toJson(ticket.getAppointmentUids()));
        }
        database.update("ticket", contentValues, "uid=?", new String[]{sdkTicket.getUid() + ""});
    }

    /**
     * 查询一单交班相关的：总价和单据数量
     *
     * @param startTime
     * @param endTime
     * @param refund      统计 refund=0 且 reversed=0 的单据
     * @param calculate   统计 refund=1 或 refund=3 的单据
     * @param reversed    统计 reversed=1 的单据
     * @return
     */
    public Pair<BigDecimal, Integer> sumPaymentsAndCount(String startTime, String endTime, boolean refund, boolean calculate, boolean reversed) {
        // refund takes priority and counts refund=0, reversed=0. Otherwise calculate counts refund
        // 1 or 3, with reversed=0 unless the reversed flag is also set. With both flags, the
        // clause becomes refund 1 or 3 AND reversed=1. reversed alone counts reversed=1. All three
        // false returns (0, 0) without querying.
        BigDecimal totalAmount = BigDecimal.ZERO;

        StringBuilder whereClause = new StringBuilder("datetime >= ? AND datetime <= ?");

        List<String> whereArgs = new ArrayList<>();
        whereArgs.add(startTime);
        whereArgs.add(endTime);

        if (refund) {
            whereClause.append(" AND refund = ? AND reversed = ?");
            whereArgs.add("0");
            whereArgs.add("0");
        } else {
            if (calculate) {
                whereClause.append(" AND (refund = ? OR refund = ?)");
                whereArgs.add("1");
                whereArgs.add("3");
                if (!reversed) {
                    whereClause.append(" AND reversed = ?");
                    whereArgs.add("0");
                }
            }
            if (reversed){
                whereClause.append(" AND reversed = ?");
                whereArgs.add("1");
            }
        }

        if (!(refund || calculate || reversed)) {
            return new Pair<>(totalAmount, 0);
        }

        Cursor cursor = database.query("ticket", new String[]{"SUM(totalAmount) as totalAmount", "COUNT(*) as ticketCount"},
                whereClause.toString(),
                whereArgs.toArray(new String[0]),
                null, null, null);

        int ticketCount = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("ticketCount");
                    if (index > -1) {
                        ticketCount = cursor.getInt(index);
                    }
                    // The sum is parsed only when the count is positive, because SUM over no rows
                    // is NULL; the result stays zero in that case.
                    if (ticketCount > 0) {
                        index = cursor.getColumnIndex("totalAmount");
                        if (index > -1) {
                            String total = cursor.getString(index);
                            if (total != null) {
                                totalAmount = MoneyUtil.parseAmount(total);
                            }
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return new Pair<>(totalAmount, ticketCount);
    }

    /**
     * 通过ticketUid获取相应ticket的预约单信息
     *
     * @param ticketUid ticketUid
     * @return 预约单信息
     */
    @Nullable
    public List<Long> getAppointmentUids(long ticketUid) {
        // Returns the parsed appointment uid list for one ticket, or null when the ticket is
        // missing or the column is empty. Callers must handle null.
        Cursor cursor = database.query("ticket", new String[]{"appointmentUids"},
                "uid=?", new String[]{ticketUid + ""}, null, null, null, "1");
        List<Long> results = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String string = cursor.getString(0);
                if (StringUtil.isNotEmpty(string)) {
                    results = gson.fromJson(string, new TypeToken<List<Long>>() {
                    }.getType());
                }
            }
            cursor.close();
        }
        return results;
    }

    /**
     * Total peopleNum over tickets in the inclusive datetime range. An empty bound returns 0
     * without querying.
     */
    public int sumPeopleNum(String startDatetime, String endDatetime) {
        if (TextUtils.isEmpty(startDatetime) || TextUtils.isEmpty(endDatetime)) {
            return 0;
        }

        String sql = "select SUM(ticket.peopleNum) AS allPeopleNum" +
                " from ticket where datetime>=? AND datetime<=?";
        Cursor cursor = database.rawQuery(sql, new String[]{startDatetime, endDatetime});

        int allPeopleNum = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                allPeopleNum = cursor.getInt(0);
            }
            cursor.close();
        }
        return allPeopleNum;
    }

    /**
     * Returns null when the app is not in self-service mode, which differs from an empty list.
     * Otherwise it returns the distinct ticket uids that have at least one item with a positive
     * depositQuantity, read from ticketitem alone.
     */
    public List<Long> getDepositTicketUids() {
        if (!RamStatic.isSelfServiceMode()) {
            return null;
        }
        List<Long> uids = new ArrayList<>();
        String sql = "select DISTINCT ti.ticketUid from ticketitem ti where IFNULL(ti.depositQuantity, 0) > 0";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    uids.add(cursor.getLong(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return uids;
    }

    /**
     * Covers non-reversed tickets in the range that are hang receipts, plus refunds (refund 1 or
     * 3) whose sellTicketUid points to a hang receipt. Refunds add -|total| and other rows add
     * their total; only non-refund hang receipts are counted. Example: a hang receipt of 50 and
     * its refund of 20 give (30, 1).
     */
    public Pair<BigDecimal, Integer> sumReceiptAmountAndCount(String startDatetime, String endDatetime) {
        BigDecimal sumOffAll = BigDecimal.ZERO;
        int orderCount = 0;
        if (TextUtils.isEmpty(startDatetime) || TextUtils.isEmpty(endDatetime)) {
            return new Pair<>(sumOffAll, 0);
        }

        String[] columns = {"SUM(CASE WHEN refund = 1 OR refund = 3 THEN -ABS(totalAmount) ELSE totalAmount END) as allAmount",
                "SUM(CASE WHEN isHangReceipt = 1 AND refund != 1 AND refund != 3 THEN 1 ELSE 0 END) as receiptCount"};
        String where = "datetime>=? AND datetime<=? AND reversed!=? " +
                "AND (isHangReceipt=? " +
                "OR ((refund=1 OR refund=3) AND sellTicketUid IN (SELECT uid FROM ticket WHERE isHangReceipt=?)))";
        String[] whereArgs = {startDatetime, endDatetime, "1", "1", "1"};
        Cursor cursor = database.query("ticket", columns, where, whereArgs, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("receiptCount");
                    if (index > -1) {
                        orderCount = cursor.getInt(index);
                    }
                    index = cursor.getColumnIndex("allAmount");
                    if (index > -1) {
                        String s = cursor.getString(index);
                        if (s != null) {
                            sumOffAll = MoneyUtil.parseAmount(s);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return new Pair<>(sumOffAll, orderCount);
    }

    /**
     * Every ticket in sentState 6 or 1, with no practical row limit because of Integer.MAX_VALUE.
     */
    public List<SdkTicketAdd> getUnsentAdds() {
        return readTicketAdds("sentState=? or sentState=?", new String[]{"6", "1"}, Integer.MAX_VALUE);
    }

    /**
     * Tickets in the inclusive range whose state is none of 0, 2, 4 or 15.
     */
    public List<SdkTicketAdd> getUnsentAddsInRange(String timeStart, String timeEnd) {
        return readTicketAdds("(sentState<>? AND sentState<>? AND sentState<>? AND sentState<>?) AND datetime>=? AND datetime<=?", new String[]{
                "0", "2", "4", "15",
                timeStart, timeEnd
        }, Integer.MAX_VALUE);
    }

    /**
     * Counts tickets in sentState 15 within the inclusive range. It goes through queryTicketRows,
     * so the count cannot exceed 10 when page limiting is on.
     */
    public int countTicketsInRange(String start, String end) {
        int cnt = 0;
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return cnt;
        }
        Cursor cursor = queryTicketRows("datetime>=? AND datetime<=? AND sentState==?", new String[]{
                start, end, "15"
        });
        if (cursor != null) {
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt;
    }

    /**
     * 根据收银员信息获取统计账单中营销类型
     */
    public List<PromotionSummary> queryPromotionSummaries(long cashierUid, String startDatetime, String endDatetime) {
        // Builds per-discount-type summaries from the items of one cashier's non-reversed tickets,
        // excluding sentState 15, within [start, end). A missing end defaults to now. Only items
        // with a real discount type list are read. Each item row adds its amount, quantity and
        // sale amount to the entry named after each of its discount types.
        List<PromotionSummary> promotionSummaries = new ArrayList<>(14);
        String[] columns = new String[]{
                "t.uid", "t.reversed", "t.refund", "ti.totalAmount", "ti.quantity", "ti.discountTypes",
                "ti.discountDetails", "ti.sellAmount", "ti.package", "ti.groupUid", "ti.groupBatchUid"
        };
        if (TextUtils.isEmpty(endDatetime)) {
            endDatetime = DateUtil.getNowDateString();
        }
        // 查询明细
        Cursor cursor = database.query(
                "ticket t" +
                        " JOIN ticketitem ti ON t.uid=ti.ticketUid",
                columns,
                "t.cashierUid=? AND t.reversed=0 AND t.sentState!=15 AND t.datetime>=? AND t.datetime<?" +
                        " AND (ti.discountTypes IS NOT NULL AND ti.discountTypes<>'' AND ti.discountTypes<>'[]' AND " +
                        "ti.discountTypes<>'[\"NONE\"]')",
                new String[]{cashierUid + "", startDatetime, endDatetime}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                // Records which combo instances have already had their quantity counted, so a
                // combo spread over several item rows adds its quantity once per ticket.
                Set<String> processedExternalComboRows = new HashSet<>();
                while (!cursor.isAfterLast()) {
                    long ticketUid = cursor.getLong(0);
                    int isReversed = cursor.getInt(1);
                    int refundType = cursor.getInt(2);
                    BigDecimal totalAmount = MoneyUtil.parseAmount(cursor.getString(3));
                    BigDecimal quantity = MoneyUtil.parseAmount(cursor.getString(4));
                    List<String> discountTypes = gson.fromJson(cursor.getString(5), type);
                    String discountDetailsStr = cursor.getString(6);
                    BigDecimal sellAmount = MoneyUtil.parseAmount(cursor.getString(7));
                    PromotionComboInfo comboInfo = resolveComboInfo(
                            cursor.getString(8),
                            cursor.getLong(9),
                            cursor.getLong(10));
                    Map<String, BigDecimal> discountDetailTotals = parseDiscountTotals(discountDetailsStr);
                    if (ListUtils.isNotEmpty(discountTypes)) {
                        // The item's sale amount goes to a single type: PROMOTION_COMBO when
                        // listed, otherwise the first type. Other types get zero sale amount, so
                        // one item is not counted twice in sale totals.
                        String primaryComboType = discountTypes.get(0);
                        for (String discountType : discountTypes) {
                            if ("PROMOTION_COMBO".equals(discountType)) {
                                primaryComboType = discountType;
                                break;
                            }
                        }
                        boolean comboAmountAssigned = false;
                        for (String discountType : discountTypes) {
                            // The query keeps only reversed=0, so this flag follows the refund
                            // value's parity; refund 1 or 3 makes amount, quantity and sale amount
                            // negative.
                            boolean isReversedSale = (isReversed + refundType) % 2 == 1;
                            BigDecimal amount = discountDetailTotals.get(discountType);
                            // With no detail total for the type, a single-type item uses
                            // |sellAmount - totalAmount| (sell 12, total 10 gives 2); an item with
                            // several types uses 0 for it.
                            if (amount == null) {
                                amount = discountTypes.size() == 1
                                        ? sellAmount.subtract(totalAmount).abs()
                                        : BigDecimal.ZERO;
                            }
                            if (isReversedSale) {
                                amount = amount.negate();
                            }
                            BigDecimal realQuantity = isReversedSale ? quantity.negate() : quantity;
                            boolean assignComboAmount = false;
                            if (!comboAmountAssigned
                                    && discountType.equals(primaryComboType)) {
                                assignComboAmount = true;
                                comboAmountAssigned = true;
                            }
                            BigDecimal realSaleAmount = assignComboAmount
                                    ? (isReversedSale ? totalAmount.negate() : totalAmount)
                                    : BigDecimal.ZERO;
                            // 营销汇总
                            PromotionSummary promotionSummary = new PromotionSummary();
                            promotionSummary.setPromotionName(discountType);
                            // Finds an existing entry by comparing against a new object that
                            // carries only the promotion name, so this relies on
                            // PromotionSummary.equals matching on that name.
                            int itemIndex = promotionSummaries.indexOf(promotionSummary);
                            if (itemIndex == -1) {
                                promotionSummary.setAmount(amount);
                                promotionSummary.setItemQty(realQuantity);
                                promotionSummary.setSaleAmount(realSaleAmount);
                                promotionSummary.setReceiptCnt(1);
                                promotionSummary.getReceiptUids().add(ticketUid);
                                promotionSummaries.add(promotionSummary);
                            } else {
                                promotionSummary = promotionSummaries.get(itemIndex);
                                promotionSummary.setAmount(promotionSummary.getAmount().add(amount));
                                promotionSummary.setItemQty(promotionSummary.getItemQty().add(realQuantity));
                                promotionSummary.setSaleAmount(promotionSummary.getSaleAmount().add(realSaleAmount));
                                List<Long> receiptUids = promotionSummary.getReceiptUids();
                                // Counts receipts as distinct ticket uids, so several discounted
                                // items on one ticket add one receipt.
                                if (!receiptUids.contains(ticketUid)) {
                                    receiptUids.add(ticketUid);
                                    promotionSummary.setReceiptCnt(promotionSummary.getReceiptCnt() + 1);
                                }
                            }
                            // 营销组合明细
                            if ("PROMOTION_COMBO".equals(discountType)) {
                                // Combo instance key: ticket uid plus the combo group key, or plus
                                // the cursor position when no key exists. For example, ticket 88
                                // with group key "group:12:batch:3" gives "88:group:12:batch:3".
                                String comboRowUid = TextUtils.isEmpty(comboInfo.groupKey)
                                        ? ticketUid + ":row:" + cursor.getPosition()
                                        : ticketUid + ":" + comboInfo.groupKey;
                                BigDecimal realItemQty = BigDecimal.ZERO;
                                if (processedExternalComboRows.add(comboRowUid)) {
                                    // Only the first row of an instance gets a quantity: the
                                    // package quantity when positive, otherwise the item quantity.
                                    // Later rows of that instance add zero quantity but still add
                                    // their amounts.
                                    realItemQty = comboInfo.amount.compareTo(BigDecimal.ZERO) > 0
                                            ? comboInfo.amount
                                            : quantity;
                                    if (isReversedSale) {
                                        realItemQty = realItemQty.negate();
                                    }
                                }
                                PromotionSummaryDetail promotionSummaryDetail = new PromotionSummaryDetail();
                                promotionSummaryDetail.setPromotionName(comboInfo.name);
                                promotionSummaryDetail.setItemQty(realItemQty);
                                promotionSummaryDetail.setSaleAmount(realSaleAmount);
                                promotionSummaryDetail.setDiscountAmount(amount);
                                promotionSummaryDetail.setReceiptCnt(1);
                                promotionSummaryDetail.getReceiptUids().add(ticketUid);
                                promotionSummaries.get(promotionSummaries.indexOf(promotionSummary))
                                        .addDetail(promotionSummaryDetail);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return promotionSummaries;
    }

    /**
     * Builds upload payloads for matching tickets; a positive count becomes the LIMIT. For each
     * row it reads columns by position and by name, rebuilds table info, adjusts payment amounts
     * and merges card costs, with several extra lookups per ticket.
     */
    public List<SdkTicketAdd> readTicketAdds(String where, String[] args, int count) {
        List<SdkTicketAdd> result = new LinkedList<>();
        Cursor c = database.query("ticket", null, where, args, null, null, null, count > 0 ? count + "" : null);

        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    c.getLong(1);
                    long uid = c.getLong(2);
                    c.getInt(3);
                    String sn = c.getString(4);
                    String datetime = c.getString(5);
                    BigDecimal totalAmount = MoneyUtil.fromDouble(c.getDouble(6));
                    BigDecimal totalProfit = MoneyUtil.fromDouble(c.getDouble(7));
                    BigDecimal discount = MoneyUtil.fromDouble(c.getDouble(8));
                    BigDecimal rounding = MoneyUtil.fromDouble(c.getDouble(9));
                    c.getString(10);
                    int reversed = c.getInt(11);
                    int locked = c.getInt(12);
                    int refund = c.getInt(13);
                    long cashierUid = c.getLong(14);
                    long customerUid = c.getLong(15);
                    MoneyUtil.fromDouble(c.getDouble(16));
                    MoneyUtil.fromDouble(c.getDouble(17));
                    BigDecimal customerBalance = MoneyUtil.fromDouble(c.getDouble(18));
                    BigDecimal customerPoint = MoneyUtil.fromDouble(c.getDouble(19));
                    String webOrderNo = c.getString(22);
                    String lakalaOrderNo = c.getString(23);
                    String remark = c.getString(24);
                    long sellTicketUid = c.getLong(25);
                    int alreadyCalculatePointToMoney = c.getInt(26);
                    BigDecimal taxFee = MoneyUtil.fromDouble(c.getDouble(34));
                    BigDecimal serviceFee = MoneyUtil.fromDouble(c.getDouble(35));
                    String guiderString = c.getString(38);
                    SdkGuider sdkGuider = null;
                    if (StringUtil.isNotEmpty(guiderString)) {
                        sdkGuider = gson.fromJson(guiderString, SdkGuider.class);
                    }
                    // Read by name, like the optional columns further down; the fixed positions
                    // above stop at 40 (surchargeAmount).
                    String saleGuiderString = c.getString(c.getColumnIndex("saleGuiderList"));
                    final Integer peopleNum = c.isNull(36) ? null : c.getInt(36);
                    final Integer spendOutStore = c.isNull(37) ? null : c.getInt(37);
                    String userTicketTagUids = c.getString(39);

                    int stockFlowType = c.getInt(c.getColumnIndex("stockFlowType"));
                    long warehouseUserId = c.getLong(c.getColumnIndex("warehouseUserId"));
                    String warehouseUserName = c.getString(c.getColumnIndex("warehouseUserName"));

                    String externalOrderNo = c.getString(c.getColumnIndex("externalOrderNo"));
                    String localOrderNo = c.getString(c.getColumnIndex("localOrderNo"));

                    BigDecimal shippingFee = MoneyUtil.fromDouble(c.getDouble(c.getColumnIndex("shippingFee")));
                    String hangOrderTempUidsStr = c.getString(c.getColumnIndex("hangOrderTempUids"));
                    BigDecimal gratuity = MoneyUtil.fromDouble(c.getDouble(c.getColumnIndex("gratuity")));
                    BigDecimal creditAmount = MoneyUtil.fromDouble(c.getDouble(c.getColumnIndex("creditAmount")));
                    int index = c.getColumnIndex("uploadCount");
                    int uploadCount = c.getInt(index);
                    index = c.getColumnIndex("customerRewardPoint");
                    BigDecimal customerRewardPoint = MoneyUtil.fromDouble(c.getDouble(index));
                    Integer notNeedRewardPoint = c.getInt(c.getColumnIndex("notNeedRewardPoint"));
                    int isSelfCashiering = c.getInt(c.getColumnIndex("isSelfCashiering"));
                    Long selfServiceOrderId = c.getLong(c.getColumnIndex("selfServiceOrderId"));
                    String hangDatetime = c.getString(c.getColumnIndex("hangDatetime"));

                    // Table info is rebuilt from the tables JSON: the first table supplies the
                    // main uid, name, number and area, and each table becomes a detail. Without
                    // tables, a markNo that is neither empty nor "0" yields table info holding
                    // only that card number.
                    TicketOnTable ticketOnTable = null;
                    String markNo = c.getString(32);
                    String tables = c.getString(33);
                    List<TicketOnTable> ticketOnTableList = new ArrayList<>();
                    if (StringUtil.isNotEmpty(tables) && !"[]".equals(tables)) {
                        Type type = new com.google.gson.reflect.TypeToken<List<SdkRestaurantTable>>() {
                        }.getType();
                        List<SdkRestaurantTable> tableList = gson.fromJson(tables, type);
                        if (ListUtils.isNotEmpty(tableList)) {
                            ticketOnTable = new TicketOnTable();
                            SdkRestaurantTable sdkRestaurantTable = tableList.get(0);
                            ticketOnTable.setTableUid(sdkRestaurantTable.getUid());
                            ticketOnTable.setTableName(sdkRestaurantTable.getName());
                            ticketOnTable.setTableNumber(sdkRestaurantTable.getNumber());
                            ticketOnTable.setTableAreaUid(sdkRestaurantTable.getRestaurantAreaUid());

                            // The card number is the first table's area name followed by every
                            // table name, joined by spaces; area "Hall" with tables A1 and A2
                            // gives "Hall A1 A2".
                            StringBuilder sb = new StringBuilder(32);
                            sb.append(sdkRestaurantTable.getRestaurantAreaName()).append(' ');
                            for (SdkRestaurantTable table : tableList) {
                                sb.append(table.getName()).append(' ');
                                TicketOnTable tot = new TicketOnTable();
                                tot.setTableUid(table.getUid());
                                tot.setTableNumber(table.getNumber());
                                tot.setTableName(table.getName());
                                tot.setTableAreaUid(table.getRestaurantAreaUid());
                                tot.setFinishedTime(datetime);
                                tot.setOpeningTime(hangDatetime);
                                tot.setTableQuantity(tableList.size());
                                ticketOnTableList.add(tot);
                            }

                            // Drops the trailing space left by the last append.
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }

                            ticketOnTable.setDetails(ticketOnTableList);
                            ticketOnTable.setTableCardNo(sb.toString());
                            ticketOnTable.setFinishedTime(datetime);

                        }
                    } else if (StringUtil.isNotEmpty(markNo) && !markNo.equals("0")) {
                        ticketOnTable = new TicketOnTable();
                        ticketOnTable.setTableCardNo(markNo);
                    }

                    BigDecimal appliedMoneyFromCustomerPoint = MoneyUtil.fromDouble(c.getDouble(31));
                    index = c.getColumnIndex("isWholeTicketRefund");
                    Integer isWholeTicketRefund = index != -1 ? c.getInt(index) : null;
                    index = c.getColumnIndex("packageFee");
                    BigDecimal packageFee = null;
                    if (index != -1 && !c.isNull(index)) {
                        packageFee = MoneyUtil.fromDouble(c.getDouble(index));
                    }
                    index = c.getColumnIndex("productOrderPackages");
                    List<SdkTicketAddItem> productOrderPackages = null;
                    // Stored product order packages are converted item by item into
                    // SdkTicketAddItem entries; an empty column leaves the list null.
                    if (index != -1) {
                        String productOrderPackagesStr = c.getString(index);
                        if (!TextUtils.isEmpty(productOrderPackagesStr)) {
                            productOrderPackages = new ArrayList<>();
                            Type type = new TypeToken<List<SdkProductOrderPackage>>() {
                            }.getType();
                            List<SdkProductOrderPackage> sdkProductOrderPackages = JsonUtil.getGson().fromJson(productOrderPackagesStr, type);
                            for (SdkProductOrderPackage sdkProductOrderPackage : sdkProductOrderPackages) {
                                productOrderPackages.add(sdkProductOrderPackage.SdkProductOrderPackage2SdkTicketAddItem());
                            }
                        }
                    }
                    long ticketGroupUid = c.getLong(c.getColumnIndex("ticketGroupUid"));
                    index = c.getColumnIndex("tableQuantity");
                    Integer tableQuantity = null;
                    if (index > -1) {
                        if (!c.isNull(index)) {
                            tableQuantity = c.getInt(index);
                        }
                    }
                    index = c.getColumnIndex("allProductHasRefund");
                    Integer allProductHasRefund = index != -1 ? c.getInt(index) : null;
                    index = c.getColumnIndex("sourceOrderInfo");
                    TicketSourceOrderInfo ticketSourceOrderInfo = null;
                    if (index > -1) {
                        if (!c.isNull(index)) {
                            String str = c.getString(index);
                            ticketSourceOrderInfo = JsonUtil.getGson().fromJson(str, TicketSourceOrderInfo.class);
                        }
                    }

                    SdkTicketAdd newAdd = new SdkTicketAdd();
                    newAdd.setUid(uid);
                    newAdd.setSn(sn);
                    newAdd.setDatetime(datetime);
                    newAdd.setTotalAmount(totalAmount);
                    newAdd.setTotalProfit(totalProfit);
                    newAdd.setDiscount(discount);
                    newAdd.setRounding(rounding);
                    newAdd.setReversed(reversed);
                    newAdd.setLocked(locked);
                    newAdd.setRefund(refund);
                    newAdd.setCashierUid(cashierUid);
                    newAdd.setCustomerUid(customerUid);
                    newAdd.setWebOrderNo(webOrderNo);
                    newAdd.setSellTicketUid(sellTicketUid);
                    newAdd.setAlreadyCalculatePointToMoney(alreadyCalculatePointToMoney);
                    newAdd.setCustomerMoney(customerBalance);
                    newAdd.setCustomerPoint(customerPoint);
                    newAdd.setRemark(remark);
                    newAdd.setTaxFee(taxFee);
                    newAdd.setServiceFee(serviceFee);
                    newAdd.setPeopleNum(peopleNum);
                    newAdd.setSpendOutStore(spendOutStore);
                    newAdd.setTicketOnTable(ticketOnTable);
                    newAdd.setMoneyFromCustomerPoint(appliedMoneyFromCustomerPoint);
                    // Shipping fee is sent only when non-zero, or always for one specific appName;
                    // the original shipping fee is added only when it is itself non-zero.
                    if (shippingFee.compareTo(BigDecimal.ZERO) != 0 || "guoquanSelfRetail".equals(AppSettings.appName)) {
                        newAdd.setShippingFee(shippingFee);
                        BigDecimal shippingFeeOrign = MoneyUtil.fromDouble(c.getDouble(c.getColumnIndex("shippingFeeOrign")));
                        if (shippingFeeOrign.compareTo(BigDecimal.ZERO) != 0) {
                            newAdd.setShippingFeeOrign(shippingFeeOrign);
                        }
                    }
                    newAdd.setGratuity(gratuity);
                    newAdd.setCreditAmount(creditAmount);
                    newAdd.setIsWholeTicketRefund(isWholeTicketRefund);
                    newAdd.setSourceOrderInfo(ticketSourceOrderInfo);
                    if (sdkGuider != null) {
                        newAdd.setGuiderUid(sdkGuider.getUid());
                    }
                    if (StringUtil.isNotEmpty(saleGuiderString)) {
                        Type saleGuiderType = new TypeToken<ArrayList<SdkSaleGuider>>() {
                        }.getType();
                        newAdd.setSaleGuiderList(gson.fromJson(saleGuiderString, saleGuiderType));
                    }
                    if (!TextUtils.isEmpty(externalOrderNo)) {
                        newAdd.setExternalOrderNo(externalOrderNo);
                    }
                    if (!TextUtils.isEmpty(localOrderNo)) {
                        newAdd.setLocalOrderNo(localOrderNo);
                    }
                    List<SdkTicketPayment> ticketPayments = PaymentTable.getInstance().queryPaymentsWhere("sn=?", new String[]{sn});

                    BigDecimal couponFee = BigDecimal.ZERO;
                    for (SdkTicketPayment payment : ticketPayments) {
                        // A missing or zero pay method code is normalized to null. Only payments
                        // with a real code are checked for a coupon fee to deduct.
                        int payMethodCode = payment.getPayMethodCode() == null ? 0 : payment.getPayMethodCode();
                        if (payMethodCode == 0) {
                            payment.setPayMethodCode(null);
                        }
                        // The coupon fee is taken off the payment amount, e.g. 30 with a fee of 5
                        // becomes 25. couponFee keeps the fee of the last qualifying payment, and
                        // that value is what the ticket totals subtract below.
                        if (payment.getPayMethodCode() != null && payment.isNeedDeductWxCouponFee() && payment.getCouponFee() != null) {
                            payment.setAmount(payment.getAmount().subtract(payment.getCouponFee()));
                            couponFee = payment.getCouponFee();
                            newAdd.setWechatCouponFee(new WechatCouponFee(couponFee, localOrderNo));
                        }
                    }
                    // Total amount and profit drop by the same fee: total 100 and fee 5 give 95.
                    if (couponFee.compareTo(BigDecimal.ZERO) > 0) {
                        newAdd.setTotalAmount(totalAmount.subtract(couponFee));
                        newAdd.setTotalProfit(totalProfit.subtract(couponFee));
                    }
                    newAdd.setSdkTicketpayments(ticketPayments);
                    newAdd.setTicketPaymentOperateLogs(TicketPaymentOperateLogDao.getInstance().queryLogs(uid));

                    // 合并同一购物卡的消费金额
                    List<ShoppingCardCost> list = ShoppingCardCostDao.getInstance().queryCosts("ticketUid=?", new String[]{uid + ""});
                    List<ShoppingCardCost> shoppingCardCostList = new ArrayList<>(list.size());

                    for (ShoppingCardCost shoppingCardCost : list) {
                        boolean has = false;
                        for (ShoppingCardCost card : shoppingCardCostList) {
                            if (card.getUid() == shoppingCardCost.getUid()) {
                                has = true;
                                card.setAmount(card.getAmount().add(shoppingCardCost.getAmount()));
                                break;
                            }
                        }

                        if (!has) {
                            shoppingCardCostList.add(shoppingCardCost);
                        }
                    }

                    newAdd.setShoppingCardCostList(shoppingCardCostList);

                    if (StringUtil.isNotEmpty(userTicketTagUids)) {
                        Type tagType = new TypeToken<List<Long>>() {
                        }.getType();

                        List<Long> tags = gson.fromJson(userTicketTagUids, tagType);
                        if (ListUtils.isNotEmpty(tags)) {
                            newAdd.setUserTicketTagUidList(tags);
                        }
                    }

                    newAdd.setExtraCharge(MoneyUtil.fromDouble(c.getDouble(40)));
                    // Stock-flow data is attached only when the feature switch is on, and the
                    // warehouse user id is cast to int for the DTO.
                    if (FeatureSwitch.isStockFlowEnabled()) {
                        TicketStockFlowDto stockFlowDto = new TicketStockFlowDto();
                        stockFlowDto.setStockFlowType(stockFlowType);
                        stockFlowDto.setWarehouseUserId((int) warehouseUserId);
                        newAdd.setStockFlow(stockFlowDto);
                    }

                    // 预制卡消费
                    List<PrepaidCardCost> prepaidCardCostList = PrepaidCardCostDao.getInstance()
                            .queryCosts("sn=?", new String[]{sn});
                    newAdd.setPrepaidCardCostList(prepaidCardCostList);
                    if (StringUtil.isNotEmpty(hangOrderTempUidsStr)) {
                        Type hangOrderTempUidsType = new com.google.gson.reflect.TypeToken<List<Long>>() {
                        }.getType();
                        newAdd.setHangOrderTempUids(gson.fromJson(hangOrderTempUidsStr, hangOrderTempUidsType));
                    }
                    index = c.getColumnIndex("ticketNextConsumptionReminder");
                    SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder = null;
                    if (index > -1 && !c.isNull(index)) {
                        String reminderString = c.getString(index);
                        sdkTicketNextConsumptionReminder = gson.fromJson(reminderString, SdkTicketNextConsumptionReminder.class);
                    }
                    newAdd.setSdkTicketNextConsumptionReminder(sdkTicketNextConsumptionReminder);
                    newAdd.setUploadCount(uploadCount);

                    int pointExchangeRuleUserId = 0;
                    index = c.getColumnIndex("pointExchangeRuleUserId");
                    if (index > -1) {
                        pointExchangeRuleUserId = c.getInt(index);
                    }

                    long pointExchangeRuleUid = 0;
                    index = c.getColumnIndex("pointExchangeRuleUid");
                    if (index > -1) {
                        pointExchangeRuleUid = c.getLong(index);
                    }

                    int pointExchangeQuantity = 0;
                    index = c.getColumnIndex("pointExchangeQuantity");
                    if (index > -1) {
                        pointExchangeQuantity = c.getInt(index);
                    }

                    newAdd.setPointExchangeRuleUserId(pointExchangeRuleUserId);
                    newAdd.setPointExchangeRuleUid(pointExchangeRuleUid);
                    newAdd.setPointExchangeQuantity(pointExchangeQuantity);

                    // 折扣详情
                    String discountDetails = c.getString(c.getColumnIndex("discountDetails"));
                    if (!TextUtils.isEmpty(discountDetails)) {
                        newAdd.setDiscountDetails(gson.fromJson(discountDetails, new TypeToken<ArrayList<TicketDiscountDetailDto>>() {
                        }.getType()));
                    }

                    newAdd.setTicketGaintPoint(customerRewardPoint);

                    ArrayList<SubsidyAmount> subsidyAmounts = SubsidyAmountDao.getInstance()
                            .queryAmounts("ticketUid=?", new String[]{uid + ""});
                    if (ListUtils.isNotEmpty(subsidyAmounts)) {
                        newAdd.setSubsidyAmoutList(subsidyAmounts);
                    }

                    newAdd.setNotNeedRewardPoint(notNeedRewardPoint);
                    newAdd.setIsSelfCashiering(isSelfCashiering);
                    newAdd.setSelfServiceOrderId(selfServiceOrderId);
                    index = c.getColumnIndex("cashCouponPaySummary");
                    if (index > -1 && !c.isNull(index)) {
                        String cashCouponPaySummaryStr = c.getString(index);
                        newAdd.setCashCouponPaySummary(gson.fromJson(cashCouponPaySummaryStr, CashCouponPaySummary.class));
                    }

                    newAdd.setPackageFee(packageFee);
                    newAdd.setTicketPackageItems(productOrderPackages);
                    index = c.getColumnIndex("selfServiceOrderIds");
                    if (index > -1) {
                        String idsStr = c.getString(index);
                        Set<Long> selfServiceOrderIds = gson.fromJson(idsStr, new TypeToken<Set<Long>>() {
                        }.getType());
                        newAdd.setSelfServiceOrderIds(selfServiceOrderIds);
                    }
                    newAdd.setTicketGroupUid(ticketGroupUid);
                    newAdd.setHangDatetime(hangDatetime);
                    // Table info built above also gets the opening time, the table quantity and
                    // the ticket's cashier as the cashier who opened the table.
                    if (ticketOnTable != null) {
                        ticketOnTable.setOpeningTime(hangDatetime);
                        ticketOnTable.setTableQuantity(tableQuantity);
                        ticketOnTable.setOpenTableCashierUid(cashierUid);
                    }
                    index = c.getColumnIndex("selfServiceOrderSimpleInfos");
                    if (index > -1) {
                        String idsStr = c.getString(index);
                        List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos = gson.fromJson(idsStr, new TypeToken<List<SelfServiceOrderSimpleInfo>>() {
                        }.getType());
                        newAdd.setSelfServiceOrderSimpleInfos(selfServiceOrderSimpleInfos);
                    }

                    index = c.getColumnIndex("taxFeeOrign");
                    if (index > -1) {
                        if (!c.isNull(index)) {
                            newAdd.setTaxFeeOrign(MoneyUtil.fromDouble(c.getDouble(index)));
                        }
                    }
                    newAdd.setAllProductHasRefund(allProductHasRefund);
                    index = c.getColumnIndex("completeType");
                    if (index != -1) {
                        newAdd.setCompleteType(c.getInt(index));
                    }
                    index = c.getColumnIndex("coverChargeOrign");
                    if (index > -1) {
                        if (!c.isNull(index)) {
                            newAdd.setCoverChargeOrign(MoneyUtil.fromDouble(c.getDouble(index)));
                        }
                    }

                    index = c.getColumnIndex("serviceFeeOrign");
                    if (index > -1) {
                        if (!c.isNull(index)) {
                            newAdd.setServiceFeeOrign(MoneyUtil.fromDouble(c.getDouble(index)));
                        }
                    }
                    result.add(newAdd);

                    c.moveToNext();
                }
            }

            c.close();
        }

        return result;
    }

    /**
     * Returns at most one payload: the ticket with this uid, only if it is in the given sentState.
     */
    public List<SdkTicketAdd> getTicketAddsByUidState(long ticketUid, int sentState) {
        return readTicketAdds("uid=? AND sentState=?", new String[]{ticketUid + "", sentState + ""}, 1);
    }

    /**
     * A state of 0 deletes the ticket's payment operate logs; other states leave them in place.
     */
    private void onSentStateChanged(long ticketUid, int sentState) {
        if (sentState == 0) {
            TicketPaymentOperateLogDao.getInstance().deleteByTicketUid(ticketUid);
        }
    }

    /**
     * Table card number from the table info, or null when there is none; used for the markNo
     * column.
     */
    private @Nullable
    String getMarkNo(@Nullable TicketOnTable ticketOnTables) {
        if (ticketOnTables == null) {
            return null;
        }

        return ticketOnTables.getTableCardNo();

    }

    /**
     * 根据当前条件查询后得到的所有 Ticket，不包含其他关联表的数据
     */
    public Cursor queryTicketCursorWithUid(String search, long ticketGroupUid, boolean includeHistorySync) {
        // Same cursor as queryTicketCursorByFilter with no caller-supplied start time, so only the
        // retention window or search rule sets the lower bound.
        return queryTicketCursorByFilter(search, ticketGroupUid, includeHistorySync, null);
    }

    /**
     * Minimal column set for list display, newest first. uid is aliased to _id because Android's
     * CursorAdapter needs a column with that name. The caller closes the cursor.
     */
    public Cursor queryTicketDisplayCursor(String whereClause, String[] whereArgs, String limit) {
        return database.query("ticket", new String[]{
                        "uid AS _id",
                        "sn",
                        "datetime",
                        "reversed",
                        "refund",
                        "markNo",
                        "totalAmount",
                        "sentState",
                        "takeMoney",
                        "tables",
                        "hangOrderTempUids",
                        "webOrderNo",
                        "sellTicketUid",
                        "webOriginalOrderSource"
                },
                whereClause,
                whereArgs,
                null,
                null,
                "datetime desc",
                limit);
    }

}
