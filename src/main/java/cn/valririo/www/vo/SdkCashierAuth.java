/*
 * Links one cashier (SdkCashier) to one permission (SdkAuth) through an enable value and two
 * timestamp strings, and also holds a static catalogue of numeric permission ids with Chinese
 * display texts. getAuthDescription and getKnownAuthDescription turn an id into text. On the first
 * call they build the id-to-text map once under the class lock. On every call, settings from
 * RamStatic.sdkUser can replace the text for two ids before the map is read. isReverseAuth tests
 * an id against a fixed set of ten ids, and the instance part is plain bean state behind getters
 * and setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.common.RamStatic;

/**
 * Serializable bean. The static map and constants are not part of an instance's serialized form;
 * only uid, the two references, enable and the timestamps are. Writing an instance fails with
 * NotSerializableException if a non-null sdkCashier or sdkAuth is not itself serializable.
 */
public class SdkCashierAuth implements Serializable {
    /**
     * Fixed serial version; changing it makes previously serialized instances fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -3367716821390403931L;

    /**
     * Id-to-text table, null until the first description lookup and shared by all threads.
     * volatile lets the unlocked null check in getKnownAuthDescription see a fully built map,
     * because initializeAuthMap fills a local map and assigns this field only once, at the end.
     */
    private static transient volatile Map<Long, String> authIdToNameMap;

    /**
     * Record id of this cashier-permission link; the one-argument constructor sets only this
     * field.
     */
    private long uid;
    /**
     * Cashier side of the link; stays null after the one-argument constructor until setSdkCashier
     * is called.
     */
    private SdkCashier sdkCashier;
    private SdkAuth sdkAuth;
    /**
     * Stored and returned as given; nothing in this class interprets particular values.
     */
    private int enable;
    /**
     * Timestamps are kept as plain strings with no parsing or format check anywhere in this class.
     */
    private String createdDatetime;
    private String updatedDatetime;

    // 钱箱
    public static final transient long AUTHID_OPEN_DRAWN = 1356752315528154852L; // 钱箱
    // 单个
    public static final transient long AUTHID_MODIFY_PRODUCT_PRICE = 1356752322002306705L;// 单品修改价格1
    // 单品改价
    public static final transient long AUTHID_MODIFY_PRODUCT_DST = 1356752328991462543L;// 手动打折按钮1
    // 整单
    public static final transient long AUTHID_MODIFY_RECEIPT_PRICE = 1356752337446494220L;// 整单改价1
    // 整单改价
    public static final transient long AUTHID_MODIFY_RECEIPT_DST = 1356752344715408820L;// 整单打折1
    // 批发
    public static final transient long AUTHID_MODE_WHOLESALE = 1356752375023624497L;// 全单批发模式1

    /**
     * Every AUTHID_ constant is a long key compared purely by value, both in the map and in
     * isReverseAuth. Two constants that hold the same number therefore behave as one id throughout
     * this file.
     */
    public static final transient long AUTHID_LOCK_SCREEN = 1356752382464682543L;// 前台锁屏1

    public static final transient long AUTHID_FLOW_IN = 1356752396878970742L; // 进货管理

    public static final transient long AUTHID_FLOW_IN_COMMIT = 1393235742745002816L;// 提交进货

    public static final transient long AUTHID_FLOW_OUT = 1369620170904171735L;// 调拨管理

    public static final transient long AUTHID_FLOW_OUT_REFUND_OUT = 1592378149779266915L;// 前台调拨退货

    public static final transient long AUTHID_FLOW_REQUEST = 1393235742745002815L;// 前台订货

    public static final transient long AUTHID_PRODUCT_RETURN = 1382324675028800625L;// 销售单据退货

    public static final transient long AUTHID_PRODUCT_RETURN_MODE = 1744250207960727621L;// 无单退货

    public static final transient long AUTHID_SYSTEM_SETTING = 222220L;// 系统管理

    public static final transient long AUTHID_CHECKOUT = 222221L;// 允许收银

    public static final transient long AUTHID_BLIND_HANDOVER = 1382324675028873891L;// 盲交

    public static final transient long AUTHID_LOWEST_DISCOUNT = 222222L;// 最低折扣

    public static final transient long AUTHID_LOWEST_PRICE = 222223L;// 允许的最低价格

    public static final transient long AUTHID_AUDIT = 1369619075620180713L;// 审核订单

    public static final transient long AUTHID_STOCK_CHECK = 1393235705915497972L;// 盘点权限

    public static final transient long AUTHID_AUDIT_CHECK = 1604401832021562101L;// 提交盘点订单数据

    public static final transient long AUTHID_COMMIT_CHECK = 1604401588414652841L;// 确认提交盘点订单

    /**
     * isReverseAuth returns true for this id; its map text is 允许提交盘点数据.
     */
    public static final transient long AUTHID_CHECK_NOT_COMMIT = 1473430314500210940L;
    public static final transient long AUTHID_HANDOVER_DEATIL = 1369619075620681065L;
    public static final transient long AUTHID_CHECK_CHAIN_STOCK = 1369619075620859455L;
    public static final transient long AUTHID_EDIT_PRODUCT_STOCK = 1369619075620503731L;
    public static final transient long AUTHID_CARD2CA_RECHARGE = 1546936744130384099L; // 卡对卡充值
    public static final transient long AUTHID_NEGATIVE_REVERSE = 1546936769524765052L; // 负数反向充值
    public static final transient long AUTHID_EXTEND_PASS_PRODUCT = 1359303148917950927L; // 延期次卡
    public static final transient long AUTHID_REFUND_PASS_PRODUCT = 1369619075620298463L; // 退次卡/购物卡
    public static final transient long AUTHID_EDIT_GIFT_MONEY = 1597596779113425240L; // 编辑赠送金额;
    public static final transient long AUTHID_CUSTOMER_EDIT = 1369619075620716937L;
    public static final transient long AUTHID_CUSTOMER_RECHARGE = 1376285462371437378L;// 会员充值
    public static final transient long AUTHID_CHECK_HISTORY = 1369619075620456481L;// 明盘;
    public static final transient long AUTHID_REPRINT_RECEIPT = 1369619075620792870L;
    public static final transient long AUTHID_MANUAL_PRINT_DISCOUNT_CODE = 1786515184387179771L;
    public static final transient long AUTHID_EDIT_PRODUCT_ATTRIBUTE = 1313235202412258899L;
    public static final transient long AUTHID_VIEW_PRODUCT_ATTRIBUTE = 1303235202412257888L;
    public static final transient long AUTHID_ENTER_YUN = 1369619075620833381L;
    public static final transient long AUTHID_NO_CARD_SEARCH = 1369619075620577562L;
    public static final transient long AUTHID_DEL_HANGE_RECEIPT = 1383290484018525230L;
    public static final transient long AUTHID_CHINESE_FOOD_MIN_FEE_ORDER = 1747385223399656836L; // 低于低消可下单;
    public static final transient long AUTHID_CHECK_ORDER_HISTORY = 1764928172031837873L; // 盘点历史;
    public static final transient long AUTHID_CHECK_WHOLE_STORE_TICKET = 1724379787087484077L; // 全店单据查询;

    public static final transient long AUTHID_HANG_ORDER_ITEM_RETURN = 1708658137864599448L;// 挂单退菜权限

    public static final transient long AUTHID_KDS_V2_AI_TRANSFER_STUDY = 1758007930786364764L; // AI品控学习管理;

    public static final transient long AUTHID_BEVERAGE_DEPOSIT_CREATE = 1745304706595359380L; // 创建酒水寄存单
    public static final transient long AUTHID_BEVERAGE_DEPOSIT_REQUEST = 1745304706268812361L; // 申请酒水寄存
    public static final transient long AUTHID_BEVERAGE_DEPOSIT_REQUEST_CONFIRM = 1745304705929439488L; // 确认酒水寄存申请单
    public static final transient long AUTHID_BEVERAGE_DEPOSIT_TAKE = 1742785340155628272L; // 取出酒水
    public static final transient long AUTHID_BEVERAGE_DEPOSIT_EDIT = 1745205507598996490L; // 编辑酒水寄存单

    public static final transient long AUTHID_CHINESE_FOOD_OPEN_TABLE = 1750389816519938349L; // 开台

    public static final transient long AUTHID_CHINESE_FOOD_EXCHANGE_TABLE = 1750087625294668722L; // 换台

    public static final transient long AUTHID_CHINESE_FOOD_COMBINE_TABLE = 1747121134672104048L; // 联台

    public static final transient long AUTHID_CHINESE_FOOD_SPLIT_TABLE = 1747121134581944229L; // 拆台

    public static final transient long AUTHID_CHINESE_FOOD_CLEAR_TABLE = 1747121134498164017L; // 清台

    public static final transient long AUTHID_CHINESE_FOOD_SET_GUIDER = 1745305093366356288L; // 设置导购员

    public static final transient long AUTHID_CHINESE_FOOD_APPOINTMENT = 1723534211490607649L; // 预约;

    public static final transient long AUTHID_CHINESE_FOOD_RFID_BINDING = 1717039793204994245L; // RFID餐盘绑定;

    public static final transient long AUTHID_ALLOW_ADD_TEMP_DISH = 1767082916286779723L; // 允许新增临时菜

    public static final transient long AUTHID_STANDARD_PACKAGE = 1719911092641785068L; // 按餐标排菜

    public static final transient long AUTHID_MANUAL_COMMISSION = 1356752338915953790L; // 手动修改提成
    public static final transient long AUTHID_SHOW_PRODUCT_BUYPRICE = 1376879633495704861L;
    public static final transient long AUTHID_SHOW_OUT_PRICE = 1487215197754462327L;
    public static final transient long AUTHID_SHOW_CHECK_BUYPRICE = 1688440045675165435L;
    public static final transient long AUTHID_FORBID_STORE_DAILY = 1356752338915953766L;
    /**
     * Holds the same value as AUTHID_FORBID_STORE_DAILY. Both names therefore share one map entry,
     * 允许日结, and both make isReverseAuth return true.
     */
    public static final transient long AUTHID_FORBID_DAILY_STATEMENT = 1356752338915953766L;
    /**
     * Although it has the FORBID_ prefix, this id is not in isReverseAuth's set, so that method
     * returns false for it; the same applies to AUTHID_FORBID_INPUT_PREPAID_CARD below.
     */
    public static final transient long AUTHID_FORBID_MANUAL_EXCHANGE = 1546936201905271241L;
    public static final transient long AUTHID_FORBID_DISCARD = 1401955886445701772L;
    public static final transient long AUTHID_FORBID_PRODUCT_GIFT = 1473430314500210927L;
    public static final transient long AUTHID_FORBID_EDIT_CUSTOMER_CATEGORY = 1565232655475777109L;
    public static final transient long AUTHID_FORBID_ZERO_CHECK = 1604401832022021415L;
    public static final transient long AUTHID_FORBID_NO_CODE = 1369635735297559806L;
    public static final transient long AUTHID_FORBID_INPUT_PREPAID_CARD = 1356752201808131018L;
    public static final transient long AUTHID_FORBID_CUSTOMER_ADD = 1369619075620716938L;
    public static final transient long AUTHID_FORBID_HAND_ORDER = 1721804323489124745L;

    public static final transient long AUTHID_PASS_PRODUCT_CHANGE_PRICE = 1315305673240937462L; // 次卡改价

    public static final transient long AUTHID_BAKERY_KITCHEN = 1647939552085708757L; // 面包店出品

    public static final transient long AUTHID_WEIGHT_REFUND = 1670220230626213788L; // 网单称重退差

    public static final transient long AUTHID_WEB_ORDER_REFUND = 1670120230626213777L; // 网单退货

    public static final transient long AUTHID_WEB_ORDER_AFTER_SALE = 1599132058682344916L; // 处理网单售后

    public static final transient long AUTHID_LOCK_TAI = 1724741289235589481L; //锁台

    public static final transient long AUTHID_DISCARD = 1369619075620445801L; //退出当前账号

    /**
     * Same value as AUTHID_DISCARD, so it resolves to the text put for AUTHID_DISCARD, 退出当前账号,
     * even though the map never uses this name.
     */
    public static final transient long AUTHID_ACCOUNT_EXCHANGE = 1369619075620445801L; //退出当前账号

    public static final transient long AUTHID_EDIT_PARTNER = 1635845133418500281L; //合伙人编辑

    public static final transient long AUTHID_CUSTOMER_PRIVILEGE_CARD_USAGE_LOG = 1765851618923328743L; // 权益卡数据明细

    public static final transient long AUTHID_OUTBOUND = 1818881192022051101L; //前台出库

    public static final transient long AUTHID_CONFIRM_FLOW_OUT = 1718891192022030901L; // 确认出货;;

    public static final transient long AUTHID_CHANGE_COMBO_PRODUCT = 1732242217188899742L; // 换套餐外商品;

    public static final transient long AUTHID_UPDATE_CUSTOMER_PASSWORD = 1726726486186448645L; // 修改会员密码;

    public static final transient long AUTHID_UPDATE_TICKET_CUSTOM_PAYMENT = 1708658137864589347L; // 修改自定义支付方式

    public static final transient long AUTHID_UDPDATE_PRODUCT = 1393235727077015344L; //编辑商品资料

    public static final transient long AUTHID_ADJUST_PRODUCT_PRICE = 1623053330421410274L; //快速调价

    public static final transient long AUTHID_DELETE_PRODUCT = 1533391464052506157L; //购物车删减商品

    /**
     * Same value as AUTHID_DELETE_PRODUCT. Both names resolve to the single entry put for
     * AUTHID_REMOVE_FROM_CART, 购物车删减商品.
     */
    public static final transient long AUTHID_REMOVE_FROM_CART = 1533391464052506157L; //购物车删减商品

    public static final transient long AUTHID_VIEW_PRODUCT = 1729131265476450664L; //查看商品

    public static final transient long AUTHID_VIEW_OTHER_APPOINTMENT_PHONE = 1787037915690613399L; // 查看他人预约单手机号;

    public static final transient long AUTHID_EDIT_FLOW_OUT = 1620465769038747898L; //编辑调货单

    public static final transient long AUTHID_EDIT_FLOW_PRICE = 1350603183915852799L; //编辑货流价

    public static final transient long AUTHID_REQUEST_DISCARD = 1618890087942351499L; //提交报损

    public static final transient long AUTHID_CONFIRM_DISCARD = 1618890091548638272L; //确认报损

    public static final transient long AUTHID_SELECT_DISCARD_CASHIER = 1618890091953430225L; //允许选择报损人

    /**
     * The map gives this id 直接反结账, while 反结账 is the text of AUTHID_DEL_RECEIPT; pick the id by the
     * check wanted, not by the text.
     */
    public static final transient long AUTHID_RECEIPT_REVERSE = 160004469954579202L; //反结账

    public static final transient long AUTHID_RECEIPT_REVERSE_AND_REUSE = 146312116024161518L; //作废并复用

    public static final transient long AUTHID_GIFT_PACKAGE_REVERSE = 1008658202412261234L; //礼品包反结账

    public static final transient long AUTHID_DEL_RECEIPT = 1377242648924369935L; //删除单据

    public static final transient long AUTHID_DISABLE_PRODUCT = 1625045733895762729L; //启用禁用商品

    public static final transient long AUTHID_DELETE_PRODUCT_REQUEST = 1574822766437458848L; //订货单作废

    public static final transient long AUTHID_RECHARGE_INVAILD = 1618890091953060318L; //充值作废

    public static final transient long AUTHID_PRE_ORDER_CANCELLATION = 1387886773785860014L; //预订单作废

    public static final transient long AUTHID_WEB_ORDER_CANCELLATION = 1487628314963362472L; //网单作废

    public static final transient long AUTHID_DEL_MUL_SORTING_LOG = 1657202402261722779L; //删除分拣记录

    /**
     * The map has an entry for -1, so getAuthDescription(AUTHID_NONE) returns 是收银员就可以 rather than
     * the 当前操作 fallback.
     */
    public static final transient long AUTHID_NONE = -1L; //是收银员就可以

    public static final transient long AUTHID_FREE_DISCOUNT = 1629167536291338275L; //免单

    public static final transient long AUTHID_SELF_CHECKOUT = 1673520230524111477L; //管理员核验

    public static final transient long AUTHID_SORTING_FLOW_OUT = 1657263112514416332L; //配货出库

    public static final transient long AUTHID_V1_SORTING_RE_PRINT = 1723107543561459505L; //补打标签

    public static final transient long AUTHID_RFID_MANUAL_BINDING = 1712133586900486823L; //RFID手动绑定

    public static final transient long AUTHID_CLEAR_RFID_BINDING = 1614133970084466122L; //清空RFID绑定

    public static final transient long AUTHID_FLOW_IN_REJECT = 1599639415973965160L; //允许拒绝进货

    public static final transient long AUTHID_FORCE_COMPLETE_ORDER = 1688714267188261259L; //强制完成单据

    public static final transient long AUTHID_LIMIT_ROUNDING_MONEY = 1592968126325575105L; // 限制单笔抹零金额上限

    public static final transient  long AUTHID_ESTIMATE_PRODUCT_STOCK_LOG = 1765851613923874329L; // 估清操作明细

    public static final transient  long AUTHID_PROMOTION_GROUP_STATISTICS = 1765851608922387233L; // 套餐销售统计

    public static final transient  long AUTHID_ZHENG_CAN_PRODUCT_SALE = 1765851604924239783L; // 整餐商品销售统计

    public static final transient  long AUTHID_REAL_TIME_BUSINESS_SUMMARY = 1765851439923874387L; // 实时营业概览

    public static final transient  long AUTHID_BUSINESS_PERIOD_SALE_STATISTICS = 1765851585923887397L; // 用餐时段营业统计

    public static final transient  long AUTHID_MYSTORE_SUPER_ACCOUNT = 202507020001L; // 我的店铺账号超级权限;

    /**
     * The warehouse job ids run consecutively in their last digits, so mistyping one yields a
     * neighbouring valid id. Each of them has its own map entry.
     */
    public static final transient long AUTHID_WAREHOUSE_JOB_PURCHASE = 1743150784765100001L; // 采购订单
    public static final transient long AUTHID_WAREHOUSE_JOB_NEW_ARRIVAL = 1743150784765100002L; // 商品上架
    public static final transient long AUTHID_WAREHOUSE_JOB_PICKING = 1743150784765100003L; // 摘果拣货单
    public static final transient long AUTHID_WAREHOUSE_JOB_SOW_PICKING = 1743150784765100004L; // 播种拣货单
    public static final transient long AUTHID_WAREHOUSE_JOB_SALES_ORDER = 1743150784765100005L; // 大客户销售订单
    public static final transient long AUTHID_WAREHOUSE_JOB_SALES_RETURNS = 1743150784765100006L; // 大客户销售退货单
    public static final transient long AUTHID_WAREHOUSE_JOB_STORE_SALES = 1743150784765100007L; // 门店强配单
    public static final transient long AUTHID_WAREHOUSE_JOB_STORE_RETURNS = 1743150784765100008L; // 门店退货单
    public static final transient long AUTHID_WAREHOUSE_JOB_RECEIVE_MATERIAL = 1743150784765100009L; // 领料申请
    public static final transient long AUTHID_WAREHOUSE_JOB_RETURNS_MATERIAL = 1743150784765100010L; // 退料申请
    public static final transient long AUTHID_WAREHOUSE_JOB_PURCHASE_WEB = 1743150784765100011L; // 采购订单
    public static final transient long AUTHID_WAREHOUSE_JOB_SALES_ORDER_WEB = 1743150784765100012L; // 销售订单
    public static final transient long AUTHID_WAREHOUSE_JOB_SALES_ORDER_HISTORY = 1743150784765100013L; // 销售订单历史
    public static final transient long AUTHID_WAREHOUSE_JOB_SALES_RETURNS_WEB = 1743150784765100014L; // 销售退货单
    public static final transient long AUTHID_WAREHOUSE_JOB_SALES_RETURNS_HISTORY = 1743150784765100015L; // 销售退货单历史
    public static final transient long AUTHID_WAREHOUSE_JOB_ORDER_COLLECTION = 1743150784765100016L; // 账单收款
    public static final transient long AUTHID_WAREHOUSE_JOB_ADD_PRODUCT = 1743150784765100017L; // 新增商品
    public static final transient long AUTHID_WAREHOUSE_JOB_ADD_CUSTOMER = 1743150784765100018L; // 客户管理
    public static final transient long AUTHID_WAREHOUSE_JOB_WAYBILL = 1743150784765100019L; // 配送运单
    public static final transient long AUTHID_WAREHOUSE_JOB_PURCHASE_HISTORY = 1743150784765100020L; // 采购订单历史
    public static final transient long AUTHID_WAREHOUSE_JOB_EDIT_PRODUCT = 1743150784765100021L; // 商品资料
    public static final transient long AUTHID_WAREHOUSE_JOB_PURCHASE_RETURN = 1743150784765100022L; // 采购退货
    public static final transient long AUTHID_WAREHOUSE_JOB_CUSTOMERS_VISIT = 1751442182705122356L; // 客户拜访

    /**
     * Maps to 生产制作负数录入; it is not in isReverseAuth's set.
     */
    public static final transient long AUTHID_PRODUCE_NEGATIVE_INPUT = 1356752338915774807L;

    /**
     * Leaves sdkCashier, sdkAuth and both timestamps null and enable at 0; set them through the
     * setters before reading them.
     */
    public SdkCashierAuth(long uid) {
        this.uid = uid;
    }

    /**
     * Returns the display text for authId, or null when no override applies and the map has no
     * entry. Industry overrides take precedence over the map. With a non-null RamStatic.sdkUser,
     * AUTHID_STOCK_CHECK in industry 餐饮行业 reads 盘点/估清 instead of 盘点权限. AUTHID_DEL_HANGE_RECEIPT
     * reads 清台 for second industry 桌娱, or 作废桌台挂单 for 中餐 and 酒吧; any other second industry falls
     * through to 删除挂单单据.
     */
    public static String getKnownAuthDescription(long authId) {
        // Double-checked locking. The outer check skips the lock once the map exists, and the
        // inner check stops a thread that waited on the lock from building the map a second time.
        if (authIdToNameMap == null) {
            synchronized (SdkCashierAuth.class) {
                if (authIdToNameMap == null) {
                    initializeAuthMap();
                }
            }
        }
        // RamStatic.sdkUser is read on every call, so the override follows whichever user is
        // current at call time; when it is null only the map is used. The literal-first equals
        // calls return false for a null industry instead of throwing.
        if (RamStatic.sdkUser != null) {
            if (authId == AUTHID_STOCK_CHECK && "餐饮行业".equals(RamStatic.sdkUser.getIndustry())) {
                return "盘点/估清";
            } else if (authId == AUTHID_DEL_HANGE_RECEIPT) {
                // A null second industry makes all three comparisons false, so the lookup falls
                // through to the map text for this id.
                String secondIndustry = RamStatic.sdkUser.getSecondIndustry();
                if ("桌娱".equals(secondIndustry)) {
                    return "清台";
                } else if ("中餐".equals(secondIndustry) || "酒吧".equals(secondIndustry)) {
                    return "作废桌台挂单";
                }
            }
        }
        // The long argument autoboxes to Long for the lookup. An id without an entry gives null,
        // which getAuthDescription replaces with a fallback.
        return authIdToNameMap.get(authId);
    }

    /**
     * Builds the whole table in a local HashMap and publishes it with one assignment at the end,
     * so no reader sees a half-filled map; it runs only under the class lock while the field is
     * still null. HashMap.put replaces an existing key, so an id put twice keeps the later text.
     * Repeats such as AUTHID_WEIGHT_REFUND, AUTHID_FORBID_HAND_ORDER and
     * AUTHID_GIFT_PACKAGE_REVERSE carry identical text here, so order matters only if those texts
     * ever differ.
     */
    private static void initializeAuthMap() {
        Map<Long, String> tempMap = new HashMap<>();
        tempMap.put(SdkCashierAuth.AUTHID_NONE, "是收银员就可以");
        tempMap.put(SdkCashierAuth.AUTHID_OPEN_DRAWN, "开启钱箱");

        tempMap.put(SdkCashierAuth.AUTHID_MODIFY_PRODUCT_PRICE, "单品改价");
        // AUTHID_MODIFY_PRODUCT_DST gets the same text, 单品改价, as AUTHID_MODIFY_PRODUCT_PRICE, so a
        // description alone cannot tell these ids apart; the receipt pair below behaves the same
        // way with 整单改价.
        tempMap.put(SdkCashierAuth.AUTHID_MODIFY_PRODUCT_DST, "单品改价");
        tempMap.put(SdkCashierAuth.AUTHID_MODIFY_RECEIPT_PRICE, "整单改价");
        tempMap.put(SdkCashierAuth.AUTHID_MODIFY_RECEIPT_DST, "整单改价");
        tempMap.put(SdkCashierAuth.AUTHID_MODE_WHOLESALE, "批发模式");
        tempMap.put(SdkCashierAuth.AUTHID_LOCK_SCREEN, "前台全屏锁屏");

        tempMap.put(SdkCashierAuth.AUTHID_FLOW_IN, "确认进货");
        tempMap.put(SdkCashierAuth.AUTHID_FLOW_IN_COMMIT, "提交进货");
        tempMap.put(SdkCashierAuth.AUTHID_FLOW_OUT, "前台调货");
        tempMap.put(SdkCashierAuth.AUTHID_FLOW_REQUEST, "前台订货");

        tempMap.put(SdkCashierAuth.AUTHID_PRODUCT_RETURN, "销售单据退货");
        tempMap.put(SdkCashierAuth.AUTHID_PRODUCT_RETURN_MODE, "无单退货");
        tempMap.put(SdkCashierAuth.AUTHID_CUSTOMER_RECHARGE, "会员充值");
        // Default text only; getKnownAuthDescription may return 清台 or 作废桌台挂单 for this id,
        // depending on the second industry.
        tempMap.put(SdkCashierAuth.AUTHID_DEL_HANGE_RECEIPT, "删除挂单单据");
        tempMap.put(SdkCashierAuth.AUTHID_HANG_ORDER_ITEM_RETURN, "桌台挂单退菜");
        tempMap.put(SdkCashierAuth.AUTHID_DEL_RECEIPT, "反结账");
        tempMap.put(SdkCashierAuth.AUTHID_RECEIPT_REVERSE, "直接反结账");
        tempMap.put(SdkCashierAuth.AUTHID_RECEIPT_REVERSE_AND_REUSE, "作废并复用");
        tempMap.put(SdkCashierAuth.AUTHID_RECHARGE_INVAILD, "充值作废");

        tempMap.put(SdkCashierAuth.AUTHID_HANDOVER_DEATIL, "交接班显示明细");

        tempMap.put(SdkCashierAuth.AUTHID_DISCARD, "退出当前账号");

        // Replaced by 盘点/估清 for the 餐饮行业 industry before the map is read.
        tempMap.put(SdkCashierAuth.AUTHID_STOCK_CHECK, "盘点权限");
        tempMap.put(SdkCashierAuth.AUTHID_AUDIT_CHECK, "提交盘点");
        tempMap.put(SdkCashierAuth.AUTHID_COMMIT_CHECK, "确认盘点");

        tempMap.put(SdkCashierAuth.AUTHID_REPRINT_RECEIPT, "补打单据");
        tempMap.put(SdkCashierAuth.AUTHID_EDIT_PRODUCT_ATTRIBUTE, "编辑商品属性");

        tempMap.put(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT, "编辑商品资料");

        tempMap.put(SdkCashierAuth.AUTHID_REFUND_PASS_PRODUCT, "退次卡/购物卡");
        tempMap.put(SdkCashierAuth.AUTHID_CHECK_HISTORY, "明盘(显示库存)");
        tempMap.put(SdkCashierAuth.AUTHID_SHOW_PRODUCT_BUYPRICE, "显示进货价/利润");
        tempMap.put(SdkCashierAuth.AUTHID_SHOW_CHECK_BUYPRICE, "盘点时显示进货价");
        tempMap.put(SdkCashierAuth.AUTHID_SHOW_OUT_PRICE, "查看调货价");
        tempMap.put(SdkCashierAuth.AUTHID_ENTER_YUN, "不显示后台入口");

        // The FORBID_ ids in this block get 允许… texts; most of them are in isReverseAuth's set,
        // but FORBID_MANUAL_EXCHANGE and FORBID_INPUT_PREPAID_CARD are not.
        tempMap.put(SdkCashierAuth.AUTHID_FORBID_EDIT_CUSTOMER_CATEGORY, "允许编辑会员等级");
        tempMap.put(SdkCashierAuth.AUTHID_EDIT_GIFT_MONEY, "编辑赠送金额");
        tempMap.put(SdkCashierAuth.AUTHID_CUSTOMER_EDIT, "编辑会员");
        tempMap.put(SdkCashierAuth.AUTHID_FORBID_NO_CODE, "允许无码收银");
        tempMap.put(SdkCashierAuth.AUTHID_NO_CARD_SEARCH, "无卡查询会员");
        tempMap.put(SdkCashierAuth.AUTHID_FORBID_STORE_DAILY, "允许日结");
        // Same key as the line above, because both constants hold one value; the second put stores
        // the same text again.
        tempMap.put(SdkCashierAuth.AUTHID_FORBID_DAILY_STATEMENT, "允许日结");
        tempMap.put(SdkCashierAuth.AUTHID_FORBID_DISCARD, "允许报损");
        tempMap.put(SdkCashierAuth.AUTHID_FORBID_PRODUCT_GIFT, "允许赠送商品");
        tempMap.put(SdkCashierAuth.AUTHID_FORBID_MANUAL_EXCHANGE, "允许手动兑换积分");
        tempMap.put(SdkCashierAuth.AUTHID_FORBID_CUSTOMER_ADD, "允许新增会员");
        tempMap.put(SdkCashierAuth.AUTHID_EDIT_FLOW_PRICE, "编辑货流价");
        tempMap.put(SdkCashierAuth.AUTHID_FLOW_OUT_REFUND_OUT, "前台调拨退货");
        tempMap.put(SdkCashierAuth.AUTHID_WEB_ORDER_AFTER_SALE, "处理网单售后");
        tempMap.put(SdkCashierAuth.AUTHID_FORBID_INPUT_PREPAID_CARD, "允许手输预付卡号");
        tempMap.put(SdkCashierAuth.AUTHID_FORBID_HAND_ORDER, "允许挂单/取单");
        tempMap.put(SdkCashierAuth.AUTHID_CHINESE_FOOD_APPOINTMENT, "创建预订");
        tempMap.put(SdkCashierAuth.AUTHID_WEIGHT_REFUND, "网单称重退差");
        tempMap.put(SdkCashierAuth.AUTHID_GIFT_PACKAGE_REVERSE, "礼品包反结账");

        tempMap.put(SdkCashierAuth.AUTHID_SYSTEM_SETTING, "系统管理");
        tempMap.put(SdkCashierAuth.AUTHID_CHECKOUT, "允许收银");
        tempMap.put(SdkCashierAuth.AUTHID_BLIND_HANDOVER, "盲交");
        tempMap.put(SdkCashierAuth.AUTHID_LOWEST_DISCOUNT, "最低折扣");
        tempMap.put(SdkCashierAuth.AUTHID_LOWEST_PRICE, "折让限额");
        tempMap.put(SdkCashierAuth.AUTHID_CHECK_NOT_COMMIT, "允许提交盘点数据");
        tempMap.put(SdkCashierAuth.AUTHID_AUDIT, "审核订单");
        tempMap.put(SdkCashierAuth.AUTHID_CHECK_CHAIN_STOCK, "查询连锁库存");
        tempMap.put(SdkCashierAuth.AUTHID_EDIT_PRODUCT_STOCK, "修改商品库存");

        tempMap.put(SdkCashierAuth.AUTHID_CARD2CA_RECHARGE, "卡对卡充值");
        tempMap.put(SdkCashierAuth.AUTHID_NEGATIVE_REVERSE, "负数反向充值");
        tempMap.put(SdkCashierAuth.AUTHID_EXTEND_PASS_PRODUCT, "延期次卡/购物卡");

        tempMap.put(SdkCashierAuth.AUTHID_LIMIT_ROUNDING_MONEY, "限制单笔抹零金额上限");
        tempMap.put(SdkCashierAuth.AUTHID_EDIT_FLOW_OUT, "编辑调货单");
        tempMap.put(SdkCashierAuth.AUTHID_ADJUST_PRODUCT_PRICE, "快速调价");
        tempMap.put(SdkCashierAuth.AUTHID_REQUEST_DISCARD, "提交报损");
        tempMap.put(SdkCashierAuth.AUTHID_CONFIRM_DISCARD, "确认报损");
        tempMap.put(SdkCashierAuth.AUTHID_SELECT_DISCARD_CASHIER, "允许选择报损人");
        tempMap.put(SdkCashierAuth.AUTHID_REMOVE_FROM_CART, "购物车删减商品");

        tempMap.put(SdkCashierAuth.AUTHID_PRODUCE_NEGATIVE_INPUT, "生产制作负数录入");
        tempMap.put(SdkCashierAuth.AUTHID_EDIT_PARTNER, "合伙人编辑");
        tempMap.put(SdkCashierAuth.AUTHID_FORBID_ZERO_CHECK, "允许置零");
        tempMap.put(SdkCashierAuth.AUTHID_OUTBOUND, "前台出库");
        tempMap.put(SdkCashierAuth.AUTHID_CONFIRM_FLOW_OUT, "确认出货");
        tempMap.put(SdkCashierAuth.AUTHID_BAKERY_KITCHEN, "出品");
        tempMap.put(SdkCashierAuth.AUTHID_SELF_CHECKOUT, "管理员核验");
        tempMap.put(SdkCashierAuth.AUTHID_SORTING_FLOW_OUT, "配货出库");
        tempMap.put(SdkCashierAuth.AUTHID_PRE_ORDER_CANCELLATION, "预订单作废");
        tempMap.put(SdkCashierAuth.AUTHID_WEB_ORDER_CANCELLATION, "网单作废");
        tempMap.put(SdkCashierAuth.AUTHID_WEB_ORDER_REFUND, "网单退货");
        tempMap.put(SdkCashierAuth.AUTHID_DISABLE_PRODUCT, "启用禁用商品");
        tempMap.put(SdkCashierAuth.AUTHID_WEIGHT_REFUND, "网单称重退差");
        tempMap.put(SdkCashierAuth.AUTHID_DEL_MUL_SORTING_LOG, "删除分拣记录");
        tempMap.put(SdkCashierAuth.AUTHID_CHINESE_FOOD_RFID_BINDING, "RFID餐盘绑定");
        tempMap.put(SdkCashierAuth.AUTHID_RFID_MANUAL_BINDING, "RFID手动绑定");
        tempMap.put(SdkCashierAuth.AUTHID_DELETE_PRODUCT_REQUEST, "订货单作废");
        tempMap.put(SdkCashierAuth.AUTHID_CLEAR_RFID_BINDING, "清空RFID绑定");
        tempMap.put(SdkCashierAuth.AUTHID_FORBID_HAND_ORDER, "允许挂单/取单");
        tempMap.put(SdkCashierAuth.AUTHID_CHINESE_FOOD_APPOINTMENT, "创建预订");
        tempMap.put(SdkCashierAuth.AUTHID_VIEW_OTHER_APPOINTMENT_PHONE, "查看他人预约单手机号");
        tempMap.put(SdkCashierAuth.AUTHID_UPDATE_CUSTOMER_PASSWORD, "修改会员密码");
        tempMap.put(SdkCashierAuth.AUTHID_STANDARD_PACKAGE, "按餐标排菜");
        tempMap.put(SdkCashierAuth.AUTHID_LOCK_TAI, "锁台");
        tempMap.put(SdkCashierAuth.AUTHID_VIEW_PRODUCT, "查看商品");
        tempMap.put(SdkCashierAuth.AUTHID_VIEW_PRODUCT_ATTRIBUTE, "查看商品属性");
        tempMap.put(SdkCashierAuth.AUTHID_FLOW_IN_REJECT, "允许拒绝进货");
        tempMap.put(SdkCashierAuth.AUTHID_FORCE_COMPLETE_ORDER, "强制完成单据");
        tempMap.put(SdkCashierAuth.AUTHID_FREE_DISCOUNT, "免单");
        tempMap.put(SdkCashierAuth.AUTHID_V1_SORTING_RE_PRINT, "补打标签");
        tempMap.put(SdkCashierAuth.AUTHID_KDS_V2_AI_TRANSFER_STUDY, "AI品控学习管理");

        tempMap.put(SdkCashierAuth.AUTHID_BEVERAGE_DEPOSIT_CREATE, "创建酒水寄存单");
        tempMap.put(SdkCashierAuth.AUTHID_BEVERAGE_DEPOSIT_EDIT, "编辑酒水寄存单");
        tempMap.put(SdkCashierAuth.AUTHID_BEVERAGE_DEPOSIT_REQUEST, "申请酒水寄存");
        tempMap.put(SdkCashierAuth.AUTHID_BEVERAGE_DEPOSIT_REQUEST_CONFIRM, "确认酒水寄存申请单");
        tempMap.put(SdkCashierAuth.AUTHID_BEVERAGE_DEPOSIT_TAKE, "取出酒水");
        tempMap.put(SdkCashierAuth.AUTHID_REAL_TIME_BUSINESS_SUMMARY, "实时营业概览");
        tempMap.put(SdkCashierAuth.AUTHID_BUSINESS_PERIOD_SALE_STATISTICS, "餐时段营业统计");
        tempMap.put(SdkCashierAuth.AUTHID_ZHENG_CAN_PRODUCT_SALE, "菜品销售统计");
        tempMap.put(SdkCashierAuth.AUTHID_PROMOTION_GROUP_STATISTICS, "套餐销售统计");
        tempMap.put(SdkCashierAuth.AUTHID_ESTIMATE_PRODUCT_STOCK_LOG, "沽清操作明细");
        tempMap.put(SdkCashierAuth.AUTHID_CUSTOMER_PRIVILEGE_CARD_USAGE_LOG, "权益卡使用明细");

        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_PURCHASE, "采购订单");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_PURCHASE_RETURN, "采购退货");

        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_NEW_ARRIVAL, "商品上架");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_PICKING, "摘果拣货单");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_SOW_PICKING, "播种拣货单");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_SALES_ORDER, "大客户销售订单");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_SALES_RETURNS, "大客户销售退货单");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_STORE_SALES, "门店强配单");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_STORE_RETURNS, "门店退货单");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_RECEIVE_MATERIAL, "领料申请");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_RETURNS_MATERIAL, "退料申请");
        // A distinct id from AUTHID_WAREHOUSE_JOB_PURCHASE, but with the same text 采购订单; the sales
        // order and sales return pairs differ in their texts.
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_PURCHASE_WEB, "采购订单");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_SALES_ORDER_WEB, "销售订单");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_SALES_ORDER_HISTORY, "销售订单历史");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_SALES_RETURNS_WEB, "销售退货单");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_SALES_RETURNS_HISTORY, "销售退货单历史");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_ORDER_COLLECTION, "账单收款");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_ADD_PRODUCT, "新增商品");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_ADD_CUSTOMER, "客户管理");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_WAYBILL, "配送运单");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_PURCHASE_HISTORY, "采购订单历史");
        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_EDIT_PRODUCT, "商品资料");

        tempMap.put(SdkCashierAuth.AUTHID_WAREHOUSE_JOB_CUSTOMERS_VISIT, "客户拜访");
        tempMap.put(SdkCashierAuth.AUTHID_MYSTORE_SUPER_ACCOUNT, "我的店铺账号超级权限");
        tempMap.put(SdkCashierAuth.AUTHID_GIFT_PACKAGE_REVERSE, "礼品包反结账");

        tempMap.put(SdkCashierAuth.AUTHID_VIEW_OTHER_APPOINTMENT_PHONE, "查看他人预约单手机号");
        tempMap.put(SdkCashierAuth.AUTHID_ALLOW_ADD_TEMP_DISH, "允许新增临时菜");
        tempMap.put(SdkCashierAuth.AUTHID_CHINESE_FOOD_OPEN_TABLE, "开台");
        tempMap.put(SdkCashierAuth.AUTHID_CHINESE_FOOD_EXCHANGE_TABLE, "换台");
        tempMap.put(SdkCashierAuth.AUTHID_CHINESE_FOOD_COMBINE_TABLE, "联台");
        tempMap.put(SdkCashierAuth.AUTHID_CHINESE_FOOD_SPLIT_TABLE, "拆台");
        tempMap.put(SdkCashierAuth.AUTHID_CHINESE_FOOD_CLEAR_TABLE, "清台");
        tempMap.put(SdkCashierAuth.AUTHID_CHINESE_FOOD_SET_GUIDER, "设置导购员");
        tempMap.put(SdkCashierAuth.AUTHID_CHINESE_FOOD_MIN_FEE_ORDER, "低于低消可下单");
        tempMap.put(SdkCashierAuth.AUTHID_CHECK_ORDER_HISTORY, "盘点历史");
        tempMap.put(SdkCashierAuth.AUTHID_CHECK_WHOLE_STORE_TICKET, "全店单据查询");

        tempMap.put(SdkCashierAuth.AUTHID_MANUAL_PRINT_DISCOUNT_CODE, "手动打印折扣码");
        tempMap.put(SdkCashierAuth.AUTHID_PASS_PRODUCT_CHANGE_PRICE, "次卡改价");
        tempMap.put(SdkCashierAuth.AUTHID_MANUAL_COMMISSION, "手动修改提成");
        tempMap.put(SdkCashierAuth.AUTHID_CHANGE_COMBO_PRODUCT, "换套餐外商品");
        tempMap.put(SdkCashierAuth.AUTHID_UPDATE_TICKET_CUSTOM_PAYMENT, "修改自定义支付方式");

        // Single write of the volatile field. This write makes the finished map visible to threads
        // that skip the lock; the map is not modified after this point in this class.
        authIdToNameMap = tempMap;
    }


    /**
     * Returns true only for the ten ids compared below, and for any constant sharing one of their
     * values, such as AUTHID_FORBID_DAILY_STATEMENT. Every other id returns false. authId is a
     * boxed Long that is unboxed on the first comparison, so a null argument throws
     * NullPointerException.
     */
    public static boolean isReverseAuth(Long authId) {
        return authId.longValue() == AUTHID_FORBID_NO_CODE ||
                authId.longValue() == AUTHID_FORBID_STORE_DAILY ||
                authId.longValue() == AUTHID_FORBID_DISCARD ||
                authId.longValue() == AUTHID_FORBID_PRODUCT_GIFT ||
                authId.longValue() == AUTHID_FORBID_CUSTOMER_ADD ||
                authId.longValue() == AUTHID_CHECK_NOT_COMMIT ||
                authId.longValue() == AUTHID_FORBID_ZERO_CHECK ||
                authId.longValue() == AUTHID_FORBID_EDIT_CUSTOMER_CATEGORY ||
                authId.longValue() == AUTHID_FORBID_HAND_ORDER ||
                authId.longValue() == AUTHID_FLOW_IN_REJECT;
    }

    /**
     * Full constructor; stores each argument exactly as given, with no null, range or format
     * checks.
     */
    public SdkCashierAuth(long uid, SdkCashier sdkCashier, SdkAuth sdkAuth, int enable, String createdDatetime,
                          String updatedDatetime) {
        this.uid = uid;
        this.sdkCashier = sdkCashier;
        this.sdkAuth = sdkAuth;
        this.enable = enable;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    /**
     * Never returns null. It wraps getKnownAuthDescription and substitutes 当前操作 when that returns
     * nothing, so the result can go straight into a message. Example: AUTHID_NONE (-1) yields
     * 是收银员就可以, while an id with no map entry and no industry override yields 当前操作.
     */
    public static String getAuthDescription(long authId) {
        String description = getKnownAuthDescription(authId);
        if (description == null) {
            description = "当前操作";
        }
        return description;
    }

    /**
     * Returns the stored string unchanged; no date formatting is applied.
     */
    public String getCreatedDatetime() {
        return createdDatetime;
    }


    /**
     * Returns the int as stored; this class attaches no meaning to particular values.
     */
    public int getEnable() {
        return enable;
    }


    /**
     * Returns the held reference itself, not a copy, so changes made through it show in this
     * record; null if never set.
     */
    public SdkAuth getSdkAuth() {
        return sdkAuth;
    }


    /**
     * Returns the held cashier reference, or null after the one-argument constructor unless
     * setSdkCashier was called.
     */
    public SdkCashier getSdkCashier() {
        return sdkCashier;
    }

    /**
     * uid is the only field set by both constructors, so it is the one value always supplied at
     * construction.
     */
    public long getUid() {
        return uid;
    }

    /**
     * Nothing in this class refreshes this value when other setters run; callers must update it
     * themselves.
     */
    public String getUpdatedDatetime() {
        return updatedDatetime;
    }


    /**
     * Any string, including null, is stored without checks.
     */
    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    /**
     * Accepts any int; no range is enforced here.
     */
    public void setEnable(int enable) {
        this.enable = enable;
    }

    /**
     * Stores the given reference; serializing this record later requires the SdkAuth passed here
     * to be serializable too.
     */
    public void setSdkAuth(SdkAuth sdkAuth) {
        this.sdkAuth = sdkAuth;
    }

    /**
     * Stores the given reference; null is accepted and later returned by getSdkCashier.
     */
    public void setSdkCashier(SdkCashier sdkCashier) {
        this.sdkCashier = sdkCashier;
    }

    /**
     * Replaces the record id with no check against existing records.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * The only way this field changes after construction; other setters leave it untouched.
     */
    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
