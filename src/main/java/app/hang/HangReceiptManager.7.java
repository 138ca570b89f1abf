package app.hang;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.content.Context;
import android.text.TextUtils;
import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;
import app.db.InvoicePrinter;
import app.db.ProductImageDao;
import app.db.RestaurantAreaDao;
import app.display.AppLogger;
import app.selling.SellingData;
import selling.SellingManager;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SocketThirdCouponInfo;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyCouponDiscountInfoV2;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.AuxiliaryUnitQuantity;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class HangReceiptManager {

    private static final Gson gson = JsonUtil.getGson();

    /**
     * 解析商品使用的第三方优惠券信息
     * 数据来源优先级：SellingData 最新数据 > Product 中暂存的 UsePrepareCouponV2
     */
    private static SocketThirdCouponInfo resolveThirdPartyCoupon(Product product, SellingData sellingData) {
        if (product == null) return null;

        // 从 SellingData 获取最新核销结果
        UsePrepareCouponV2 useCoupon = findPrepareCouponV2(product, sellingData);
        if (useCoupon == null) {
            // 兜底：从 Product 获取
            useCoupon = product.getUsePrepareCouponV2();
        }
        if (useCoupon == null || useCoupon.getPrepareCoupon() == null) return null;

        // 从核销结果中取折扣信息并匹配当前商品
        PrepareCouponResponse prepareCoupon = useCoupon.getPrepareCoupon();
        List<ThirdPartyCouponDiscountInfoV2> discountInfos =
                prepareCoupon.getDiscountInfo();

        ThirdPartyCouponDiscountInfoV2 matchedDiscount =
                findMatchingThirdPartyCoupon(
                        product, discountInfos);

        // If no discount entry matches this product, null is returned and the product is left
        // unchanged.
        if (matchedDiscount == null) return null;

        // 刷新暂存数据
        product.setUsePrepareCouponV2(useCoupon);
        product.setThirdPartyCoupon(prepareCoupon);
        return buildThirdCouponInfo(useCoupon, prepareCoupon,
                matchedDiscount, discountInfos);
    }

    public static KitchenOrder buildKitchenOrder(Ticket ticket, List<Product> ticketItems, List<SdkTicketItem> ticketItemList, long kitchenOrderUid, int kitchenOrderPrintType, String pronoun, String ver, boolean autoSaveOrder) {
        SdkTicket sdkTicket = ticket.getSdkTicket();

        // 构建厨打单所需的产品数据模型 SdkKitchenProductItem（商品名称、数量、备注）
        List<SdkKitchenProductItem> items = new Stack<>();

        AppLogger.log("products = " + ticketItems);
        AppLogger.log("ticketItems = " + ticketItemList);

        // Items come from the Product list when it is non-empty, otherwise from the SdkTicketItem
        // list, never from both. If both are empty the order carries no product lines.
        if (ticketItems != null && ticketItems.size() > 0) {
            AppLogger.log("products.size = " + ticketItems.size());
            for (Product product : ticketItems) {
                SdkKitchenProductItem data = new SdkKitchenProductItem();
                SdkProduct sdkProduct = product.getSdkProduct();

                long uid = product.getHangItemUid();
                // A product not yet tied to a hang item gets a generated uid, so each call on it
                // yields a different line uid.
                if (uid == 0) {
                    uid = MoneyUtil.generateUid();
                }

                data.setUid(uid);
                data.setName(SellingManager.buildProductDisplayName(sdkProduct));
                data.setPrice(product.getAmount());

                // Print types -164131 and -164132 always print a zero quantity, whatever the item
                // holds.
                if (kitchenOrderPrintType == -164131 || kitchenOrderPrintType == -164132) {
                    data.setQty(BigDecimal.ZERO);
                } else if (kitchenOrderPrintType == -164133) {//差异打印
                    // The printed quantity is old quantity minus current quantity, e.g. old 5 and
                    // current 3 prints 2, and a raised quantity prints a negative value.
                    data.setQty(product.getOldQty().subtract(product.getQty()));
                } else {
                    data.setQty(product.getQty());
                }

                data.setRemarks(product.getRemarks());
                data.setSdkProductAttributes(product.getTags());
                data.setOrderUid(sdkTicket.getUid());
                data.setDatetime(sdkTicket.getDatetime());
                data.setProductUid(sdkProduct.getUid());
                data.setMaterialRecipes(getMaterialRecipes(sdkProduct, kitchenOrderUid));
                data.setProductImgPath(ProductImageDao.getInstance().getImagePath(sdkProduct.getUid()));
                data.setProductUnitName(sdkProduct.getBaseUnitName());

                BigDecimal auxiliaryQuantity = product.getAuxiliaryQuantity();
                Long auxiliaryProductUnitUid = product.getAuxiliaryProductUnitUid();
                if (auxiliaryQuantity != null && auxiliaryProductUnitUid != 0) {
                    AuxiliaryUnitQuantity auxiliaryUnitQuantity = new AuxiliaryUnitQuantity();
                    auxiliaryUnitQuantity.setAuxiliaryQuantity(auxiliaryQuantity);
                    auxiliaryUnitQuantity.setAuxiliaryProductUnitUid(auxiliaryProductUnitUid);
                    data.setAuxiliaryUnitQuantity(auxiliaryUnitQuantity);
                }

                //查找套餐
                if (product.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)) {
                    if (ListUtils.isNotEmpty(RamStatic.sdkUserState.comboGroups)) {
                        long comboUid = product.getPromotionUid();
                        AppLogger.log("XXX111 comboUid = " + comboUid);
                        SdkPromotionComboGroup foundComboGroup = null;
                        for (SdkPromotionComboGroup comboGroup : RamStatic.sdkUserState.comboGroups) {
                            if (comboGroup.getSdkPromotionRule().getUid() == comboUid) {
                                foundComboGroup = comboGroup;
                                break;
                            }
                        }

                        if (foundComboGroup != null) {
                            data.setComboName(foundComboGroup.getComboName());
                        }
                    }
                }

                items.add(data);
            }
        } else if (ticketItemList != null && ticketItemList.size() > 0) {
            AppLogger.log("ticketItems.size = " + ticketItemList.size());
            for (SdkTicketItem ticketItem1 : ticketItemList) {
                SdkKitchenProductItem data = new SdkKitchenProductItem();
                SdkProduct sdkProduct = ticketItem1.getSdkProduct();

                // The uid falls back from kitchen order item uid, to ticket item uid, to a freshly
                // generated one, so a line always gets a non-zero uid.
                long uid = ticketItem1.getKitchenOrderItemUid();
                if (uid == 0L) {
                    uid = ticketItem1.getUid();
                }
                if (uid == 0L) {
                    uid = MoneyUtil.generateUid();
                }

                data.setUid(uid);
                data.setName(SellingManager.buildProductDisplayName(sdkProduct));
                data.setPrice(ticketItem1.getTotalAmount());

                if (kitchenOrderPrintType == -164131 || kitchenOrderPrintType == -164132) {
                    data.setQty(BigDecimal.ZERO);
                } else if (kitchenOrderPrintType == -164133) {//差异打印
                    data.setQty(ticketItem1.getOldQty().subtract(ticketItem1.getQuantity()));
                } else {
                    data.setQty(ticketItem1.getQuantity());
                }

                data.setRemarks(ticketItem1.getRemarks());
                data.setSdkProductAttributes(ticketItem1.getSdkProductAttributes());
                data.setOrderUid(sdkTicket.getUid());
                data.setDatetime(sdkTicket.getDatetime());
                data.setProductUid(sdkProduct.getUid());
                data.setMaterialRecipes(getMaterialRecipes(sdkProduct, kitchenOrderUid));
                data.setProductImgPath(ProductImageDao.getInstance().getImagePath(sdkProduct.getUid()));
                data.setProductUnitName(sdkProduct.getBaseUnitName());
                data.setAuxiliaryUnitQuantity(ticketItem1.getAuxiliaryUnitQuantity());

                if (ticketItem1.getDiscountTypes() != null && ticketItem1.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO.name())) {
                    //查找套餐
                    if (ListUtils.isNotEmpty(RamStatic.sdkUserState.comboGroups)) {
                        long comboUid = ticketItem1.getSdkPromotionRule().getUid();
                        AppLogger.log("XXXX222 comboUid = " + comboUid);
                        SdkPromotionComboGroup foundComboGroup = null;
                        for (SdkPromotionComboGroup comboGroup : RamStatic.sdkUserState.comboGroups) {
                            if (comboGroup.getSdkPromotionRule().getUid() == comboUid) {
                                foundComboGroup = comboGroup;
                                break;
                            }
                        }

                        if (foundComboGroup != null) {
                            data.setComboName(foundComboGroup.getComboName());
                        }
                    }
                }
                items.add(data);
            }
        }




        //包装厨打单打印内容
        Context context = ManagerApp.getInstance();
        KitchenOrder kitchenOrder = new KitchenOrder();
        kitchenOrder.setProductItems(items);

        long uid;
        // The kitchen order uid depends on the incoming print type: -1 and -164133 take the sell
        // ticket uid, -164135 takes it from the web order number, and every other type takes the
        // ticket uid.
        if (kitchenOrderPrintType == -1 || kitchenOrderPrintType == -164133) {
            uid = ticket.getSellTicketUid();
        } else if (kitchenOrderPrintType == -164135) {
            // 网单号去掉末尾 3 位作为厨打单 uid
            String webOrderNo = sdkTicket.getWebOrderNo();
            // For example, web order number "20240001123" gives uid 20240001.
            uid = Long.parseLong(webOrderNo.substring(0, webOrderNo.length() - 3));
        } else {
            uid = sdkTicket.getUid();
        }

        AppLogger.log("333 SellTicketUid = " + ticket.getSellTicketUid());
        kitchenOrder.setUid(uid);

        kitchenOrder.setAccount(RamStatic.valririoAccount.getAccount());
        if (sdkTicket.getSdkCashier() != null) {
            kitchenOrder.setCashierName(sdkTicket.getSdkCashier().getName());
        }
        kitchenOrder.setMealnotice(0);

        kitchenOrder.setPayMethods(ticket.getSdkTicketpayments());

        kitchenOrder.setDatetime(sdkTicket.getDatetime());

        // The three incoming codes -164131, -164132 and -164133 are all stored as order state 1,
        // and -164134 and -164135 as -1; any other value, -1 included, is stored unchanged. This
        // remap must stay after the qty and uid choices above, which still test the original
        // codes.
        if (kitchenOrderPrintType == -164131 ||
                kitchenOrderPrintType == -164132 ||
                kitchenOrderPrintType == -164133) {
            kitchenOrderPrintType = 1;
        } else if (kitchenOrderPrintType == -164134 || kitchenOrderPrintType == -164135) {
            kitchenOrderPrintType = -1;
        }
        kitchenOrder.setOrderState(kitchenOrderPrintType);
        kitchenOrder.setMarkNo(ticket.getSameId());

        SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
        // Order type stays null when the delivery type is missing or is the HANG type.
        kitchenOrder.setOrderType(sdkTicketDeliveryType == null || sdkTicketDeliveryType == SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType() ? null : sdkTicketDeliveryType.getName());
        kitchenOrder.setIsDine(KitchenOrder.getIsDineByTicketDeliveryType(sdkTicketDeliveryType));

        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            SdkCustomerCategory customerCategory = sdkCustomer.getSdkCustomerCategory();
            String dstStr;
            // The customer label is the category name, or the null_str resource when there is no
            // category. A discount is appended only when it is set and differs from NO_DISCOUNT.
            // compareTo ignores scale, so 100 and 100.00 both count as no discount.
            if (customerCategory == null || customerCategory.getUid() == 0) {
                BigDecimal discount = sdkCustomer.getDiscount();
                if (discount == null || discount.compareTo(MoneyUtil.NO_DISCOUNT) == 0) {
                    dstStr = context.getString(R.string.null_str);
                } else {
                    dstStr = context.getString(R.string.null_str) + "/"
                            + MoneyUtil.formatNumber(discount)
                            + context.getString(R.string.dst_str);
                }
            } else {
                BigDecimal discount = customerCategory.getDiscount();
                if (discount == null || discount.compareTo(MoneyUtil.NO_DISCOUNT) == 0) {
                    dstStr = customerCategory.getName();
                } else {
                    dstStr = customerCategory.getName()
                            + "/" + MoneyUtil.formatNumber(discount)
                            + context.getString(R.string.dst_str);
                }
            }
            kitchenOrder.setCustomerInfo(sdkCustomer.getName() + "/" + dstStr);
        }

        List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
        String numberName;
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            Collections.sort(sdkRestaurantTables);

            StringBuilder sbTables = new StringBuilder(32);
            String lastArea = "";
            for (int tableIndex = 0; tableIndex < sdkRestaurantTables.size(); tableIndex++) {
                SdkRestaurantTable table = sdkRestaurantTables.get(tableIndex);
                String areaName = table.getRestaurantAreaName();
                // An area name missing from the table is looked up by area uid. If the lookup
                // finds nothing, the name is empty and the entry starts with "-".
                if (areaName == null || areaName.equals("")) {
                    long areaUid = table.getRestaurantAreaUid();
                    List<SdkRestaurantArea> areas = RestaurantAreaDao.getInstance().query(
                            "uid=?", new String[]{areaUid + ""});
                    if (areas != null && areas.size() > 0) {
                        areaName = areas.get(0).getName();
                    } else {
                        areaName = "";
                    }
                }

                // The area prefix is written only when it differs from the previous table, so the
                // shared prefix depends on the sort above. Two tables in area "Hall" print as
                // "Hall-A1,A2(VIP)".
                if (tableIndex == 0 || !lastArea.equals(areaName)) {
                    sbTables.append(areaName);
                    sbTables.append("-");
                    lastArea = areaName;
                }

                if (!TextUtils.isEmpty(table.getShowName())) {
                    sbTables.append(table.getName());
                    sbTables.append("(");
                    sbTables.append(table.getShowName());
                    sbTables.append("),");
                } else {
                    sbTables.append(table.getName());
                    sbTables.append(",");
                }
            }
            // Drops the trailing comma left after the last table.
            if (sbTables.length() > 0) {
                sbTables.deleteCharAt(sbTables.length() - 1);
            }
            AppLogger.log("SBSBSBSBSSB:" + sbTables);
            numberName = sbTables.toString();
        } else {
            // Without tables, the mark number is used. When it is null, empty or "0", the last 4
            // characters of the ticket sn are used if that setting is on, else the null_str
            // resource.
            numberName = ticket.getMarkNO();
            if (numberName == null || numberName.equals("") || numberName.equals("0")) {
                if (AppSettings.useSnAsNumberName) {
                    numberName = StringUtil.lastChars(sdkTicket.getSn(), 4);
                } else {
                    numberName = ManagerApp.getInstance().getString(R.string.null_str);
                }
            }
        }

        kitchenOrder.setNumberName(numberName);
        kitchenOrder.setCID(pronoun);
        kitchenOrder.setEdition(ver);
        kitchenOrder.setRemarks(ticket.getRemark());
        kitchenOrder.setOrderSn(sdkTicket.getSn());
        kitchenOrder.setWebOrderNo(sdkTicket.getWebOrderNo());
        kitchenOrder.setOrderId(sdkTicket.getOrderId());
        kitchenOrder.setOriginalHangOrderUid(ticket.getOriginalHangOrderUid());
        kitchenOrder.setOrderSource(ticket.getWebOriginalOrderSource());
        kitchenOrder.setDeliveryType(ticket.getWebOriginalDeliveryType());
        kitchenOrder.setReservationTime(ticket.getReservationTime());

        // autoSaveOrder 为 true 时保存厨打单
        if (autoSaveOrder) {
            AppConfig.kitchenOrderDao.saveKitchenOrder(kitchenOrder, kitchenOrderUid);
        }

        AppLogger.log("kitchenOrder index = " + kitchenOrderUid);
        AppLogger.log("kitchenOrder = " + kitchenOrder.toPrintStrings(null));

        return kitchenOrder;
    }

    /**
     * 判断桌台下是否有已支付的挂单
     */
    public static boolean isTablePaid(SdkRestaurantTable table) {
        // The map is keyed by table uid and gives hang receipt uids. The first receipt with a
        // non-zero payFlag returns true. A table with no entry is treated as unpaid.
        List<Long> hangReceiptUids = RamStatic.customerCouponIds.get(table.getUid());
        if (hangReceiptUids != null && hangReceiptUids.size() > 0) {
            for (Long hangUid : hangReceiptUids) {
                List<HangReceipt> hangs = RamStatic.hangReceiptMap.get(hangUid);
                for (HangReceipt hangReceipt : hangs) {
                    AppLogger.getInstance().record("判断挂单支付状态：tableUid=", table.getUid(),
                            ", 挂单Uid=", hangReceipt.getUid(),
                            ", 支付状态=", hangReceipt.getPayFlag());
                    if (hangReceipt.getPayFlag() != 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 清空所有挂单
     */
    public static void clearHangReceipts() {
        // Clears only in hang mode 0 and only when a refresh is pending; otherwise the list is
        // kept.
        if (AppSettings.hangMode == 0) {
            if (RamStatic.sdkUserState.needsRefresh) {
                List<HangReceipt> hangReceipts = RamStatic.sdkUserState.hangReceipts;
                if (hangReceipts != null) {
                    hangReceipts.clear();
                }
            }
        }
    }

    /**
     * 解析优惠券折扣信息
     * 
     * @param json JSON 字符串
     * @return 折扣信息列表，失败返回空列表
     */
    private static List<ThirdPartyCouponDiscountInfoV2> parseDiscountInfo(String json) {
        // Null, empty or malformed JSON gives a new empty list. A JSON literal null makes Gson
        // return null instead.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            Type listType = new TypeToken<List<ThirdPartyCouponDiscountInfoV2>>() {
            }.getType();
            return gson.fromJson(json, listType);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * 保存并清空挂单列表。
     */
    public static void saveAndClearHangReceipts() {
        // The list is cleared only after the receipts have been removed, saved and printed,
        // because those steps read the same list. Clearing it first would leave nothing to save or
        // print.
        if (RamStatic.sdkUserState.needsRefresh) {
            if (ListUtils.isNotEmpty(RamStatic.sdkUserState.hangReceipts)) {
                // The branch depends on whether an area is selected: one path deletes the
                // receipts, the other removes them.
                if (ClickGuard.isAreaSelected(RamStatic.restaurantAreas)) {
                    deleteHangReceipts(RamStatic.sdkUserState.hangReceipts, true);
                } else {
                    removeHangReceipts(RamStatic.sdkUserState.hangReceipts);
                }
                InvoicePrinter.getInstance().save(RamStatic.sdkUserState.hangReceipts);
                printSelfOrderLabels(RamStatic.sdkUserState.hangReceipts);
                RamStatic.sdkUserState.hangReceipts.clear();
            }
        }
    }

    /**
     * 解析整数，失败返回 0。
     */
    private static int parseIntOrZero(String value) {
        // Empty, non-numeric or out-of-range input such as "99999999999" gives 0, so 0 cannot be
        // told apart from a parsed zero.
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 合并相同单据
     */
    public static List<HangReceipt> mergeHangReceipts(List<HangReceipt> oldHangReceipts) {
        List<HangReceipt> hangReceipts = new LinkedList<>();

        if (oldHangReceipts == null || (oldHangReceipts.size() == 0)) {
            return hangReceipts;
        }

        int oldSize = oldHangReceipts.size();
        AppLogger.log("XXXXX oldReceipts.size = " + oldSize);
        for (int i = 0; i < oldSize; i++) {
            HangReceipt hangReceipt = oldHangReceipts.get(i);
            AppLogger.log("XXXXXXXX hangReceipt.getSdkRestaurantTables() = " + hangReceipt.getSdkRestaurantTables());
            AppLogger.log("XXXXXXXX hangReceipt.getExpectPromotions() = " + hangReceipt.getExpectPromotions());

            List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();
            // Receipts are filtered first. With restaurant areas loaded, receipts without tables
            // are dropped. Without areas, receipts with tables are dropped. With both, only the
            // first table's area is checked against the loaded areas.
            if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)
                    && (!ListUtils.isNotEmpty(tables))) {
                continue;
            } else if (!ListUtils.isNotEmpty(RamStatic.restaurantAreas)
                    && (ListUtils.isNotEmpty(tables))) {//区域没有，又有桌位
                continue;
            } else if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)
                    && ListUtils.isNotEmpty(tables)) {//跳过桌位所在区域不在当前区域列表中的单据
                long areaUid = hangReceipt.getSdkRestaurantTables().get(0).getRestaurantAreaUid();
                int k;
                for (k = 0; k < RamStatic.restaurantAreas.size(); k++) {
                    if (RamStatic.restaurantAreas.get(k).getUid() == areaUid) {
                        break;
                    }
                }

                // The loop ran to the end without a break, so the area is not loaded and the
                // receipt is skipped.
                if (k == RamStatic.restaurantAreas.size()) {
                    continue;
                }
            }

            if (hangReceipts.size() == 0) {
                AppLogger.log("XXXXX hangReceipt.sameId = " + hangReceipt.getSameId());
                hangReceipts.add(hangReceipt);
            } else {
                int mergedSize = hangReceipts.size();
                int j;

                for (j = 0; j < mergedSize; j++) {
                    HangReceipt mergedReceipt = hangReceipts.get(j);
                    // Duplicates are matched by sameId when areas are loaded and by markNO,
                    // ignoring case, when they are not. The first receipt seen is kept, and a
                    // later duplicate only supplies its cnt when the kept one has cnt 0.
                    if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
                        if (mergedReceipt.getSameId() == hangReceipt.getSameId()) {
                            if ((mergedReceipt.getCnt() == 0) && (hangReceipt.getCnt() != 0)) {
                                mergedReceipt.setCnt(hangReceipt.getCnt());
                            }
                            break;
                        }
                    } else if (mergedReceipt.getMarkNO().equalsIgnoreCase(hangReceipt.getMarkNO())) {
                        if ((mergedReceipt.getCnt() == 0) && (hangReceipt.getCnt() != 0)) {
                            mergedReceipt.setCnt(hangReceipt.getCnt());
                        }
                        break;
                    }
                }

                if (mergedSize == j) {
                    AppLogger.log("YYYYY hangReceipt.sameId = " + hangReceipt.getSameId());
                    hangReceipts.add(hangReceipt);
                }
            }
        }

        return hangReceipts;
    }

    /**
     * 将 PendingOrderPayment 列表序列化为 JSON
     */
    public static String serializePayments(PendingOrderExtend pendingOrderExtend) {
        // With no payments the result is null, not "[]". Otherwise payments keep their original
        // order.
        if (ListUtils.isNotEmpty(pendingOrderExtend.getPayments())) {
            List<HangPaymentInfo> hangPayments = new ArrayList<>();
            for (PendingOrderPayment payment : pendingOrderExtend.getPayments()) {
                hangPayments.add(toHangPaymentInfo(payment));
            }
            return JsonUtil.getGson().toJson(hangPayments);
        }
        return null;
    }

}
