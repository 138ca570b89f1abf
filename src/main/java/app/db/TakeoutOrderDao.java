/*
 * Keeps takeout orders in a local SQLite table named takeoutorder, reads them back as
 * ProductOrderAndItems, and totals amounts and counts over them and over the ticket table. Reads
 * go through readOrder, which maps one cursor row and then loads related rows (items, takeaway
 * sub-items, combo groups, pay infos) through other DAOs. Writes go through toContentValues, which
 * flattens the object, turning list fields into JSON text and dates into epoch milliseconds.
 * insertOrder writes child records before the order row, and saveOrder compares the stored row
 * with the incoming one to choose between insert, full rewrite, partial update or no write. One
 * shared instance holds the database handle, and most writing methods are synchronized on it.
 */
package app.db;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import app.display.AppLogger;
import app.common.AppSettings;

import cn.valririo.www.util.CursorUtils;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderStateConstant;
import cn.valririo.www.vo.ProductorderAllocationTask;
import cn.valririo.www.vo.ProductorderAllocationTaskItem;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderItemTakeawaySubItem;
import cn.valririo.www.vo.web_order.ProductOrderItemWeight;
import cn.valririo.www.vo.web_order.ProductOrderPayInfoRefundLog;
import cn.valririo.www.vo.web_order.ProductOrderPayInfoWeightRefundLogList;
import cn.valririo.www.vo.web_order.ProductOrderTakeAwayInfo;
import cn.valririo.www.vo.web_order.ProductOrderWeightRefundRequestItemList;
import cn.valririo.www.vo.web_order.ProductorderExtraFee;
import cn.valririo.www.vo.web_order.WeightRefundRequest;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The constructor is private, so getInstance is the only way to obtain this DAO.
 */
public class TakeoutOrderDao {
    /**
     * Shared instance, created on the first getInstance call and never reassigned afterwards.
     */
    private static TakeoutOrderDao instance;
    /**
     * Handle taken from DbHelper.getDatabase() when the instance is built; createTable replaces it
     * with a fresh one, and every query and write here uses whichever handle is current.
     */
    private SQLiteDatabase db = DbHelper.getDatabase();

    private TakeoutOrderDao() {
    }

    /**
     * Synchronized so that two threads calling at the same moment receive the same object instead
     * of each building one.
     */
    public static synchronized TakeoutOrderDao getInstance() {
        if (instance == null) {
            instance = new TakeoutOrderDao();
        }
        return instance;
    }

    /**
     * 从游标读取订单
     * 0 id                         id                          long
     * 1 datetime                   datetime                    long
     * 2 totalQuantity              totalQuantity               BigDecimal
     * 3 time                       time                        long
     * 4 millisecond                millisecond                 int
     * 5 state                      state                       int
     * 6 storeId                    storeId                     int
     * 7 customerAddress            customerAddress             String
     * 8 customerTel                customerTel                 String
     * 9 customerName               customerName                String
     * 10 customerId                customerId                  long
     * 11 customerNumber            customerNumber              String
     * 12 orderNo                   orderNo                     String
     * 13 comment                   comment                     String
     * 14 paymentMethod             paymentMethod               String
     * 15 isOnlinePaymentCompleted  isOnlinePaymentCompleted    int
     * 16 deliveryType              deliveryType                int
     * 17 totalAmount               totalAmount                 BigDecimal
     * 18 reservationTime           reservationTime             long
     * 19 syncUid                   syncUid                     long
     * 20 taxFee                    taxFee                      BigDecimal
     * 21 serviceFee                serviceFee                  BigDecimal
     * 22 shippingFee               shippingFee                 BigDecimal
     * 23 orderSource               orderSource                 String
     * 24 orderSourceKey            orderSourceKey              String
     * 25 orderSourceSn             orderSourceSn               String
     * 26 originalPrice             originalPrice               BigDecimal
     * 27 refundStauts              refundStauts                int
     * 28 hasInvoiced               hasInvoiced                 int
     * 29 invoiceTitle              invoiceTitle                String
     * 30 deliveryTime              deliveryTime                long
     * 31 payType                   payType                     int
     * 32 updateTime                updateTime                  long
     * 33 packageFee                packageFee                  BigDecimal
     * 34 totalProfit               totalProfit                 BigDecimal
     * 35 discount                  discount                    BigDecimal
     * 36 customerMoneyAfterPayment customerMoneyAfterPayment   BigDecimal
     * 37 usedPoint                 usedPoint                   BigDecimal
     * 38 pointAfterUsed            pointAfterUsed              BigDecimal
     * 39 pointToMoney              pointToMoney                BigDecimal
     * 40 poiReceive                poiReceive                  BigDecimal
     * 41 guiderUid                 guiderUid                   long
     * 42 daySeq                    daySeq                      String
     * 43 orderItems                orderItems                  String(List)
     * 44 extraFees                 extraFees                   String(List)
     * 45 cancelReason              cancelReason                String
     * 46 refundReason              refundReason                String
     * 47 restaurantAreaName        restaurantAreaName          String
     * 48 restaurantTableName       restaurantTableName         String
     * 49 logisticsOrderUid         logisticsOrderUid           long
     * 50 logisticsPlatform         logisticsPlatform           String
     * 51 logisticsOrderType        logisticsOrderType          int
     * 52 webOrderNo                webOrderNo                  String
     * 53 subscribeHangReceipt      subscribeHangReceipt        int
     * 54 subscribeKdsPrint         subscribeKdsPrint           int
     * 55 taxpayerId                taxpayerId                  String
     * 56 activityFeeShopPart       activityFeeShopPart         BigDecimal
     * 57 activityFeePlatFormPart   activityFeePlatFormPart     BigDecimal
     * 58 productOrderPayInfoRefundLogList   productOrderPayInfoRefundLogList  String(List)
     * 59 sourceType                sourceType                  int
     * 60 businessType              businessType                int
     * 61 discountInfo              discountInfo                String
     * 62 downgraded                downgraded                  int
     * 63 rewardPoint               rewardPoint                 BigDecimal
     * 64 orderRemindCount          orderRemindCount            int
     * 65 shippingtemplateUid       shippingtemplateUid         long
     * 66 sendWord                  sendWord                    String
     * 67 payMethodCode             payMethodCode               Integer
     * 68 isPickUpNotice            isPickUpNotice              int
     * 69 productOrderPayInfoWeightRefundLogList    productOrderPayInfoWeightRefundLogList   String(List)
     * 70 productOrderWeightRefundRequestItemList   productOrderWeightRefundRequestItemList  String(List)
     * 71 productOrderItemWeightList                productOrderItemWeightList               String(List)
     * 72 weightRefundRequest       weightRefundRequest         String(WeightRefundRequest)
     * 73 selfTakelocationUid       selfTakelocationUid         Long
     * 74 takeAwayInfo              takeAwayInfo                String(ProductOrderTakeAwayInfo)
     * 75 platType                  platType                    int
     * 76 greetings                 greetings                   String
     * 77 logisticsPlatformKey      logisticsPlatformKey        String
     * 78 reservationOrDeliveryTimeEnd reservationOrDeliveryTimeEnd long
     * 79 mealCompleteStatus        mealCompleteStatus          int
     */
    private ProductOrderAndItems readOrder(Cursor cursor) {
        ProductOrderAndItems productOrderAndItems = new ProductOrderAndItems();
        // Columns 0 to 67 are read by position, so the cursor must begin with the takeoutorder
        // columns in the order createTable declares them; findById and findByOrderNo pass a null
        // projection, and queryOrdersWithSort lists takeoutorder.* first, to keep that order.
        long id = cursor.getLong(0);
        long datetime = cursor.getLong(1);
        // Money and quantity columns are stored as text and parsed with new BigDecimal, which
        // throws on null or non-numeric text, so each of these columns must hold a number when
        // read here.
        BigDecimal totalQuantity = new BigDecimal(cursor.getString(2));
        long time = cursor.getLong(3);
        int millisecond = cursor.getInt(4);
        int state = cursor.getInt(5);
        int storeId = cursor.getInt(6);
        String customerAddress = cursor.getString(7);
        String customerTel = cursor.getString(8);
        String customerName = cursor.getString(9);
        long customerId = cursor.getLong(10);
        String customerNumber = cursor.getString(11);
        String orderNo = cursor.getString(12);
        String comment = cursor.getString(13);
        String paymentMethod = cursor.getString(14);
        int isOnlinePaymentCompleted = cursor.getInt(15);
        int deliveryType = cursor.getInt(16);
        BigDecimal totalAmount = new BigDecimal(cursor.getString(17));
        long reservationTime = cursor.getLong(18);
        long syncUid = cursor.getLong(19);
        BigDecimal taxFee = new BigDecimal(cursor.getString(20));
        BigDecimal serviceFee = new BigDecimal(cursor.getString(21));
        BigDecimal shippingFee = new BigDecimal(cursor.getString(22));
        String orderSource = cursor.getString(23);
        String orderSourceKey = cursor.getString(24);
        String orderSourceSn = cursor.getString(25);
        BigDecimal originalPrice = new BigDecimal(cursor.getString(26));
        int refundStauts = cursor.getInt(27);
        int hasInvoiced = cursor.getInt(28);
        String invoiceTitle = cursor.getString(29);
        long deliveryTime = cursor.getLong(30);
        int payType = cursor.getInt(31);
        long updateTime = cursor.getLong(32);
        BigDecimal packageFee = new BigDecimal(cursor.getString(33));
        BigDecimal totalProfit = new BigDecimal(cursor.getString(34));
        BigDecimal discount = new BigDecimal(cursor.getString(35));
        BigDecimal customerMoneyAfterPayment = new BigDecimal(cursor.getString(36));
        BigDecimal usedPoint = new BigDecimal(cursor.getString(37));
        BigDecimal pointAfterUsed = new BigDecimal(cursor.getString(38));
        BigDecimal pointToMoney = new BigDecimal(cursor.getString(39));
        BigDecimal poiReceive = new BigDecimal(cursor.getString(40));
        long guiderUid = cursor.getLong(41);
        String daySeq = cursor.getString(42);

        // orderItems and extraFees hold JSON arrays. toContentValues does not write orderItems, so
        // it keeps its '[]' default unless updateRefundDetails stores items there.
        String itemsString = cursor.getString(43);
        String extraFeesString = cursor.getString(44);

        // The anonymous TypeToken subclass passes the generic element type to Gson; a raw List
        // type would deserialize into untyped maps instead of Item objects.
        Type itemsType = new TypeToken<List<Item>>() {
        }.getType();
        List<Item> items = JsonUtil.getGson().fromJson(itemsString, itemsType);
        Type extraFeesType = new TypeToken<List<ProductorderExtraFee>>() {
        }.getType();
        List<ProductorderExtraFee> extraFees = JsonUtil.getGson().fromJson(extraFeesString, extraFeesType);
        String cancelReason = cursor.getString(45);
        String refundReason = cursor.getString(46);
        String restaurantAreaName = cursor.getString(47);
        String restaurantTableName = cursor.getString(48);
        long logisticsOrderUid = cursor.getLong(49);
        String logisticsPlatform = cursor.getString(50);
        int logisticsOrderType = cursor.getInt(51);
        String webOrderNo = cursor.getString(52);
        int subscribeHangReceipt = cursor.getInt(53);
        int subscribeKdsPrint = cursor.getInt(54);
        String taxpayerId = cursor.getString(55);
        BigDecimal activityFeeShopPart = new BigDecimal(cursor.getString(56));
        BigDecimal activityFeePlatFormPart = new BigDecimal(cursor.getString(57));
        String refundLogString = cursor.getString(58);
        // Refund logs come from this row's JSON text, whereas pay infos are loaded from their own
        // table further down.
        List<ProductOrderPayInfoRefundLog> refundLogs = JsonUtil.getGson().fromJson(refundLogString, new TypeToken<List<ProductOrderPayInfoRefundLog>>() {
        }.getType());
        int sourceType = cursor.getInt(59);
        int businessType = cursor.getInt(60);
        String discountInfo = cursor.getString(61);
        int downgraded = cursor.getInt(62);
        // A NULL rewardPoint stays null instead of going through the parser, which matches
        // toContentValues writing the column only when the value is set.
        BigDecimal rewardPoint = null;
        if (!cursor.isNull(63)) {
            rewardPoint = MoneyUtil.parseDecimal(cursor.getString(63));
        }

        int orderRemindCount = cursor.getInt(64);
        long shippingtemplateUid = cursor.getLong(65);
        String sendWord = cursor.getString(66);
        // A NULL payMethodCode stays null instead of being read with getInt, so callers can tell
        // an absent code from code 0.
        Integer payMethodCode = !cursor.isNull(67) ? cursor.getInt(67) : null;

        // An empty or null JSON list means the items live as rows: they are loaded by order id
        // from TakeoutOrderItemTable, then each item's takeaway sub-items are loaded by
        // productOrderId and productOrderItemId. Example: order 42 with items 7 and 8 costs one
        // item query plus two sub-item queries.
        if (ListUtils.isEmpty(items)) {
            items = TakeoutOrderItemTable.INSTANCE.query("orderId=?", new String[]{"" + id});
            for (Item item : items) {
                item.setOrderItemTakeawaySubItems(ProductOrderItemTakeawaySubItemDao.instance.query("productOrderId=? and productOrderItemId=?", new String[]{"" + item.getOrderId(), "" + item.getId()}));
            }
        }
        // Runs whichever source supplied the items, so combo groups that are absent from the JSON
        // or the rows get filled from their own table.
        fillComboGroups(items);
        // From here on columns are looked up by name and skipped when the cursor lacks them (index
        // -1), so such a cursor still reads; the values then keep their defaults, pickUpNotice 0
        // and selfTakelocationUid null.
        int colIndex = cursor.getColumnIndex("isPickUpNotice");
        int pickUpNotice = 0;
        if (colIndex != -1) {
            pickUpNotice = cursor.getInt(colIndex);
        }
        int stCol = cursor.getColumnIndex("selfTakelocationUid");
        Long selfTakelocationUid = null;
        if (stCol != -1 && !cursor.isNull(stCol)) {
            selfTakelocationUid = cursor.getLong(stCol);
        }
        // These three use CursorUtils helpers, which take a column name rather than a position.
        int platType = CursorUtils.getIntColumn(cursor, "platType");
        long reservationTimeEnd = CursorUtils.getLongColumn(cursor, "reservationOrDeliveryTimeEnd");
        int mealCompleteStatus = CursorUtils.getIntColumn(cursor, "mealCompleteStatus");
        productOrderAndItems.setId(id);
        // Timestamps are epoch milliseconds with 0 meaning none; a 0 comes back as a null Date,
        // mirroring how toContentValues writes null dates.
        productOrderAndItems.setDatetime(datetime == 0 ? null : new Date(datetime));
        productOrderAndItems.setTotalQuantity(totalQuantity);
        productOrderAndItems.setMillisecond(millisecond);
        productOrderAndItems.setState(state);
        productOrderAndItems.setStoreId(storeId);
        productOrderAndItems.setCustomerAddress(customerAddress);
        productOrderAndItems.setCustomerTel(customerTel);
        productOrderAndItems.setCustomerName(customerName);
        productOrderAndItems.setCustomerId(customerId);
        productOrderAndItems.setCustomerNumber(customerNumber);
        productOrderAndItems.setOrderNo(orderNo);
        productOrderAndItems.setComment(comment);
        productOrderAndItems.setPaymentMethod(paymentMethod);
        productOrderAndItems.setIsOnlinePaymentCompleted(isOnlinePaymentCompleted);
        productOrderAndItems.setDeliveryType(deliveryType);
        productOrderAndItems.setTotalAmount(totalAmount);
        productOrderAndItems.setReservationTime(reservationTime == 0 ? null : new Date(reservationTime));
        productOrderAndItems.setSyncUid(syncUid);
        productOrderAndItems.setTaxFee(taxFee);
        productOrderAndItems.setServiceFee(serviceFee);
        productOrderAndItems.setShippingFee(shippingFee);
        productOrderAndItems.setOrderSource(orderSource);
        productOrderAndItems.setOrderSourceKey(orderSourceKey);
        productOrderAndItems.setOrderSourceSn(orderSourceSn);
        productOrderAndItems.setOriginalPrice(originalPrice);
        productOrderAndItems.setRefundStauts(refundStauts);
        productOrderAndItems.setHasInvoiced(hasInvoiced);
        productOrderAndItems.setInvoiceTitle(invoiceTitle);
        productOrderAndItems.setDeliveryType(deliveryType);
        productOrderAndItems.setDeliveryTime(deliveryTime == 0 ? null : new Date(deliveryTime));
        // Here only a positive value becomes a Date, matching toMillis, which stores 0 for null or
        // non-positive times.
        productOrderAndItems.setReservationOrDeliveryTimeEnd(reservationTimeEnd > 0 ? new Date(reservationTimeEnd) : null);
        productOrderAndItems.setPayType(payType);
        productOrderAndItems.setUpdateTime(updateTime == 0 ? null : new Date(updateTime));
        productOrderAndItems.setPackageFee(packageFee);
        productOrderAndItems.setTotalProfit(totalProfit);
        productOrderAndItems.setDiscount(discount);
        productOrderAndItems.setCustomerMoneyAfterPayment(customerMoneyAfterPayment);
        productOrderAndItems.setUsedPoint(usedPoint);
        productOrderAndItems.setPointAfterUsed(pointAfterUsed);
        productOrderAndItems.setPointToMoney(pointToMoney);
        productOrderAndItems.setPoiReceive(poiReceive);
        productOrderAndItems.setGuiderUid(guiderUid);
        productOrderAndItems.setDaySeq(daySeq);
        productOrderAndItems.setOrderItems(items);
        productOrderAndItems.setExtraFees(extraFees);
        productOrderAndItems.setCancelReason(cancelReason);
        productOrderAndItems.setRefundReason(refundReason);
        productOrderAndItems.setRestaurantAreaName(restaurantAreaName);
        productOrderAndItems.setRestaurantTableName(restaurantTableName);
        productOrderAndItems.setLogisticsOrderUid(logisticsOrderUid);
        productOrderAndItems.setLogisticsPlatform(logisticsPlatform);
        productOrderAndItems.setLogisticsOrderType(logisticsOrderType);
        productOrderAndItems.setWebOrderNo(webOrderNo);
        productOrderAndItems.setSubscribeHangReceipt(subscribeHangReceipt);
        productOrderAndItems.setSubscribeKdsPrint(subscribeKdsPrint);
        productOrderAndItems.setTaxpayerId(taxpayerId);
        productOrderAndItems.setActivityFeeShopPart(activityFeeShopPart);
        productOrderAndItems.setActivityFeePlatFormPart(activityFeePlatFormPart);
        // Pay infos are not in this row, so each order read issues a query on
        // ProductOrderPayInfoDao by productOrderId; reading N orders costs N extra queries for
        // this alone.
        productOrderAndItems.setOrderPayinfos(ProductOrderPayInfoDao.getInstance().queryByOrderId("productOrderId=?", new String[]{String.valueOf(productOrderAndItems.getId())}));
        productOrderAndItems.setProductOrderPayInfoRefundLogList(refundLogs);
        productOrderAndItems.setSourceType(sourceType);
        productOrderAndItems.setBusinessType(businessType);
        productOrderAndItems.setDiscountInfo(discountInfo);
        productOrderAndItems.setDowngraded(downgraded);
        productOrderAndItems.setRewardPoint(rewardPoint);
        productOrderAndItems.setOrderRemindCount(orderRemindCount);
        productOrderAndItems.setShippingtemplateUid(shippingtemplateUid);
        productOrderAndItems.setSendWord(sendWord);
        productOrderAndItems.setPayMethodCode(payMethodCode);
        productOrderAndItems.setPickUpNotice(pickUpNotice);
        productOrderAndItems.setPlatType(platType);
        productOrderAndItems.setMealCompleteStatus(mealCompleteStatus);
        int logisticsPlatformKeyCol = cursor.getColumnIndex("logisticsPlatformKey");
        if (logisticsPlatformKeyCol != -1) {
            productOrderAndItems.setLogisticsPlatformKey(cursor.getString(logisticsPlatformKeyCol));
        }
        // The weight-refund columns hold JSON lists. Each is parsed only when the column exists,
        // and a NULL column parses to null.
        int webOrderRefundCol = cursor.getColumnIndex("productOrderPayInfoWeightRefundLogList");
        if (webOrderRefundCol != -1) {
            String stringValue = cursor.getString(webOrderRefundCol);
            productOrderAndItems.setProductOrderPayInfoWeightRefundLogList(JsonUtil.getGson().fromJson(stringValue, new TypeToken<List<ProductOrderPayInfoWeightRefundLogList>>() {
            }.getType()));
        }
        int webOrderWeightRefundReqCol = cursor.getColumnIndex("productOrderWeightRefundRequestItemList");
        if (webOrderWeightRefundReqCol != -1) {
            String stringValue = cursor.getString(webOrderWeightRefundReqCol);
            productOrderAndItems.setProductOrderWeightRefundRequestItemList(JsonUtil.getGson().fromJson(stringValue, new TypeToken<List<ProductOrderWeightRefundRequestItemList>>() {
            }.getType()));
        }
        int webOrderItemWeightListCol = cursor.getColumnIndex("productOrderItemWeightList");
        if (webOrderItemWeightListCol != -1) {
            String stringValue = cursor.getString(webOrderItemWeightListCol);
            productOrderAndItems.setProductOrderItemWeightList(JsonUtil.getGson().fromJson(stringValue, new TypeToken<List<ProductOrderItemWeight>>() {
            }.getType()));
        }
        int weightRefundRequestCol = cursor.getColumnIndex("weightRefundRequest");
        if (weightRefundRequestCol != -1) {
            String str = cursor.getString(weightRefundRequestCol);
            // weightRefundRequest and takeAwayInfo hold a single JSON object each, parsed straight
            // into their classes rather than into lists.
            productOrderAndItems.setWeightRefundRequest(JsonUtil.getGson().fromJson(str, WeightRefundRequest.class));
        }

        productOrderAndItems.setSelfTakelocationUid(selfTakelocationUid);

        int takeAwayInfoCol = cursor.getColumnIndex("takeAwayInfo");
        if (takeAwayInfoCol != -1) {
            String str = cursor.getString(takeAwayInfoCol);
            productOrderAndItems.setTakeAwayInfo(JsonUtil.getGson().fromJson(str, ProductOrderTakeAwayInfo.class));
        }
        int greetingsCol = cursor.getColumnIndex("greetings");
        if (greetingsCol != -1) {
            productOrderAndItems.setGreetings(cursor.getString(greetingsCol));
        }
        // For one specific orderSource value the delivery downgrade history is attached, looked up
        // by orderNo; orders from any other source leave it unset.
        if ("ELEME_WAIMAI".equals(orderSource)) {
            productOrderAndItems.setDeliveryDowngradeHistory(DeliveryDowngradeHistoryDao.instance.findByOrderNo(orderNo));
        }
        return productOrderAndItems;
    }

    /**
     * Fills itemComboGroups for each item, and for each of its takeaway sub-items, that has an id
     * but no groups yet, by querying ProductOrderItemComboGroupDao with that id. Groups already
     * present are kept, and entries with a null id are skipped. Example: item 7 without groups and
     * two sub-items 70 and 71 without groups trigger three queries.
     */
    private void fillComboGroups(List<Item> items) {
        if (ListUtils.isEmpty(items)) {
            return;
        }
        for (Item orderItem : items) {
            Long orderItemId = orderItem.getId();
            if (orderItemId != null && ListUtils.isEmpty(orderItem.getItemComboGroups())) {
                orderItem.setItemComboGroups(ProductOrderItemComboGroupDao.instance.queryByOrderItemId(orderItemId));
            }
            List<ProductOrderItemTakeawaySubItem> subItems = orderItem.getOrderItemTakeawaySubItems();
            if (ListUtils.isNotEmpty(subItems)) {
                for (ProductOrderItemTakeawaySubItem subItem : subItems) {
                    Long subId = subItem.getId();
                    if (subId != null && ListUtils.isEmpty(subItem.getItemComboGroups())) {
                        subItem.setItemComboGroups(ProductOrderItemComboGroupDao.instance.queryByOrderItemId(subId));
                    }
                }
            }
        }
    }

    /**
     * 搜索订单数，按sourceType过滤
     */
    public Pair<BigDecimal, Integer> searchOrderAmountAndCountBySource(String searchKeywords, Integer sourceType, String startTime, String endTime) {
        // Delegates unchanged; a null sourceType leaves out the source-type arm of the filter.
        return searchOrderAmountAndCount(searchKeywords, sourceType, startTime, endTime);
    }

    /**
     * 搜索订单数，单订单只算1，并过滤退款。sourceType为空时不过滤
     */
    private Pair<BigDecimal, Integer> searchOrderAmountAndCount(String searchKeywords, Integer sourceType, String startTime, String endTime) {
        // Sums ticket amounts and counts tickets that belong to web orders, optionally joined to
        // takeoutorder. Refunded tickets (refund = 1) add their amount negated and are left out of
        // the count; hang receipts and reversed tickets are excluded entirely. Example: tickets of
        // 30 and 20 plus a refunded 20 give allAmount 30 and orderCount 2.
        AppLogger.debug("nova", "searchTakeoutOrderAmountAndCount!!!!!!!!!!!!!! searchKeywords:" + searchKeywords + ",sourceType=" + sourceType);
        int count = 0;
        BigDecimal amount = BigDecimal.ZERO;
        // An empty keyword becomes '%', which LIKE matches against any text, including the '' that
        // COALESCE yields for NULL, so no source filtering happens.
        String keywords = TextUtils.isEmpty(searchKeywords) ? "%" : searchKeywords;
        // A keyword containing this marker switches to the branch below that also accepts rows
        // where either source is empty.
        boolean hasZiying = keywords.contains("ZIYING");

        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<>();

        sql.append("SELECT ");
        // The inner COALESCE treats a NULL refund flag as not refunded; the outer one turns the
        // SUM over zero rows, which SQL returns as NULL, into 0.
        sql.append("COALESCE(SUM(CASE WHEN COALESCE(ticket.refund, 0) = 1 ");
        sql.append("THEN -ABS(ticket.totalAmount) ELSE ticket.totalAmount END), 0) AS allAmount, ");
        sql.append("SUM(CASE WHEN COALESCE(ticket.refund, 0) = 0 THEN 1 ELSE 0 END) AS orderCount ");
        sql.append("FROM ");
        sql.append("ticket");
        sql.append(" ticket ");
        sql.append("LEFT JOIN ");
        sql.append("takeoutorder");
        sql.append(" too ");
        // The LEFT JOIN keeps tickets with no matching takeout order; their too columns are NULL
        // and the COALESCE wrappers below read them as ''. A match is made when the ticket's
        // webOrderNo equals either the order's orderNo or its webOrderNo.
        sql.append("ON (too.orderNo = ticket.webOrderNo ");
        sql.append("OR too.webOrderNo = ticket.webOrderNo) ");
        // A ticket counts as a web order when it has a non-empty webOrderNo or a non-empty
        // webOriginalOrderSource.
        sql.append("WHERE (ticket.webOrderNo IS NOT NULL AND ticket.webOrderNo != '' ");
        sql.append("OR COALESCE(ticket.webOriginalOrderSource, '') != '') ");
        sql.append("AND COALESCE(ticket.isHangReceipt, 0) = 0 ");
        sql.append("AND COALESCE(ticket.reversed, 0) = 0 ");

        // In this branch a row passes when either source matches the keyword by LIKE, or when
        // either source is empty.
        if (hasZiying) {
            sql.append("AND ((COALESCE(ticket.webOriginalOrderSource, '') LIKE ? OR COALESCE(too.orderSource, '') LIKE ?) ");
            sql.append("OR COALESCE(ticket.webOriginalOrderSource, '') = '' ");
            sql.append("OR COALESCE(too.orderSource, '') = '') ");
        } else {
            // Without the marker a row passes when either source matches the keyword by LIKE; with
            // a sourceType, it also passes when either source equals the fixed literal bound below
            // and the joined order's sourceType, NULL read as 0, equals sourceType.
            sql.append("AND (COALESCE(ticket.webOriginalOrderSource, '') LIKE ? OR COALESCE(too.orderSource, '') LIKE ? ");
            if (sourceType != null) {
                sql.append("OR ((COALESCE(ticket.webOriginalOrderSource, '') = ? OR COALESCE(too.orderSource, '') = ?) ");
                sql.append("AND COALESCE(too.sourceType, 0) = CAST(? AS INTEGER)) ");
            }
            sql.append(") ");
        }
        // Rows whose source on either side equals this queue literal exactly are dropped in every
        // branch.
        sql.append("AND COALESCE(ticket.webOriginalOrderSource, '') != 'ZIYING_QUEUE' ");
        sql.append("AND COALESCE(too.orderSource, '') != 'ZIYING_QUEUE' ");

        // Bound values must follow placeholder order: both keyword values, then the literal twice
        // and sourceType for the optional arm, then the time range. The optional values are added
        // under the same condition that appended their SQL; otherwise later values would bind to
        // the wrong placeholders.
        args.add(keywords);
        args.add(keywords);
        if (!hasZiying && sourceType != null) {
            args.add("AOXIANG");
            args.add("AOXIANG");
            args.add(String.valueOf(sourceType));
        }

        // The time filter needs both bounds; with either one empty, all dates pass. The bounds are
        // bound as given and compared with ticket.datetime.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            sql.append("AND ticket.datetime >= ? AND ticket.datetime <= ? ");
            args.add(startTime);
            args.add(endTime);
        }
        // With the database closed the method skips the query and returns amount 0 and count 0.
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int orderCountIndex = cursor.getColumnIndex("orderCount");
                        if (orderCountIndex > -1) {
                            count = cursor.getInt(orderCountIndex);
                        }
                        // The amount is read only when orderCount is positive, so a result made up
                        // only of refunded tickets returns amount 0 rather than the negative sum:
                        // two refunds of 10 give allAmount -20 but the pair (0, 0).
                        if (count > 0) {
                            int allAmountIndex = cursor.getColumnIndex("allAmount");
                            if (allAmountIndex > -1) {
                                String amountString = cursor.getString(allAmountIndex);
                                if (amountString != null) {
                                    amount = MoneyUtil.parseDecimal(amountString);
                                }
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        AppLogger.debug("nova", "searchTakeoutOrderAmountAndCount!!!!!!!!!!!!!! orderSource = " + searchKeywords + ",sourceType=" + sourceType + ",amount=" + amount + ",count=" + count);
        return new Pair<>(amount, count);
    }

    /**
     * Delegates with an empty sortOrder, so queryOrdersWithSort falls back to its default
     * ordering.
     */
    public List<ProductOrderAndItems> queryOrders(String selection, String[] selectionArgs, int limit, boolean checkItem) {
        return queryOrdersWithSort(selection, selectionArgs, limit, checkItem, "");
    }

    /**
     * Runs without the item join, so the selection may refer to takeoutorder columns, plus
     * allocation-task columns when web-order sorting is on.
     */
    public List<ProductOrderAndItems> queryOrdersLimited(String selection, String[] selectionArgs, int limit) {
        return queryOrders(selection, selectionArgs, limit, false);
    }

    /**
     * 查询订单(支持自定义排序)
     *
     * @param sortOrder 自定义排序语句
     */
    public List<ProductOrderAndItems> queryOrdersWithSort(String selection, String[] selectionArgs, int limit, boolean checkItem, String sortOrder) {
        List<ProductOrderAndItems> orders = new LinkedList<>();
        String table = "takeoutorder";
        String groupBy = "";
        // Default ordering is highest id first, with LIMIT appended inside the ORDER BY text
        // because db.query receives no separate limit here; with limit 0 or less there is no ORDER
        // BY at all. Example: limit 20 gives "(takeoutorder.id) DESC LIMIT 20".
        String sortByDatetimeDesc = limit > 0 ? "(takeoutorder.id) DESC LIMIT " + limit : null;
        // With checkItem the item table is LEFT JOINed so the selection may test item columns;
        // grouping by order id folds the one-row-per-item result back into one row per order.
        if (checkItem) {
            table = "takeoutorder LEFT JOIN takeoutorderItem ON takeoutorder.id=takeoutorderItem.orderId";
            groupBy = "takeoutorder.id";
        }

        String columns = "takeoutorder.*";
        // Web-order sorting adds the allocation-task join to the table, keeping any item join and
        // groupBy. Orders then come earliest deliveryTime first.
        if (AppSettings.isWebOrderSorting()) {
            columns = "takeoutorder.*,productorderallocationtask.*";
            table = table + " LEFT JOIN productorderallocationtask ON takeoutorder.orderNo=productorderallocationtask.productOrderNo";
            // Unlike the default ordering, this one applies even when limit is 0 or less.
            sortByDatetimeDesc = limit > 0
                    ? "(takeoutorder.deliveryTime) ASC LIMIT " + limit
                    : "(takeoutorder.deliveryTime) ASC ";
        }

        String finalSort;
        // A caller's sortOrder replaces the default and is concatenated straight before "LIMIT",
        // so it must end with a space when limit is positive. Example: "state ASC " with limit 5
        // gives "state ASC LIMIT 5".
        if (!TextUtils.isEmpty(sortOrder)) {
            finalSort = limit > 0 ? sortOrder + "LIMIT " + limit : sortOrder;
        } else {
            finalSort = sortByDatetimeDesc;
        }

        // The projection is one string that may name two table wildcards; takeoutorder.* comes
        // first so readOrder's positional reads see takeoutorder columns.
        Cursor cursor = db.query(table, new String[]{columns}, selection, selectionArgs, groupBy, null, finalSort);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ProductOrderAndItems order = readOrder(cursor);
                    // With web-order sorting the task columns are read by name; uid, status,
                    // remarks and createdDatetime are not takeoutorder columns, so the names
                    // resolve to the joined allocation-task table. A task object is attached only
                    // when uid is not NULL, meaning the LEFT JOIN found a task.
                    if (AppSettings.isWebOrderSorting()) {
                        int columnIndex = cursor.getColumnIndex("uid");
                        Long productorderAllocationTaskUid = null;
                        if (!cursor.isNull(columnIndex)) {
                            productorderAllocationTaskUid = cursor.getLong(columnIndex);
                        }
                        int statusColumnIdx = cursor.getColumnIndex("status");
                        Short status = null;
                        if (!cursor.isNull(statusColumnIdx) ) {
                            status = cursor.getShort(statusColumnIdx);
                        }
                        int remarkColumnIndex = cursor.getColumnIndex("remarks");
                        String remark = null;
                        if (!cursor.isNull(remarkColumnIndex)) {
                            remark = cursor.getString(remarkColumnIndex);
                        }
                        int createdDatetimeColumIndex = cursor.getColumnIndex("createdDatetime");
                        String createdDatetime = null;
                        if (!cursor.isNull(createdDatetimeColumIndex)) {
                            createdDatetime = cursor.getString(createdDatetimeColumIndex);
                        }
                        if (productorderAllocationTaskUid != null) {
                            ProductorderAllocationTask productorderAllocationTask = new ProductorderAllocationTask();
                            productorderAllocationTask.setUid(productorderAllocationTaskUid);
                            productorderAllocationTask.setStatus(status);
                            productorderAllocationTask.setRemarks(remark);
                            productorderAllocationTask.setCreatedDatetime(createdDatetime);
                            order.setAllocationTask(productorderAllocationTask);
                        }

                        //商品拣货情况
                        if (ListUtils.isNotEmpty(order.getOrderItems())) {
                            for (Item item : order.getOrderItems()) {
                                if (productorderAllocationTaskUid != null) {
                                    List<ProductorderAllocationTaskItem> productorderAllocationTaskItems = ProductorderAllocationTaskItemDao.instance.query("productorderallocationtaskUid=? AND productOrderItemId=?",
                                            new String[]{productorderAllocationTaskUid.toString(), item.getId().toString()});
                                    if (ListUtils.isNotEmpty(productorderAllocationTaskItems)) {
                                        item.setTaskItem(productorderAllocationTaskItems.get(0));
                                    }

                                }
                            }
                        }
                    }
                    // Orders keep the cursor's order, which the ORDER BY chosen above decides.
                    orders.add(order);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return orders;
    }

    /**
     * Counts matching orders by fetching their ids and reading the cursor's row count; returns 0
     * when the database is closed or no cursor comes back. The selection text is logged for
     * debugging.
     */
    public int countOrders(String selection, String[] selectionArgs) {
        if (db.isOpen()) {
            AppLogger.debug("zed", "takeout search!!!!!!!!!!!!!! searchKeywords:" + selection);
            Cursor cursor = db.query("takeoutorder", new String[]{"id"}, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        }
        return 0;
    }

    /**
     * @return 查询所有未完成的外卖订单总额及数量
     */

    public Pair<BigDecimal, Integer> searchNoCompleteAmountAndCount(String startTime, String endTime) {
        BigDecimal amount = BigDecimal.ZERO;

        // States 3 and 4 are excluded; COALESCE maps a NULL state to -1, so orders without a state
        // are still counted.
        String selection = "COALESCE(state, -1) <> 4 AND COALESCE(state, -1) <> 3";
        String[] selectionArgs = null;

        // Start and end are parsed from compact date-time text into epoch milliseconds. The range
        // is added only when both strings are non-empty and both parse to a positive value;
        // otherwise every date is included.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            long startMillis = DateUtils2.parseCompactDateTime(startTime);
            long endMillis = DateUtils2.parseCompactDateTime(endTime);

            if (startMillis > 0 && endMillis > 0) {
                selection = selection +
                        " AND datetime >= ? AND datetime <= ?";
                selectionArgs = new String[]{
                        String.valueOf(startMillis),
                        String.valueOf(endMillis)
                };
            }
        }
        // SUM is NULL when no row matches; the count check below skips reading it in that case,
        // leaving the amount at zero.
        Cursor cursor = db.query("takeoutorder",
                new String[]{"SUM(totalAmount) as allAmount", "COUNT(*) as orderCount"},
                selection, selectionArgs, null, null, null);
        int count = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int orderCountIndex = cursor.getColumnIndex("orderCount");
                    if (orderCountIndex > -1) {
                        count = cursor.getInt(orderCountIndex);
                    }
                    if (count > 0) {
                        int allAmountIndex = cursor.getColumnIndex("allAmount");
                        if (allAmountIndex > -1) {
                            String amountString = cursor.getString(allAmountIndex);
                            if (amountString != null) {
                                amount = MoneyUtil.parseDecimal(amountString);
                            }
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        AppLogger.info("nova", " == searchNoCompleteOrderAmountAndCount," + "amount==" + amount + ",count=" + count);
        return new Pair<>(amount, count);
    }

    /**
     * Reads only deliveryType, orderSource and daySeq. It never returns null: with no matching row
     * an empty ProductOrderAndItems comes back, unlike findReservationByOrderNo.
     */
    public ProductOrderAndItems findDeliveryInfoByOrderNo(String orderNo) {
        ProductOrderAndItems order = new ProductOrderAndItems();
        Cursor cursor = db.query("takeoutorder", new String[]{"deliveryType", "orderSource", "daySeq"}, "orderNo=?", new String[]{orderNo}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int deliverType = cursor.getInt(0);
                String orderSource = cursor.getString(1);
                String daySeq = cursor.getString(2);
                order.setDeliveryType(deliverType);
                order.setOrderSource(orderSource);
                order.setDaySeq(daySeq);
            }
            cursor.close();
        }
        return order;
    }

    /**
     * Returns null for an empty orderNo or when no row matches; otherwise a partial order with
     * deliveryType, orderSource and reservationTime, where a stored 0 becomes a null date.
     */
    public ProductOrderAndItems findReservationByOrderNo(String orderNo) {
        ProductOrderAndItems order = null;
        if (!TextUtils.isEmpty(orderNo)) {
            Cursor cursor = db.query("takeoutorder", new String[]{"deliveryType", "orderSource", "reservationTime"}, "orderNo=?", new String[]{orderNo}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int deliverType = cursor.getInt(0);
                    String orderSource = cursor.getString(1);
                    long reservationTime = cursor.getLong(2);
                    order = new ProductOrderAndItems();
                    order.setDeliveryType(deliverType);
                    order.setOrderSource(orderSource);
                    order.setReservationTime(reservationTime != 0 ? new Date(reservationTime) : null);
                }
                cursor.close();
            }
        }
        return order;
    }

    public void deleteExpiredOrders() {
        // Rows whose datetime is below the cutoff from DateUtils2.getMidnightMillisAfterDays(-15)
        // are deleted. Rows stored with datetime 0, which is how toContentValues writes a null
        // date, fall below any positive cutoff and are removed as well.
        long datetimeBeforeWeek = DateUtils2.getMidnightMillisAfterDays(-15);
        AppLogger.info("datetimeBeforeWeek===", datetimeBeforeWeek);
        db.delete("takeoutorder", "datetime<?", new String[]{datetimeBeforeWeek + ""});
    }

    /**
     * Flattens an order into column values for insert and update. List fields become JSON text,
     * dates become epoch milliseconds with 0 for null, and money goes through
     * MoneyUtil.toDbString. orderItems is not among the values; insertOrder stores items in
     * TakeoutOrderItemTable instead.
     */
    private ContentValues toContentValues(ProductOrderAndItems order) {
        ContentValues values = new ContentValues();
        values.put("id", order.getId());
        values.put("datetime", order.getDatetime() == null ? 0 : order.getDatetime().getTime());
        values.put("totalQuantity", MoneyUtil.toDbString(order.getTotalQuantity()));
        values.put("time", "");
        values.put("millisecond", order.getMillisecond());
        values.put("state", order.getState());
        values.put("storeId", order.getStoreId());
        values.put("customerAddress", order.getCustomerAddress());
        values.put("customerTel", order.getCustomerTel());
        values.put("customerName", order.getCustomerName());
        values.put("customerId", order.getCustomerId());
        values.put("customerNumber", order.getCustomerNumber());
        values.put("orderNo", order.getOrderNo());
        values.put("comment", order.getComment());
        values.put("paymentMethod", order.getPaymentMethod());
        values.put("isOnlinePaymentCompleted", order.getIsOnlinePaymentCompleted());
        values.put("deliveryType", order.getDeliveryType());
        values.put("totalAmount", MoneyUtil.toDbString(order.totalAmountForStorage()));
        values.put("reservationTime", order.getReservationTime() == null ? 0 : order.getReservationTime().getTime());
        values.put("syncUid", order.getSyncUid());
        values.put("taxFee", MoneyUtil.toDbString(order.getTaxFee()));
        values.put("serviceFee", MoneyUtil.toDbString(order.getServiceFee()));
        values.put("shippingFee", MoneyUtil.toDbString(order.getShippingFee()));
        values.put("orderSource", order.getOrderSource());
        values.put("orderSourceKey", order.getOrderSourceKey());
        values.put("orderSourceSn", order.getOrderSourceSn());
        values.put("originalPrice", MoneyUtil.toDbString(order.getOriginalPrice()));
        values.put("refundStauts", order.getRefundStauts());
        values.put("hasInvoiced", order.getHasInvoiced());
        values.put("invoiceTitle", order.getInvoiceTitle());
        values.put("deliveryTime", order.getDeliveryTime() == null ? 0 : order.getDeliveryTime().getTime());
        values.put("payType", order.getPayType());
        values.put("updateTime", order.getUpdateTime() != null ? order.getUpdateTime().getTime() : 0);
        // When packageFee is null but packages exist, the fee is the sum of their product totals.
        // Example: packages of 3.00 and 2.50 store 5.50. Without packages a null fee is passed to
        // MoneyUtil.toDbString as it is.
        BigDecimal packageFee = order.getPackageFee();
        if (packageFee == null && ListUtils.isNotEmpty(order.getOrderPackages())) {
            packageFee = BigDecimal.ZERO;
            for (SdkProductOrderPackage orderPackage : order.getOrderPackages()){
                packageFee = packageFee.add(orderPackage.getProductTotalAmount());
            }
        }
        values.put("packageFee", MoneyUtil.toDbString(packageFee));
        values.put("totalProfit", MoneyUtil.toDbString(order.getTotalProfit()));
        values.put("discount", MoneyUtil.toDbString(order.getDiscount()));
        values.put("customerMoneyAfterPayment", MoneyUtil.toDbString(order.getCustomerMoneyAfterPayment()));
        values.put("usedPoint", MoneyUtil.toDbString(order.getUsedPoint()));
        values.put("pointAfterUsed", MoneyUtil.toDbString(order.getPointAfterUsed()));
        values.put("pointToMoney", MoneyUtil.toDbString(order.getPointToMoney()));
        values.put("poiReceive", MoneyUtil.toDbString(order.getPoiReceive()));
        values.put("guiderUid", order.getGuiderUid());
        values.put("daySeq", order.getDaySeq());
        // List fields are serialized with Gson; a null list becomes the text null, which
        // readOrder's fromJson turns back into null.
        values.put("extraFees", JsonUtil.getGson().toJson(order.getExtraFees()));
        values.put("cancelReason", order.getCancelReason());
        values.put("refundReason", order.getRefundReason());
        values.put("restaurantAreaName", order.getRestaurantAreaName());
        values.put("restaurantTableName", order.getRestaurantTableName());
        values.put("logisticsOrderUid", order.getLogisticsOrderUid());
        values.put("logisticsPlatform", order.getLogisticsPlatform());
        values.put("logisticsPlatformKey", order.getLogisticsPlatformKey());
        values.put("logisticsOrderType", order.getLogisticsOrderType());
        values.put("webOrderNo", order.getWebOrderNo());
        values.put("subscribeHangReceipt", order.getSubscribeHangReceipt());
        values.put("subscribeKdsPrint", order.getSubscribeKdsPrint());
        values.put("taxpayerId", order.getTaxpayerId());
        values.put("activityFeeShopPart", MoneyUtil.toDbString(order.getActivityFeeShopPart()));
        values.put("activityFeePlatFormPart", MoneyUtil.toDbString(order.getActivityFeePlatFormPart()));
        values.put("productOrderPayInfoRefundLogList", JsonUtil.getGson().toJson(order.getProductOrderPayInfoRefundLogList()));
        values.put("sourceType", order.getSourceType());
        values.put("businessType", order.getBusinessType());
        values.put("discountInfo", order.getDiscountInfo());
        values.put("downgraded", order.getDowngraded());
        // rewardPoint, weightRefundRequest and takeAwayInfo are put only when non-null. On update
        // that leaves the stored value in place instead of clearing it; on insert the column gets
        // its table default or NULL.
        if (order.getRewardPoint() != null) {
            values.put("rewardPoint", MoneyUtil.toDbValue(order.getRewardPoint()));
        }
        values.put("shippingtemplateUid", order.getShippingtemplateUid());
        values.put("sendWord", order.getSendWord());
        // A null payMethodCode is stored as NULL, which readOrder keeps as null rather than 0.
        values.put("payMethodCode", order.getPayMethodCode());
        values.put("isPickUpNotice", order.isPickUpNotice());
        values.put("productOrderPayInfoWeightRefundLogList", JsonUtil.getGson().toJson(order.getProductOrderPayInfoWeightRefundLogList()));
        values.put("productOrderWeightRefundRequestItemList", JsonUtil.getGson().toJson(order.getProductOrderWeightRefundRequestItemList()));
        values.put("productOrderItemWeightList", JsonUtil.getGson().toJson(order.getProductOrderItemWeightList()));
        if (order.getWeightRefundRequest() != null) {
            values.put("weightRefundRequest", JsonUtil.getGson().toJson(order.getWeightRefundRequest()));
        }
        // A null selfTakelocationUid is stored as NULL; saveOrder and updateSelfTakeLocation treat
        // NULL and non-positive values alike as no location.
        values.put("selfTakelocationUid", order.getSelfTakelocationUid());
        if (order.getTakeAwayInfo() != null) {
            values.put("takeAwayInfo", JsonUtil.getGson().toJson(order.getTakeAwayInfo()));
        }
        values.put("platType", order.getPlatType());
        values.put("greetings", order.getGreetings());
        // Routed through toMillis, so a null or non-positive end time is stored as 0.
        putReservationEndTime(values, order);
        // mealCompleteStatus is written only when it equals 1, so updateOrder and saveOrder's
        // downgrade path can set it but never reset it; updateMealCompleteStatus writes any value.
        // On insert other values leave the column default 0.
        if (order.getMealCompleteStatus() == 1) {
            values.put("mealCompleteStatus", order.getMealCompleteStatus());
        }
        return values;
    }

    /**
     * Converts a date to epoch milliseconds, clamping null and times at or before the epoch to 0
     * so readers can test "greater than 0" for presence.
     */
    private long toMillis(java.util.Date date) {
        if (date == null) return 0;
        long ms = date.getTime();
        return ms > 0 ? ms : 0;
    }

    /**
     * Shared by toContentValues and the partial update in saveOrder so both store the end time the
     * same way.
     */
    private void putReservationEndTime(ContentValues values, ProductOrderAndItems order) {
        values.put("reservationOrDeliveryTimeEnd", toMillis(order.getReservationOrDeliveryTimeEnd()));
    }

    public boolean createTable() {
        // Refreshes the handle before creating the table and indexes if they are missing. Column
        // order here fixes the positions readOrder reads by index, so columns read by position
        // must stay where they are and later ones are read by name. CREATE TABLE IF NOT EXISTS
        // leaves an existing table as it is. Always returns true; an SQL failure surfaces as an
        // exception from execSQL.
        db = DbHelper.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS takeoutorder( " +
                "id INTEGER NOT NULL PRIMARY KEY," +
                "datetime INTEGER," +
                "totalQuantity decimal(10,5)," +
                "time INTEGER," +
                "millisecond INTEGER," +
                "state INTEGER," +
                "storeId INTEGER," +
                "customerAddress TEXT," +
                "customerTel TEXT," +
                "customerName TEXT," +
                "customerId INTEGER," +
                "customerNumber TEXT," +
                "orderNo TEXT," +
                "comment TEXT," +
                "paymentMethod TEXT," +
                "isOnlinePaymentCompleted INTEGER," +
                "deliveryType INTEGER," +
                "totalAmount decimal(10,5)," +
                "reservationTime INTEGER," +
                "syncUid INT(19)," +
                "taxFee decimal(10,5)," +
                "serviceFee decimal(10,5)," +
                "shippingFee decimal(10,5)," +
                "orderSource TEXT," +
                "orderSourceKey TEXT," +
                "orderSourceSn TEXT," +
                "originalPrice decimal(10,5)," +
                "refundStauts INTEGER," +
                "hasInvoiced INTEGER," +
                "invoiceTitle TEXT," +
                "deliveryTime INTEGER," +
                "payType INTEGER," +
                "updateTime INTEGER," +
                "packageFee decimal(10,5)," +
                "totalProfit decimal(10,5)," +
                "discount decimal(10,5)," +
                "customerMoneyAfterPayment decimal(10,5)," +
                "usedPoint decimal(10,5)," +
                "pointAfterUsed decimal(10,5)," +
                "pointToMoney decimal(10,5)," +
                "poiReceive decimal(10,5)," +
                "guiderUid INT(19)," +
                "daySeq TEXT," +
                "orderItems TEXT DEFAULT '[]'," +
                "extraFees TEXT DEFAULT '[]'," +
                "cancelReason TEXT," +
                "refundReason TEXT," +
                "restaurantAreaName TEXT," +
                "restaurantTableName TEXT," +
                "logisticsOrderUid INTEGER," +
                "logisticsPlatform TEXT," +
                "logisticsOrderType INTEGER," +
                "webOrderNo TEXT," +
                "subscribeHangReceipt INT," +
                "subscribeKdsPrint INT," +
                "taxpayerId VARCHAR(64)," +
                "activityFeeShopPart decimal(10,2)," +
                "activityFeePlatFormPart decimal(10,2)," +
                "productOrderPayInfoRefundLogList TEXT DEFAULT '[]'," +
                "sourceType INT," +
                "businessType INT," +
                "discountInfo TEXT," +
                "downgraded SMALLINT(2) DEFAULT 0," + //是否降级单
                "rewardPoint decimal(10,5)," +
                "orderRemindCount TINYINT(2)," +
                "shippingtemplateUid INTEGER," +
                "sendWord TEXT," +
                "payMethodCode INTEGER DEFAULT NULL," +
                "isPickUpNotice INT(2)," +
                "productOrderPayInfoWeightRefundLogList TEXT DEFAULT '[]'," +
                "productOrderWeightRefundRequestItemList TEXT DEFAULT '[]'," +
                "productOrderItemWeightList TEXT DEFAULT '[]'," +
                "weightRefundRequest TEXT DEFAULT NULL," +
                "selfTakelocationUid BIGINT(19) NULL DEFAULT NULL," +
                "takeAwayInfo TEXT DEFAULT NULL," +
                "platType INTEGER," +
                "greetings TEXT," +
                "logisticsPlatformKey TEXT," +
                "reservationOrDeliveryTimeEnd INTEGER," +
                "mealCompleteStatus INTEGER DEFAULT 0);"
        );

        // Single-column indexes cover lookups by id, orderNo, dates, state, source and the other
        // filtered columns; the two composite indexes at the end pair each time column with state
        // for queries filtering on both.
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderIdIds` ON `takeoutorder` (`id`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderOrderNoIds` ON `takeoutorder` (`orderNo`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderDatetimeIds` ON `takeoutorder` (`datetime`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderReservationTimeIds` ON `takeoutorder` (`reservationTime`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderStateIds` ON `takeoutorder` (`state`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderOrderSourceIds` ON `takeoutorder` (`orderSource`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderOrderSourceKeyIds` ON `takeoutorder` (`orderSourceKey`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderDeliveryTypeIds` ON `takeoutorder` (`deliveryType`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderCustomerTelIds` ON `takeoutorder` (`customerTel`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderSubscribeHangReceiptIds` ON `takeoutorder` (`subscribeHangReceipt`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderSelfTakelocationUidIds` ON `takeoutorder` (`selfTakelocationUid`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_takeoutorder_reservation ON takeoutorder(reservationTime, state);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_takeoutorder_delivery ON takeoutorder(deliveryTime, state);");
        return true;
    }

    public synchronized void deleteByOrderNo(String orderNo) {
        // No-op when no order carries this number; otherwise combo groups saved under the orderNo
        // are removed before every order row with that orderNo.
        if (!existsByOrderNo(orderNo)) {
            return;
        }
        ProductOrderItemComboGroupDao.instance.deleteByOrderNo(orderNo);
        db.delete("takeoutorder", "orderNo=?", new String[]{orderNo});
    }

    public synchronized boolean updateState(long id, int state) {
        AppLogger.debug("zed", "QQQQQQQ TablePrinterImage editData = ");
        // Returns false without writing when the id is absent; otherwise true when at least one
        // row was updated.
        if (!existsById(id)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("state", state);
        // id is the primary key, so at most one row can match.
        int rowsNum = db.update("takeoutorder", values, "takeoutorder.id=?", new String[]{id + ""});
        AppLogger.debug("zed", "rowsNum === " + rowsNum);
        return rowsNum > 0;
    }

    public synchronized boolean updateComment(long id, String comment) {
        // Same existence check and return rule as updateState, changing only the comment column.
        if (!existsById(id)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("comment", comment);
        int rowsNum = db.update("takeoutorder", values, "takeoutorder.id=?", new String[]{id + ""});
        AppLogger.debug("zed", "rowsNum === " + rowsNum);
        return rowsNum > 0;
    }

    public synchronized boolean updateOrder(ProductOrderAndItems productOrderAndItems) {
        AppLogger.debug("zed", "QQQQQQQ TablePrinterImage editData = ");
        // Rewrites every column toContentValues produces, so fields it omits (null rewardPoint,
        // weightRefundRequest or takeAwayInfo, and mealCompleteStatus other than 1) keep their
        // stored values.
        if (!existsById(productOrderAndItems.getId())) {
            return false;
        }
        ContentValues editData = toContentValues(productOrderAndItems);
        int rowsNum = db.update("takeoutorder", editData, "takeoutorder.id=?", new String[]{productOrderAndItems.getId() + ""});
        AppLogger.debug("zed", "rowsNum === " + rowsNum);
        return rowsNum > 0;
    }

    public synchronized boolean updateStateByOrderNo(String orderNo, int state) {
        // Keyed by orderNo rather than id, so every row sharing that number gets the new state.
        if (!existsByOrderNo(orderNo)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("state", state);
        String selection = "orderNo=?";
        String[] selectionArgs = new String[]{orderNo};
        int rowsNum = db.update("takeoutorder", values, selection, selectionArgs);
        return rowsNum > 0;
    }

    public synchronized boolean updateDaySeq(long id, String daySeq) {
        if (!existsById(id)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("daySeq", daySeq);
        int rowsNum = db.update("takeoutorder", values, "takeoutorder.id=?", new String[]{id + ""});
        AppLogger.debug("zed", "rowsNum === " + rowsNum);
        return rowsNum > 0;
    }

    public synchronized boolean updateDeliveryInfo(ProductOrderAndItems productOrderAndItem) {
        Long id = productOrderAndItem.getId();
        // Writes only deliveryType and the customer's address, name and tel; all other columns
        // stay as stored.
        if (!existsById(id)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("deliveryType", productOrderAndItem.getDeliveryType());
        values.put("customerAddress", productOrderAndItem.getCustomerAddress());
        values.put("customerName", productOrderAndItem.getCustomerName());
        values.put("customerTel", productOrderAndItem.getCustomerTel());
        int rowsNum = db.update("takeoutorder", values, "takeoutorder.id=?", new String[]{id + ""});
        return rowsNum > 0;
    }

    public synchronized boolean updateDeliveryTime(long id, Date time) {
        if (!existsById(id)) {
            return false;
        }
        ContentValues values = new ContentValues();
        // A null time is stored as 0, which readOrder turns back into a null deliveryTime.
        values.put("deliveryTime", time == null ? 0 : time.getTime());
        int rowsNum = db.update("takeoutorder", values, "takeoutorder.id=?", new String[]{id + ""});
        AppLogger.debug("zed", "rowsNum === " + rowsNum);
        return rowsNum > 0;
    }

    public synchronized boolean updateMealCompleteStatus(String orderNo, int mealCompleteStatus) {
        // Unlike toContentValues, which writes this column only for the value 1, this writes any
        // value, including 0.
        if (!existsByOrderNo(orderNo)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("mealCompleteStatus", mealCompleteStatus);
        String selection = "orderNo=?";
        String[] selectionArgs = new String[]{orderNo};
        int rowsNum = db.update("takeoutorder", values, selection, selectionArgs);
        return rowsNum > 0;
    }

    public synchronized int updateStateIfAllowed(long id, int state) {
        // Returns the state stored after the call. With no row for this id, the requested state is
        // returned and nothing is written. When OrderStateConstant.shouldKeepLocalState says the
        // stored state wins, that state is returned unchanged; otherwise updateState writes the
        // new one. Read and write happen inside one synchronized call, so no other synchronized
        // method of this DAO can change the state in between.
        Cursor cursor = db.rawQuery("SELECT state FROM takeoutorder WHERE id=?",
                new String[]{String.valueOf(id)});
        int localState;
        // The finally block closes the cursor on every path, including both early returns.
        try {
            if (!cursor.moveToFirst()) {
                return state;
            }
            localState = cursor.getInt(0);
            if (OrderStateConstant.shouldKeepLocalState(localState, state)) {
                return localState;
            }
        } finally {
            cursor.close();
        }
        // updateState repeats the existence check; the row was found above, so it proceeds to
        // write.
        updateState(id, state);
        return state;
    }

    public synchronized boolean insertOrder(ProductOrderAndItems productOrderAndItems) {
        // An id already stored is refused, and so is an order whose item list is null, which is
        // logged with its id; an empty item list is accepted.
        if (existsById(productOrderAndItems.getId())) {
            return false;
        }
        if (productOrderAndItems.getOrderItems() == null) {
            AppLogger.getInstance().log("网单插入失败：id: ", productOrderAndItems.getId(), ", OrderItems是NULL");
            return false;
        }
        // Pay infos come from orderPayinfosForStorage(). Example: pay amounts 50 and -5 on any
        // other source insert one row, the 50; a zero amount counts as non-negative and is kept.
        List<OrderPayInfo> orderPayinfos = productOrderAndItems.orderPayinfosForStorage();
        if (ListUtils.isNotEmpty(orderPayinfos)) {
            for (OrderPayInfo payInfo : orderPayinfos) {
                // 负金额的支付方式只在抖音点单时保存
                if ("DOUYIN_DIANDAN".equals(productOrderAndItems.getOrderSource())) {
                    ProductOrderPayInfoDao.getInstance().insert(payInfo);
                } else {
                    if (payInfo.getPayAmount().compareTo(BigDecimal.ZERO) >= 0) {
                        ProductOrderPayInfoDao.getInstance().insert(payInfo);
                    }
                }
            }
        }
        // Each item row is inserted, then its combo groups are saved with the order id, item id
        // and orderNo; deleteByOrderNo later removes groups by that orderNo.
        for (Item item : productOrderAndItems.getOrderItems()) {
            TakeoutOrderItemTable.INSTANCE.insert(item);
            ProductOrderItemComboGroupDao.instance.saveComboGroups(item.getItemComboGroups(), productOrderAndItems.getId(), item.getId(), productOrderAndItems.getOrderNo());
            if (ListUtils.isNotEmpty(item.getOrderItemTakeawaySubItems())) {
                for (ProductOrderItemTakeawaySubItem productOrderItemTakeawaySubItem : item.getOrderItemTakeawaySubItems()) {
                    List<ItemAttribute> attributes = productOrderItemTakeawaySubItem.getAttributes();
                    if (ListUtils.isNotEmpty(attributes)) {
                        for (ItemAttribute productAttribute : attributes) {
                            // Each attribute's uid is set from its productAttributeUid before the
                            // sub-item is written. Sub-items are written with update, not insert,
                            // and their combo groups are saved under the sub-item's own
                            // productOrderId and id.
                            productAttribute.setUid(productAttribute.getProductAttributeUid());
                        }
                    }
                    ProductOrderItemTakeawaySubItemDao.instance.update(productOrderItemTakeawaySubItem);
                    ProductOrderItemComboGroupDao.instance.saveComboGroups(productOrderItemTakeawaySubItem.getItemComboGroups(), productOrderItemTakeawaySubItem.getProductOrderId(), productOrderItemTakeawaySubItem.getId(), productOrderAndItems.getOrderNo());
                }
            }
        }

        // Packages are inserted as given; toContentValues also sums them into packageFee when that
        // fee is null.
        if (ListUtils.isNotEmpty(productOrderAndItems.getOrderPackages())){
            for (SdkProductOrderPackage orderPackage : productOrderAndItems.getOrderPackages()){
                ProductOrderPackageDao.instance.insert(orderPackage);
            }
        }
        // The order row is written last, after its pay infos, items, combo groups and packages;
        // db.insert returns -1 on failure, which is logged and reported as false.
        long rowId = db.insert("takeoutorder", null, toContentValues(productOrderAndItems));
        if (rowId == -1) {
            AppLogger.getInstance().log("网单插入数据库失败：id: ", productOrderAndItems.getId());
        }
        return rowId != -1;
    }

    /**
     * 保存订单
     *
     * @return 1:新增, 0:更新, -1:失败或未更新
     */
    public synchronized int saveOrder(ProductOrderAndItems productOrderAndItems) {
        // The stored copy is fetched through queryOrdersLimited, which runs readOrder and so also
        // loads its items and pay infos. With no stored copy the order is inserted, returning 1 on
        // success and -1 on failure.
        List<ProductOrderAndItems> orderAndItemses = queryOrdersLimited("takeoutorder.id=?", new String[]{productOrderAndItems.getId() + ""}, 1);
        if (orderAndItemses.size() == 0) {
            if (insertOrder(productOrderAndItems)) {
                return 1;
            } else {
                return -1;
            }
        } else {
            ProductOrderAndItems orderAndItems = orderAndItemses.get(0);
            Long selfTakelocationUid = orderAndItems.getSelfTakelocationUid();
            Long newSelfTakeLocationUid = productOrderAndItems.getSelfTakelocationUid();
            // A positive stored self-take location is copied onto the incoming order so later
            // writes keep it; otherwise a positive incoming value is written at once through
            // updateSelfTakeLocation, which fills the column only while it is empty.
            if (selfTakelocationUid != null && selfTakelocationUid > 0) {
                productOrderAndItems.setSelfTakelocationUid(selfTakelocationUid);
            } else if (newSelfTakeLocationUid != null && newSelfTakeLocationUid > 0) {
                updateSelfTakeLocation(productOrderAndItems.getId(), newSelfTakeLocationUid);
            }
            int platType = productOrderAndItems.getPlatType();
            // An incoming platType 0 does not replace a stored 8: the incoming order takes 8, so
            // this case does not count as a platType change.
            if (orderAndItems.getPlatType() == 8
                    && platType == 0) {
                platType = orderAndItems.getPlatType();
                productOrderAndItems.setPlatType(platType);
            }
            Integer state = orderAndItems.getState();
            Integer newState = productOrderAndItems.getState();
            boolean platTypeChanged = orderAndItems.getPlatType() != platType;
            // When refundStauts, state, downgraded and platType all match the stored row, nothing
            // is written and -1 is returned although the order exists.
            if (!(orderAndItems.getRefundStauts().equals(productOrderAndItems.getRefundStauts())
                    && state.equals(newState)
                    && orderAndItems.getDowngraded() == productOrderAndItems.getDowngraded()
                    && !platTypeChanged)) {
                // 本地状态允许被覆盖时才更新状态，否则只更新其他字段
                if ((!state.equals(100) && !state.equals(101) && !state.equals(-1)
                        || !newState.equals(8) && !newState.equals(5))
                        && (!state.equals(4) || newState.equals(3))
                        && !state.equals(3)) {
                    // The guard above lets the state be overwritten unless the stored state is 3,
                    // or is 4 while the new one is not 3, or is 100, 101 or -1 while the new one
                    // is 8 or 5. Examples: stored 4 to new 3 passes; stored 4 to new 5 is blocked;
                    // stored 101 to new 8 is blocked; stored 101 to new 2 passes.
                    if (orderAndItems.getDowngraded() != productOrderAndItems.getDowngraded()) {
                        // On an allowed change with a different downgraded flag, each pay info is
                        // updated, skipping negative amounts except for the order source named
                        // here, then the whole row is rewritten by updateOrder; the result is 0 on
                        // success and -1 otherwise.
                        List<OrderPayInfo> orderPayinfos = productOrderAndItems.orderPayinfosForStorage();
                        if (ListUtils.isNotEmpty(orderPayinfos)) {
                            for (OrderPayInfo orderPayInfo : orderPayinfos) {
                                if ("DOUYIN_DIANDAN".equals(productOrderAndItems.getOrderSource())) {
                                    int update = ProductOrderPayInfoDao.getInstance().update(orderPayInfo);
                                    AppLogger.getInstance().log("网单id: ", productOrderAndItems.getId(), ",降级单更新orderPayInfos，操作：" + update + ",金额：" + orderPayInfo.getPayAmount());
                                } else {
                                    if (orderPayInfo.getPayAmount().compareTo(BigDecimal.ZERO) >= 0) {
                                        int update = ProductOrderPayInfoDao.getInstance().update(orderPayInfo);
                                        AppLogger.getInstance().log("网单id: ", productOrderAndItems.getId(), ",降级单更新orderPayInfos，操作：" + update + ",金额：" + orderPayInfo.getPayAmount());
                                    }
                                }

                            }
                        }
                        return !updateOrder(productOrderAndItems) ? -1 : 0;
                    }
                    // Otherwise only state, refund status, both reasons, platType and the
                    // reservation end time are written; on success control falls through to the
                    // final return of 0.
                    ContentValues values = new ContentValues();
                    values.put("state", productOrderAndItems.getState());
                    values.put("refundStauts", productOrderAndItems.getRefundStauts());
                    values.put("cancelReason", productOrderAndItems.getCancelReason());
                    values.put("refundReason", productOrderAndItems.getRefundReason());
                    values.put("platType", platType);
                    putReservationEndTime(values, productOrderAndItems);
                    int rowsNum = db.update("takeoutorder", values, "takeoutorder.id=?", new String[]{productOrderAndItems.getId() + ""});
                    AppLogger.debug("zed", "rowsNum === " + rowsNum);
                    if (rowsNum <= 0) {
                        return -1;
                    }
                } else {
                    // When the stored state must be kept, a downgrade change still rewrites the
                    // row, but with state, refundStauts and both reasons removed from the values
                    // so the stored ones survive.
                    if (orderAndItems.getDowngraded() != productOrderAndItems.getDowngraded()) {
                        ContentValues editData = toContentValues(productOrderAndItems);
                        editData.remove("state");
                        editData.remove("refundStauts");
                        editData.remove("cancelReason");
                        editData.remove("refundReason");
                        int rowsNum = db.update("takeoutorder", editData, "takeoutorder.id=?", new String[]{productOrderAndItems.getId() + ""});
                        return rowsNum > 0 ? 0 : -1;
                    } else if (platTypeChanged) {
                        ContentValues values = new ContentValues();
                        values.put("platType", platType);
                        int rowsNum = db.update("takeoutorder", values, "takeoutorder.id=?", new String[]{productOrderAndItems.getId() + ""});
                        return rowsNum > 0 ? 0 : -1;
                    } else {
                        return -1;
                    }
                }
            } else {
                AppLogger.debug("zed", "已经存在了");
                return -1;
            }
        }
        // Reached only from the partial-update path after at least one row was written.
        return 0;
    }

    public boolean existsById(long id) {
        // LIMIT 1 travels inside the selection text handed to DbHelper.countRows; any count above
        // zero means the id exists.
        return DbHelper.countRows("takeoutorder",
                "takeoutorder.id=? LIMIT 1",
                new String[]{String.valueOf(id)}) > 0;
    }

    public ProductOrderAndItems findById(long id) {
        ProductOrderAndItems productOrderAndItems = null;
        // A null projection selects every column in table order, which readOrder's positional
        // reads need; the final "1" is the query's LIMIT. Returns null when no row matches.
        Cursor cursor = db.query("takeoutorder", null, "takeoutorder.id=?", new String[]{id + ""}, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                productOrderAndItems = readOrder(cursor);
            }
            cursor.close();
        }
        return productOrderAndItems;
    }

    public ProductOrderAndItems findByOrderNo(String orderNo) {
        ProductOrderAndItems productOrderAndItems = null;
        // An empty orderNo returns null without querying; with several rows sharing the number,
        // the first row the query yields is read.
        if (!TextUtils.isEmpty(orderNo)) {
            Cursor cursor = db.query("takeoutorder", null, "orderNo=?", new String[]{orderNo}, null, null, null, "1");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    productOrderAndItems = readOrder(cursor);
                }
                cursor.close();
            }
        }
        return productOrderAndItems;
    }

    public boolean existsByOrderNo(String orderNo) {
        // Serves as the existence guard for the writers keyed by orderNo.
        return DbHelper.countRows("takeoutorder",
                "orderNo=? LIMIT 1",
                new String[]{orderNo}) > 0;
    }

    public synchronized boolean updateRefundDetails(long id, List<Item> items,
            List<ProductOrderPayInfoRefundLog> logs,
            BigDecimal packageFee, WeightRefundRequest request,
            List<ProductOrderWeightRefundRequestItemList> refundRequestItemParts,
            List<ProductOrderPayInfoWeightRefundLogList> refundLogParts) {
        // Stores refund results. Each item row is updated through TakeoutOrderItemTable; if none
        // of those updates reports success, the items are written as JSON into orderItems, which
        // readOrder then prefers over the item table. Example: three items whose updates all
        // return false put their JSON there. Refund logs, packageFee, the weight refund request
        // and both weight part lists are written every time, a null one as the JSON text null.
        if (!existsById(id)) {
            return false;
        }
        boolean reviseBoolean = false;
        for (Item item : items) {
            boolean update = TakeoutOrderItemTable.INSTANCE.update(item);
            // Once any item update succeeds the flag stays true; every item is still updated, and
            // the flag only decides whether the JSON fallback is written.
            if (update || reviseBoolean) {
                reviseBoolean = true;
            }
        }
        ContentValues values = new ContentValues();
        if (!reviseBoolean) {
            values.put("orderItems", JsonUtil.getGson().toJson(items));
        }
        values.put("productOrderPayInfoRefundLogList", JsonUtil.getGson().toJson(logs));
        values.put("packageFee", MoneyUtil.toDbString(packageFee));
        values.put("weightRefundRequest", JsonUtil.getGson().toJson(request));
        values.put("productOrderWeightRefundRequestItemList", JsonUtil.getGson().toJson(refundRequestItemParts));
        values.put("productOrderPayInfoWeightRefundLogList", JsonUtil.getGson().toJson(refundLogParts));
        int rowsNum = db.update("takeoutorder", values, "takeoutorder.id=?", new String[]{id + ""});
        return rowsNum > 0;
    }

    public synchronized boolean updateSelfTakeLocation(long orderId, long selfTakelocationUid) {
        // Non-positive ids or locations are rejected. The WHERE clause writes only while the
        // stored location is NULL or not positive, so the first positive location given to an
        // order is kept; false comes back when the row already has one or does not exist.
        if (orderId <= 0 || selfTakelocationUid <= 0) return false;
        ContentValues values = new ContentValues();
        values.put("selfTakelocationUid", selfTakelocationUid);
        int rowsNum = db.update("takeoutorder", values, "id=? AND (selfTakelocationUid IS NULL OR selfTakelocationUid<=0)",
                new String[]{String.valueOf(orderId)});
        return rowsNum > 0;
    }
}
