/*
 * Holds the period sales report in a nested shape. printData carries a header with the date range
 * and grouping, the list of defined periods with their ranges, and one summary per day whose rows
 * give each period's totals. Every value, amounts included, is a string kept as given, and the
 * classes only get and set them. Each nested class is Serializable, as the outer one is, so Java
 * serialization of the report reaches every level.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

/**
 * Sales per business period (meal period or time slot) for the period report.
 */
public class BusinessPeriodSaleStatisticsDTO implements Serializable {
    /**
     * Null until set; callers reading the report must handle a response with no printData.
     */
    private PrintData printData;

    /** The report as printed: its header, the periods and the sales per day and period. */
    public static class PrintData implements Serializable {
        /**
         * The grouping in the header decides whether the rows name meal periods or time slots; the
         * rows themselves carry no marker of which.
         */
        private Header header;
        /**
         * The periods as defined, given separately from the per-day rows that report sales for
         * them.
         */
        private List<BusinessTime> businesstimeList;
        /**
         * One entry per day of the report range, in the order given; null or empty when no day is
         * set.
         */
        private List<Summary> summaryList;

        public Header getHeader() {
            return header;
        }

        public void setHeader(Header header) {
            this.header = header;
        }

        public List<BusinessTime> getBusinesstimeList() {
            return businesstimeList;
        }

        public void setBusinesstimeList(List<BusinessTime> businesstimeList) {
            this.businesstimeList = businesstimeList;
        }

        public List<Summary> getSummaryList() {
            return summaryList;
        }

        public void setSummaryList(List<Summary> summaryList) {
            this.summaryList = summaryList;
        }
    }

    /** The report period and how sales are grouped ("businesstime" for meal periods, else time slots). */
    public static class Header implements Serializable {
        /**
         * Free text, compared by the reader; nothing here checks it against the two known
         * groupings.
         */
        private String groupBy;
        /**
         * Begin and end are kept as text and are neither parsed nor ordered here.
         */
        private String beginDateTime;
        private String endDateTime;

        public String getGroupBy() {
            return groupBy;
        }

        public void setGroupBy(String groupBy) {
            this.groupBy = groupBy;
        }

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

    /** A meal period and its time range. */
    public static class BusinessTime implements Serializable {
        private String name;
        /**
         * The period's time range as display text; nothing here splits it into start and end.
         */
        private String range;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRange() {
            return range;
        }

        public void setRange(String range) {
            this.range = range;
        }
    }

    /** One day's sales, one row per period. */
    public static class Summary implements Serializable {
        /**
         * The day this summary covers, as text.
         */
        private String dateTime;
        /**
         * The rows for each period on this day; a period with no sales may have no row, since
         * nothing here fills gaps.
         */
        private List<Row> list;

        public String getDateTime() {
            return dateTime;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public List<Row> getList() {
            return list;
        }

        public void setList(List<Row> list) {
            this.list = list;
        }
    }

    /** One period's sales: amount sold, amount received and number of receipts (formatted text). */
    public static class Row implements Serializable {
        private String name;
        /**
         * Amounts are text, so totalling rows across days means parsing them first.
         */
        private String saleAmount;
        private String realAmount;
        /**
         * The receipt count is text too, not an int, so it must be parsed before adding.
         */
        private String ticketNum;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSaleAmount() {
            return saleAmount;
        }

        public void setSaleAmount(String saleAmount) {
            this.saleAmount = saleAmount;
        }

        public String getRealAmount() {
            return realAmount;
        }

        public void setRealAmount(String realAmount) {
            this.realAmount = realAmount;
        }

        public String getTicketNum() {
            return ticketNum;
        }

        public void setTicketNum(String ticketNum) {
            this.ticketNum = ticketNum;
        }
    }

    /**
     * Entry point to the report; all report data is reached through this object.
     */
    public PrintData getPrintData() {
        return printData;
    }

    public void setPrintData(PrintData printData) {
        this.printData = printData;
    }
}
