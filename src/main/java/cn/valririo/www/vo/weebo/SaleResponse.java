/*
 * A serializable record of a card sale's outcome. Every field, including the amount and the date,
 * is kept as a String. Only getters are declared.
 */
package cn.valririo.www.vo.weebo;

import java.io.Serializable;

public class SaleResponse implements Serializable {
    private String merchant_id;
    private String terminal_id;
    private String transaction_type;
    private String batch_number;
    private String invoice_number;
    private String card_number;
    private String expiry_date;
    /**
     * Kept exactly as received; this class neither parses nor validates it.
     */
    private String retrieval_reference_number;
    private String approval_code;
    /**
     * Plain text in whatever layout it arrived in; nothing here converts it to a date.
     */
    private String date_time;
    private String card_label;
    /**
     * Text, not a number, so callers must parse it before doing any arithmetic or comparison.
     */
    private String transaction_amount;

    public String getMerchant_id() {
        return merchant_id;
    }

    public String getTerminal_id() {
        return terminal_id;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public String getBatch_number() {
        return batch_number;
    }

    public String getInvoice_number() {
        return invoice_number;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public String getRetrieval_reference_number() {
        return retrieval_reference_number;
    }

    public String getApproval_code() {
        return approval_code;
    }

    public String getDate_time() {
        return date_time;
    }

    public String getCard_label() {
        return card_label;
    }

    public String getTransaction_amount() {
        return transaction_amount;
    }
}
