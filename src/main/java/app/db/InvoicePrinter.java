/*
 * Keeps one row for each hang receipt settled at the checkout, for the invoice of the sale. Each
 * row holds the receipt uid, its table group, its mark number and its amount as text. getInstance
 * hands out a single instance, built on the first call under the class lock, and save writes a
 * list of receipts into it.
 */
package app.db;

import android.content.ContentValues;

import java.util.List;

import cn.valririo.www.mo.HangReceipt;

/**
 * The hang receipts settled at the checkout, kept for the invoice of the sale (table
 * hangReceiptInvoice): receipt uid, table group sameId, mark number and amount.
 */
public class InvoicePrinter extends BaseDao {
    private static InvoicePrinter instance;

    public static synchronized InvoicePrinter getInstance() {
        if (instance == null) {
            instance = new InvoicePrinter();
        }
        return instance;
    }

    private InvoicePrinter() {
        super();
        tableName = "hangReceiptInvoice";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS hangReceiptInvoice (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, sameId INTEGER, markNO TEXT, amount TEXT, UNIQUE(uid))");
        return true;
    }

    /**
     * Writes the receipts in list order, with no transaction around the loop, so each row is
     * stored on its own. replace uses UNIQUE(uid) to swap out a row with the same uid, so saving a
     * receipt twice keeps one row. An empty list writes nothing.
     */
    public synchronized void save(List<HangReceipt> receipts) {
        for (HangReceipt receipt : receipts) {
            ContentValues values = new ContentValues();
            values.put("uid", receipt.getUid());
            values.put("sameId", receipt.getSameId());
            values.put("markNO", receipt.getMarkNO());
            // toPlainString keeps the amount out of exponent form: a BigDecimal of 1E+1 is stored
            // as "10". A null amount is stored as NULL.
            values.put("amount", receipt.getAmount() == null ? null : receipt.getAmount().toPlainString());
            db.replace(tableName, null, values);
        }
    }
}
