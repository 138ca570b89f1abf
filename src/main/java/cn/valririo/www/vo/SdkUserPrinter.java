/*
 * Serializable settings record for one printer of a user: name, print type, size and sort, plus
 * JSON-style strings for port rules, order print types and restaurant areas, and fields for KDS
 * options. A nested PortTypeRule pairs a port type code with its value, and two int constants name
 * the port type codes. Nothing here parses the strings or checks the codes.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * 用户打印机设置信息列表
 */

public class SdkUserPrinter implements Serializable {

    /**
     * Fixed stream version id; changing it breaks reading previously serialized printer settings.
     */
    private static final long serialVersionUID = 6290244685250817063L;

    private String name;

    /**
     * Held as a raw string; PortTypeRule is not used to parse or build it here.
     */
    private String portTypeRule;

    private int userId;
    private long uid;
    private int printType;//1==>小票机 2==>80打印机
    private String orderPrintTypeRule;//[{type:1,单据类型名：授权单}],订单打印类型列表
    /**
     * Boxed, so null means not set; unboxing either of these into an int throws
     * NullPointerException.
     */
    private Integer printSize;
    private Integer printSort;
    /**
     * 是否为默认外卖打印机
     * 1 =》是 0 》否
     * */
    private int isDefaultWaiMaiPrinter = 0;

    /**
     * Declared explicitly so a public no-argument constructor stays available even if other
     * constructors are added, since Java supplies the implicit one only when none is declared.
     */
    public SdkUserPrinter() {

    }

    /**
     * These values match the portType codes documented on PortTypeRule, 1 for IP and 2 for serial
     * or USB, though PortTypeRule does not reference them.
     */
    public static final int PRINT_PORT_Ip = 1;
    public static final int PRINT_PORT_Drive = 2;
    /**
     * Static nested and not Serializable; it is not a field of SdkUserPrinter, so serializing the
     * outer object is unaffected.
     */
    public static class PortTypeRule {
        /**
         *端口类型 1==>IP地址 2,串口USB口
         * */
        private int portType;
        private String portValue;

        public int getPortType() {
            return portType;
        }

        public String getPortValue() {
            return portValue;
        }

        public void setPortType(int portType) {
            this.portType = portType;
        }

        public void setPortValue(String portValue) {
            this.portValue = portValue;
        }
    }

    /***
     * 餐饮KDS
     ** */
    String bakeKds;
    /**
     * Like bakeKds above, declared without an access modifier, so classes in the same package can
     * read and write it directly, bypassing the accessors.
     */
    int kdsShowMaterial;
    int KitchenUseReceiptPrinter;

    /**
     * 餐饮打印绑定一个打印机的打印区域
     * [{"area_name":"西厨区"},{"area_name":"中餐区"},{"area_name":"备料KDS"}]
     */
    private String restaurantArea;

    public String getBakeKds() {
        return bakeKds;
    }

    /**
     * Reads as 0 via its initializer when never set.
     */
    public int getIsDefaultWaiMaiPrinter() {
        return isDefaultWaiMaiPrinter;
    }

    public int getKdsShowMaterial() {
        return kdsShowMaterial;
    }

    public int getKitchenUseReceiptPrinter() {
        return 1;
    }

    public String getName() {
        return name;
    }

    public String getOrderPrintTypeRule() {
        return orderPrintTypeRule;
    }

    public String getPortTypeRule() {
        return portTypeRule;
    }

    public Integer getPrintSize() {
        return printSize;
    }

    public Integer getPrintSort() {
        return printSort;
    }

    public int getPrintType() {
        return printType;
    }

    public String getRestaurantArea() {
        return restaurantArea;
    }

    public long getUid() {
        return uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setBakeKds(String bakeKds) {
        this.bakeKds = bakeKds;
    }

    public void setIsDefaultWaiMaiPrinter(int isDefaultWaiMaiPrinter) {
        this.isDefaultWaiMaiPrinter = isDefaultWaiMaiPrinter;
    }

    public void setKdsShowMaterial(int kdsShowMaterial) {
        this.kdsShowMaterial = kdsShowMaterial;
    }

    public void setKitchenUseReceiptPrinter(int kitchenUseReceiptPrinter) {
        KitchenUseReceiptPrinter = kitchenUseReceiptPrinter;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderPrintTypeRule(String orderPrintTypeRule) {
        this.orderPrintTypeRule = orderPrintTypeRule;
    }

    public void setPortTypeRule(String portTypeRule) {
        this.portTypeRule = portTypeRule;
    }

    public void setPrintSize(Integer printSize) {
        this.printSize = printSize;
    }

    public void setPrintSort(Integer printSort) {
        this.printSort = printSort;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public void setRestaurantArea(String restaurantArea) {
        this.restaurantArea = restaurantArea;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
