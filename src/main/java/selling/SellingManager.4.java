package selling;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import app.common.AppSettings;
import app.common.RamStatic;
import app.db.CaseProductItemTable;
import app.db.CheckProductDao;
import app.db.ProductTable;
import app.db.QuickCashService;
import app.db.TicketDao;

import app.display.AppLogger;
import service.EventLogger;
import app.display.TvMarkFun;

import producttag.ProductTagMapper;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.payment_equipment.ThirdPayOrderInfo;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.ProductStockCheckResult;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductTag;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRecommenDationRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;

import app.promotion.PriceAdjustments;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SellingManager implements Serializable {
	public static RepertoryUser repertoryUser;
	public static volatile boolean busy = false;
	public static List<Product> sharedProducts = new ArrayList<>();
	public static List<Long> sharedProductUids = new ArrayList<>();

	public List<Product> products;
	public int saleMode = 1;

	/**
	 * transient: config and listener are not part of the serialized state.
	 */
	public transient ConfigManager config = ConfigManager.getInstance();
	transient volatile SellingListener listener;

	private List<Product> pendingProducts = new ArrayList<>();
	private List<Long> includedTagUids = new ArrayList<>();
	private List<SdkRecommenDationRule> recommendRules = new ArrayList<>();
	public List<Product> changedProducts = new LinkedList<>();

	public BigDecimal manualDiscount = BigDecimal.ZERO;

	public boolean isHangReceipt = false;
	public long cashierUid = 0L;
	public boolean appointmentMode = false;
	public boolean comboEditing = false;
	public boolean dataDirty = false;
	public boolean giftFlag = false;
	public boolean cartChanged = false;
	public boolean listChanged = false;

	public boolean cashFlag = false;
	public boolean halveWipeEnabled = false;
	public boolean pendingFlag = false;
	public boolean hasCoupon = false;

	public SdkCustomer customer = null;
	public List<SdkShoppingCard> savedCards;
	public String note;

	private long startTime;
	private int currentGroupIndex;
	private BigDecimal manualDiscount2;
	private int priceMode;
	private int discountMode;
	private ShoppingCard savedShoppingCard;

	public List<SdkPromotionComboGroup> comboGroups;
	public PriceAdjustments promotionCache = new PriceAdjustments();
	public SellingData state = new SellingData();
	public boolean autoApply = true;
	String label;
	public List<Product> allProducts = new ArrayList<>();


	public String toThirdPayJson(String payType) {
		ThirdPayOrderInfo orderInfo = new ThirdPayOrderInfo();
		orderInfo.setTicketStoreAppIdOrAccount(RamStatic.loginAccount.getAccount());
		orderInfo.setDateTime(DateUtils2.getNowDateTime());
		orderInfo.setTotalAmount(state.totalAmount);
		orderInfo.setExternalOrderNo(RamStatic.sdkUserState.lastSaleUid + "");
		DiscountResult discountResult = state.discountResult;
		// Rounding is sent only when a discount result exists; otherwise it stays at the order
		// info's default.
		if (discountResult != null) {
			orderInfo.setRounding(discountResult.getRounding());
		}
		orderInfo.setTicketType("SELL");
		orderInfo.setDiscount(state.discountAmount);

		// One third-party payment always covers the whole state.totalAmount under the given pay
		// type.
		List<ThirdPayOrderInfo.ThirdPayment> thirdPayments = new ArrayList<>(1);
		ThirdPayOrderInfo.ThirdPayment thirdPayment = orderInfo.new ThirdPayment();
		thirdPayment.setAmount(state.totalAmount);
		thirdPayment.setName(payType);
		thirdPayments.add(thirdPayment);
		orderInfo.setThirdPayments(thirdPayments);

		List<ThirdPayOrderInfo.ThirdProductItem> thirdProductItems = new ArrayList<>(state.resultProducts.size());
		for (Product product : state.resultProducts) {
			SdkProduct sdkProduct = product.getSdkProduct();
			ThirdPayOrderInfo.ThirdProductItem thirdProductItem = orderInfo.new ThirdProductItem();
			thirdProductItem.setName(sdkProduct.getName());
			thirdProductItem.setSellPrice(sdkProduct.getSellPrice());
			thirdProductItem.setQuantity(product.getQty());
			List<SdkDiscountDetail> discountDetails = product.getDiscountDetails();
			if (ListUtils.isNotEmpty(discountDetails)) {
				for (SdkDiscountDetail discountDetail : discountDetails) {
					// A customer discount fills its own fields and flag. For other discount types
					// the rate is overwritten on each pass, so the last non-customer detail in the
					// list wins.
					if (discountDetail.getDiscountType().equals(DiscountType.CUSTOMER_DISCOUNT.name())) {
						thirdProductItem.setCustomerDiscount(discountDetail.getDiscountRate());
						thirdProductItem.setIsCustomerDiscount(BigDecimal.ONE);
					} else {
						thirdProductItem.setDiscount(discountDetail.getDiscountRate());
					}
				}
			}
			thirdProductItem.setTotalAmount(product.getAmount());
			thirdProductItem.setProductUid(sdkProduct.getUid());

			List<SdkProductAttribute> productAttributes = product.getTags();
			if (ListUtils.isNotEmpty(productAttributes)) {
				List<ThirdPayOrderInfo.ThirdProductItem.ThirdProductAttribute> thirdProductAttributes = new ArrayList<>(productAttributes.size());
				for (SdkProductAttribute productAttribute : productAttributes) {
					ThirdPayOrderInfo.ThirdProductItem.ThirdProductAttribute thirdProductAttribute = thirdProductItem.new ThirdProductAttribute();
					thirdProductAttribute.setAttributeName(productAttribute.getAttributeName());
					thirdProductAttribute.setAttributeValue(productAttribute.getAttributeValue());
					thirdProductAttributes.add(thirdProductAttribute);
				}
				thirdProductItem.setThirdProductAttributes(thirdProductAttributes);
			}
			thirdProductItems.add(thirdProductItem);
		}
		orderInfo.setThirdProductItems(thirdProductItems);
		return JsonUtil.getInstance().toJson(orderInfo);

	}


	/**
	 * 冲正小票
	 * 设置reversed为1
	 *
	 */
	public void markTicketReversed(Ticket ticket, List<SdkTicketItem> sdkTicketItems) {
		//已冲正小票不被冲正
		if (ticket.getSdkTicket().getReversed() == 1) {
			return;
		}
		//冲正小票
		ticket.getSdkTicket().setReversed(1);
		AppLogger.log("DDDDDD sdkTicketItems.size = " + sdkTicketItems.size());
		ticket.setReverCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
		ticket.setReverTime(DateUtils2.getNowDateTime());
		ticket.setSentState(4);
		// The ticket is persisted before the display is notified, so the display sees the stored
		// reversal.
		TicketDao.getInstance().updateTicket(ticket);
		TvMarkFun.getInstance().onTicketRefunded(ticket);
	}


	public BigDecimal sumScaleQty() {
		BigDecimal scaleQtySum = BigDecimal.ZERO;
		// Reads the cart of RamStatic.sdkUserState, not this instance's state.
		for (Product product : RamStatic.sdkUserState.state.resultProducts) {
			// Sums only lines whose product is a weighing product but that were not weighed on the
			// scale. Lines with no SdkProduct are skipped.
			if (!product.isScaleWeighing() && product.getSdkProduct() != null && product.getSdkProduct().isWeighting()) {
				scaleQtySum = scaleQtySum.add(product.getQty());
			}
		}
		AppLogger.log("scaleContinueModeGetScaleQtySum scaleQtySum = " + scaleQtySum);
		return scaleQtySum;
	}

	public void runOrQueue(Runnable task) {
		boolean shouldRun;
		// Checking busy and queueing happen under one lock, so a task can't miss both running and
		// the queue. The task itself runs outside the lock, so a slow task doesn't hold the
		// monitor.
		synchronized (this) {
			shouldRun = !busy;
			if (!shouldRun) {
				getPendingTasks().add(task);
			}
		}
		if (shouldRun) {
			task.run();
		}

	}

	public BigDecimal sumProductQty(SdkProduct sdkProduct) {
		BigDecimal checkQty = BigDecimal.ZERO;
		for (Product product : state.resultProducts) {
			SdkCaseProductItemForRetail caseProductItem = CaseProductItemTable.getInstance().findByCaseProductUid(product.getSdkProduct().getUid());
			// A case product counts toward its item product as case item quantity times case
			// quantity: 2 cases of 12 add 24. A case line is never compared directly with
			// sdkProduct.
			if (caseProductItem != null) {
				SdkProduct sdkProduct1 = ProductTable.getInstance().searchOneRow("uid=?", new String[]{caseProductItem.getCaseItemProductUid() + ""});
				if (sdkProduct1.equals(sdkProduct)) {
					BigDecimal qty = caseProductItem.getCaseItemProductQuantity().multiply(product.getQty());
					checkQty = checkQty.add(qty);
				}
				continue;
			}
			if (sdkProduct.equals(product.getSdkProduct())) {
				checkQty = checkQty.add(product.getQty());
			}
		}
		return checkQty;
	}

	public void saveFunProduct(Product product) {
		AppLogger.log("CCCCC saveOrUpdateFunProduct.qty = " + product.getQty());
		// Passes nulls to the conversion, while saveProductCk passes -1 for both arguments; the
		// stored record differs between the two.
		SdkProductCK sdkProductCK = product.productConvert2Ck(null, null);
		CheckProductDao.getInstance().saveOrUpdate(sdkProductCK);
	}

	public CasedStockResult buildStockCheck(Product product, BigDecimal qty, CasedStockResult.CaseTracker caseTracker) {
		// The stock check is for the change in quantity, not the new total: 3 in the cart raised
		// to 5 checks a delta of 2, and lowering the quantity gives a negative delta.
		BigDecimal subtract = qty.subtract(product.getQty());
		return checkStockWithAttributes(caseTracker, product.getSdkProduct(), subtract, product.getTags(), qty, null, product);
	}

	public void addOrUpdateProduct(Product product) {
		if (product == null) {
			return;
		}
		// An empty or missing cart returns without adding anything. Otherwise, a product not found
		// via equals is added, and a found one is handed over with its index.
		if (!ListUtils.isNotEmpty(RamStatic.sdkUserState.state.cartProducts)) {
			return;
		}

		int index = RamStatic.sdkUserState.state.cartProducts.indexOf(product);
		//新增商品
		if (index == -1) {
			RamStatic.sdkUserState.tryAddProduct(product);
		} else {
			RamStatic.sdkUserState.checkGroupProduct(product, index);
		}
	}

	public void saveProductCk(Product product) {
		AppLogger.log("CCCCC saveOrUpdateFunProduct.qty = " + product.getQty());
		Long defaultUid = -1L;
		SdkProductCK sdkProductCK = product.productConvert2Ck(defaultUid, defaultUid);
		CheckProductDao.getInstance().saveOrUpdate(sdkProductCK);
	}

	/**
	 * 检查溯源码唯一
	 *
	 * @param code
	 * @return 如果存在返回false
	 */
	public boolean checkTraceCodeUnique(long productUid, String code) {
		Product myProduct = null;
		// There is no break, so if several cart lines share the uid, the last one's trace codes
		// are checked.
		for (Product p: RamStatic.sdkUserState.state.cartProducts) {
			if (p.getSdkProduct().getUid() == productUid) {
				myProduct = p;
			}
		}
		// A product not in the cart returns true, meaning the code is unique. A duplicate shows a
		// message and returns false.
		if (myProduct != null) {
			List<String> codes = new ArrayList<>();
			if (ListUtils.isNotEmpty(myProduct.getTraceCodeList())) {
				codes.addAll(myProduct.getTraceCodeList());
			}
			if (codes.contains(code)) {
				ManagerApp.getInstance().showToast("溯源码已存在!");
				return false ;
			}
		}
		return true;
	}

	public boolean hasCaseStock(SdkProduct sdkProduct) {
		List<SdkCaseProductItemForRetail> list = CaseProductItemTable.getInstance().listByItemProduct(sdkProduct);
		if (ListUtils.isNotEmpty(list)) {
			for (SdkCaseProductItemForRetail caseProductItem : list) {
				SdkProduct caseProduct = ProductTable.getInstance().findEnabledByUid(caseProductItem.getCaseProductUid());
				// Only an enabled case product with stock above zero counts. Zero or negative
				// stock means no case stock.
				if (caseProduct !=null && caseProduct.getStock().compareTo(BigDecimal.ZERO) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	public void saveSellingState() {
		EventLogger.getInstance().log("SellingMrg saveSellingState");
		// This is the same list object as state.resultProducts, so items are copied one by one
		// into pendingProducts before the clear below. Keeping the reference instead would leave
		// an empty list.
		List<Product> products = state.resultProducts;
		if (products != null && products.size() > 0) {
			for (Product product : products) {
				// Appends to pendingProducts rather than replacing it, so items from an earlier
				// call stay ahead of these.
				pendingProducts.add(product);
			}
		}
		customer = state.customer;
		priceMode = state.priceMode;
		discountMode = state.discountMode;
		manualDiscount2 = state.manualDiscount;
		currentGroupIndex = state.currentGroupIndex;
		savedCards = state.shoppingCards;
		state.cartProducts.clear();
		state.resultProducts.clear();
		savedShoppingCard = state.shoppingCard;
	}

	public boolean isSaleBlocked() {
		// The master-account check comes first, so a master account always gets that message. Both
		// checks apply only in retail mode.
		if (isRetailMode2() && RamStatic.loginAccount.getIsMaster()) {
			ManagerApp.getInstance().showToast(R.string.manager_account_can_not_sale);
			return true;
		}

		if (isRetailMode2() && !AppSettings.accountSaleAllowed) {
			ManagerApp.getInstance().showToast(R.string.account_can_not_sale);
			return true;
		}
		return false;
	}

	public List<SdkCategoryOption> buildCategoryOptions(boolean comboMode, boolean skipHidden, boolean skipDisabled, long categoryUid, boolean forReorder) {
		List<SdkCategoryOption> options = new LinkedList<>();
		if (comboMode) {
			SdkCategoryOption categoryOption;
			List<Long> categoryIds = new ArrayList<>(1);
			// -1 means no category filter, and the uid list stays empty.
			if (categoryUid != -1L) {
				categoryIds.add(Long.valueOf(categoryUid));
			}
			comboGroups = getPromotionComboGroups(true, 0L, categoryIds, forReorder);
			loadComboCategories();
			boolean hasComboGroups = comboGroups.size() > 0 || !RamStatic.categoryOptionList.isEmpty();
			// When reordering, the first non-empty result is not enough; combo groups are fetched
			// again with a null category uid, and only a non-empty result keeps the combo
			// category.
			if (forReorder && hasComboGroups) {
				hasComboGroups = ListUtils.isNotEmpty(getPromotionComboGroups(true, null, categoryIds, true));
			}
			if (hasComboGroups) {
				SdkCategory comboCategory = new SdkCategory(-998L);
				comboCategory.setEnable(1);
				comboCategory.setName(ManagerApp.getInstance().getString(R.string.combo_ctg));
				categoryOption = new SdkCategoryOption();
				categoryOption.setSdkCategory(comboCategory);
				categoryOption.setDiscount(MoneyUtil.DEFAULT_DISCOUNT);
				categoryOption.seteShopDisplayName(ManagerApp.getInstance().getString(R.string.combo_ctg));
				categoryOption.setHideFromClient(Boolean.FALSE);
				categoryOption.setCategoryOrder(-1);
				categoryOption.setHideFromEShop(Boolean.FALSE);
				categoryOption.setCategoryUid(-998L);
				// The combo category goes in at index 0, but the quick-cash category is also
				// inserted at 0 later. So the final order is quick cash, combo, pass products,
				// then tag or normal categories.
				options.add(0, categoryOption);
			}

			if (saleMode != 2) {
				// Side effect: allProducts is replaced here whenever saleMode is not 2, even if
				// the list comes back empty.
				allProducts = ProductTable.getInstance().listPassProducts();
				if (allProducts.size() > 0) {
					SdkCategory passCategory = new SdkCategory(-997L);
					passCategory.setEnable(1);
					passCategory.setName(ManagerApp.getInstance().getString(R.string.pay_type_pass_product));
					categoryOption = new SdkCategoryOption();
					categoryOption.setSdkCategory(passCategory);
					categoryOption.setDiscount(MoneyUtil.DEFAULT_DISCOUNT);
					categoryOption.seteShopDisplayName(ManagerApp.getInstance().getString(R.string.pay_type_pass_product));
					categoryOption.setHideFromClient(Boolean.FALSE);
					categoryOption.setCategoryOrder(-1);
					categoryOption.setHideFromEShop(Boolean.FALSE);
					categoryOption.setCategoryUid(-997L);
					options.add(categoryOption);
				}
			}

			if (FeatureSwitch.isQuickCashEnabled()) {
				if (!QuickCashService.getInstance().listQuickCashProducts(null, null).isEmpty()) {
					SdkCategory quickCategory = new SdkCategory(-994L);
					quickCategory.setEnable(1);
					quickCategory.setName(ManagerApp.getInstance().getString(R.string.quick_cash_product));
					categoryOption = new SdkCategoryOption();
					categoryOption.setSdkCategory(quickCategory);
					categoryOption.setDiscount(MoneyUtil.DEFAULT_DISCOUNT);
					categoryOption.seteShopDisplayName(ManagerApp.getInstance().getString(R.string.quick_cash_product));
					categoryOption.setHideFromClient(Boolean.FALSE);
					categoryOption.setCategoryOrder(-1);
					categoryOption.setHideFromEShop(Boolean.FALSE);
					categoryOption.setCategoryUid(-994L);
					options.add(0, categoryOption);
				}
			}
		}
		ProductTagMapper tagMapper = ProductTagMapper.INSTANCE;
		// Tags replace the normal categories only in combo mode with the tag mapper enabled. With
		// an empty tag list, no tag or normal category is added.
		if (tagMapper.isEnabled() && comboMode) {
			List<SdkProductTag> tagList = tagMapper.getTags();
			if (tagList.size() > 0) {
				Iterator<SdkProductTag> tagIterator = tagList.iterator();
				while (tagIterator.hasNext()) {
					options.add(ProductTagMapper.INSTANCE.toCategoryOption(tagIterator.next()));
				}
			}
		} else {
			options.addAll(getCategoryOptions(skipHidden, skipDisabled, categoryUid));
		}
		return options;
	}

	public void loadCategoryProducts(SdkCategoryOption option, int page) {
		boolean specialMode = isSpecialMode();
		long categoryUid = option.getSdkCategory().getUid();
		List<SdkProduct> products = ProductTable.getInstance().listForTables(page, specialMode, categoryUid);
		rebuildDisplayProducts(products);
	}

	public void applyAppointment(Appointment appointment) {
		// A payment line is created only for a prepaid amount above zero. The appointment and
		// appointment mode are set either way.
		if (appointment.getPrepayAount().compareTo(BigDecimal.ZERO) > 0) {
			SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
			sdkTicketPayment.setAmount(appointment.getPrepayAount());
			sdkTicketPayment.setPayMethod("预定金");
			sdkTicketPayment.setName("预定金");
			sdkTicketPayment.setPayMethodCode(54);
			state.prepayPayment = sdkTicketPayment;

		}
		appointmentMode = true;
		state.appointment = appointment;

		// An empty appointment remark leaves any existing remark in place.
		if (!TextUtils.isEmpty(appointment.getRemarks())) {
			state.remark = appointment.getRemarks();
		}
	}

	public static boolean isDirectSaleType(int saleType) {
		// Both sale types count only while direct sale is enabled in settings.
		return AppSettings.directSaleEnabled && (saleType == 9 || saleType == 5);
	}

	public static void applyCustomer(SdkCustomer selectedCustomer) {
		applyCustomerToState(RamStatic.sdkUserState.state, selectedCustomer);
	}

	private boolean matchesSign(Product product, boolean expectNegative) {
		if (!isRestaurantMode()) {
			return true;
		}
		// True only when the quantity's sign matches expectNegative: qty -1 with expectNegative
		// true gives (true ^ true) = false, negated to true. When isRestaurantMode() is false,
		// every product matches.
		return !((product.getQty().signum() < 0) ^ expectNegative);
	}

	public static boolean isRetailMode2() {
		return isRetailModeType(RamStatic.sdkUserState.saleMode);
	}

	public static boolean isRetailModeType(int mode) {
		return mode == 1 || mode == 2 || mode == 6 || mode == 13;
	}

	public static String describeProduct(SdkProduct product) {
		return getAttributeText(product, false);
	}

	public static String describeProductLong(SdkProduct product) {
		return getProductAttributeText(product, true);
	}

	public static CopyOnWriteArrayList<GroupProduct> getGroupProducts(DiscountResult discountResult, List<Product> products) {
		SellingManager sellingManager = RamStatic.sdkUserState;
		return collectDiscountGroups(discountResult, products, sellingManager.state, sellingManager.config);
	}

	public List<SdkPromotionComboGroup> getComboGroups(boolean comboMode, Long categoryUid, List<Long> orderUids) {
		return getPromotionComboGroups(comboMode, categoryUid, orderUids, false);
	}

	public boolean isStockEnough(Product product) {
		return checkStock(product.getSdkProduct(), product.getQty()).isResult();
	}

	public boolean hasStock(SdkProduct sdkProduct, BigDecimal bigDecimal) {
		return checkStock(sdkProduct, bigDecimal).isResult();
	}

	public boolean isPendingAction() {
		return pendingFlag || hasCoupon;
	}

	public ProductStockCheckResult checkStock(SdkProduct sdkProduct, BigDecimal qty) {
        return checkStockWithQtyMap(sdkProduct, qty, null);
    }

	public void setOrderUid(long orderUid) {
        // The order uid is held in the startTime field, and getOrderUid reads it back.
        startTime = orderUid;
    }

	public long getOrderUid() {
		return startTime;
	}

	public void clearManualDiscounts() {
		state.manualDiscountProductUids.clear();
	}

	public boolean isSellingEnabled() {
		return autoApply;
	}

	public void clearOrderDiscount() {
		state.orderDiscount = null;
	}

	public void setSellingEnabled(boolean enabled) {
        autoApply = enabled;
    }

	public void refreshSale(boolean reload, String ticketUid) { clearSelling(reload, true, ticketUid, Boolean.TRUE, true); }

	public void setOrderDiscount(@Nullable BigDecimal totalDiscount) {
		state.orderDiscount = totalDiscount;
	}

	public boolean addProductQty(Product product, int position) {
		return addProductAt(product, position, true, true);
	}

	public void resetCart() {
    	resetCartWith(true);
	}

	public void resetCartWith(boolean resetCardList) {
	    resetCartFor(resetCardList, -1L);
	}

	public void resetCartFor(boolean resetCardList, long rootCategoryUid) {
	    loadCategories(resetCardList, rootCategoryUid, false);
	}

	public void removeManualDiscount(long productUid) {
		state.manualDiscountProductUids.remove(Long.valueOf(productUid));
	}

	public void addProductToCart(SdkProduct sdkProduct) {
		deductProduct(sdkProduct, true);
	}

	public List<SdkCategoryOption> listCategoryOptions(boolean showEmpty, boolean includePromotion) {
		return getCategoryOptions(showEmpty, includePromotion, -1L);
	}

	public void setSendState(int index) {
        removeFirstGroupProduct(index, true);
    }

	public void clearSendState(int index) { removeProductAt(index, true); }

	public boolean tryAddProduct(Product product) {
        return addProduct(product, false, true);
    }

	public void pauseSale() {
        delayRecalculateDiscount(true);
    }

	public void pauseSaleNow() {
		pauseSale();
	}

	public List<Product> getCartProducts() {
		// Promotions are built on a copy, so adding or removing entries there doesn't change
		// state.cartProducts. The Product objects themselves are shared.
		return buildPromotionProducts(new LinkedList<>(state.cartProducts));
	}

	public void resumeSale() {
        delayRecalculateDiscount(false);
    }

	public void reverseTicketItems(boolean restoreStock, Ticket ticket, List<SdkTicketItem> items) {
		reverseTicket(restoreStock, ticket, items, null, null);
	}

	public CasedStockResult checkStockWith(Product product, BigDecimal quantity) {
        return buildStockCheck(product, quantity, null);
    }

	public List<SdkCategoryOption> listCategoryOptionsAll(boolean includeHidden, boolean includeDisabled, boolean includeCombo) { return listCategoryOptionsByUid(includeHidden, includeDisabled, includeCombo, -1L); }

	public List<SdkCategoryOption> listCategoryOptionsByUid(boolean showCombo, boolean includeHidden, boolean includeDisabled, long fromCategoryUid) { return buildCategoryOptions(showCombo, includeHidden, includeDisabled, fromCategoryUid, false); }

	public List<SdkProduct> searchProducts(String keyword, int field) { return ProductTable.getInstance().listByKeyword(keyword, field, 0, RamStatic.sdkUserState.saleMode); }

	public List<SdkPromotionComboGroup> getComboGroupsAll(boolean includeCombo) { return getComboGroups(includeCombo, null, null); }
}
