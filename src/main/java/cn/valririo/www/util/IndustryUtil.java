package cn.valririo.www.util;

import app.common.RamStatic;

/**
 * The account's industry (RamStatic.sdkUser's industry name).
 */
public final class IndustryUtil {

    public static final String RETAIL = "零售行业";
    public static final String RESTAURANT = "餐饮行业";
    public static final String TEA = "茶饮行业";
    public static final String BAKERY = "烘焙行业";

    private IndustryUtil() {
    }

    private static String industry() {
        return RamStatic.sdkUser == null ? null : RamStatic.sdkUser.getIndustry();
    }

    public static boolean isRetail() {
        return RETAIL.equals(industry());
    }

    /** Restaurants and tea shops serve at tables. */
    public static boolean isRestaurant() {
        String i = industry();
        return RESTAURANT.equals(i) || TEA.equals(i);
    }

    /** Goods can be exchanged (refund one, sell another in one ticket) in retail. */
    public static boolean supportExchange() {
        return isRetail();
    }
}
