/*
 * Serializable tree of three parts: a Header, a list of GroupItem rows and a Summary. Each nested
 * class holds only String fields with getters and setters. Because every figure, counts included,
 * is text, a caller must parse before sorting or summing. Nothing here checks that the Summary
 * matches the rows, and each part stays null until its setter runs.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

/**
 * The combo (promotion group) sales report: its period, one row per combo and the totals.
 */
public class PromotionGroupStatisticsReportDTO implements Serializable {
    /**
     * The three parts are independent, so a report may carry any of them as null.
     */
    private Header header;
    /**
     * Stored by reference, not copied; changes through getGroupList are shared.
     */
    private List<GroupItem> groupList;
    private Summary summary;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public List<GroupItem> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<GroupItem> groupList) {
        this.groupList = groupList;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    /**
     * The period bounds are plain text and are never parsed, so nothing checks that the begin
     * comes before the end.
     */
    public static class Header implements Serializable {
        private String beginDateTime;
        private String endDateTime;

        public String getBeginDateTime() {
            return beginDateTime;
        }

        public void setBeginDateTime(String beginDateTime) {
            this.beginDateTime = beginDateTime;
        }

        public String getEndDateTime() {
            return endDateTime;
        }

        public void setEndDateTime(String endDateTime) {
            this.endDateTime = endDateTime;
        }
    }

    /** One combo's row; the figures are the server's formatted text. */
    public static class GroupItem implements Serializable {
        private String name;
        /**
         * A count, yet held as a String like the money fields.
         */
        private String totalProductNum;
        private String totalOriginalPrice;
        private String totalAmount;
        /**
         * Not computed from totalOriginalPrice and totalAmount; it is whatever was set.
         */
        private String totalDiscountPrice;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTotalProductNum() {
            return totalProductNum;
        }

        public void setTotalProductNum(String totalProductNum) {
            this.totalProductNum = totalProductNum;
        }

        public String getTotalOriginalPrice() {
            return totalOriginalPrice;
        }

        public void setTotalOriginalPrice(String totalOriginalPrice) {
            this.totalOriginalPrice = totalOriginalPrice;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public String getTotalDiscountPrice() {
            return totalDiscountPrice;
        }

        public void setTotalDiscountPrice(String totalDiscountPrice) {
            this.totalDiscountPrice = totalDiscountPrice;
        }
    }

    /**
     * The report-wide totals are text; totalPromotionGroupNum is not derived from the size of
     * groupList.
     */
    public static class Summary implements Serializable {
        private String totalPromotionGroupNum;
        private String totalOriginalPrice;
        private String totalAmount;
        /**
         * Summary calls its discount field discountAmount, while GroupItem uses
         * totalDiscountPrice, so mapping code must match each name separately.
         */
        private String discountAmount;

        public String getTotalPromotionGroupNum() {
            return totalPromotionGroupNum;
        }

        public void setTotalPromotionGroupNum(String totalPromotionGroupNum) {
            this.totalPromotionGroupNum = totalPromotionGroupNum;
        }

        public String getTotalOriginalPrice() {
            return totalOriginalPrice;
        }

        public void setTotalOriginalPrice(String totalOriginalPrice) {
            this.totalOriginalPrice = totalOriginalPrice;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public String getDiscountAmount() {
            return discountAmount;
        }

        public void setDiscountAmount(String discountAmount) {
            this.discountAmount = discountAmount;
        }
    }
}
