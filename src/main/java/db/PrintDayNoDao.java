package db;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.db.BaseDao;
import app.db.DbHelper;
import cn.valririo.www.vo.PrintDayNo;

/**
 * The day numbers printed on receipts (table printDayNo): one row a number (dayNo) given to a
 * ticket (ticketUid), web order (webOrderNo) or held receipt (hangReceiptUid), so printing the same
 * sale again prints the same number.
 */
public class PrintDayNoDao extends BaseDao {
    public static final PrintDayNoDao instance = new PrintDayNoDao();

    private PrintDayNoDao() {
        super();
        tableName = "printDayNo";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS printDayNo (id INTEGER PRIMARY KEY AUTOINCREMENT, ticketUid INTEGER DEFAULT 0,"
                + " webOrderNo TEXT, hangReceiptUid INTEGER DEFAULT 0, dayNo TEXT)");
        return true;
    }

    private ContentValues toValues(PrintDayNo printDayNo) {
        ContentValues values = new ContentValues();
        values.put("ticketUid", printDayNo.getTicketUid());
        values.put("webOrderNo", printDayNo.getWebOrderNo());
        values.put("hangReceiptUid", printDayNo.getHangReceiptUid());
        values.put("dayNo", printDayNo.getDayNo());
        return values;
    }

    private List<PrintDayNo> query(String where, String[] args) {
        return queryRows(PrintDayNo.class, where, args, "id DESC");
    }

    /** The numbers given to these held receipts, the latest first. */
    public List<PrintDayNo> queryByReceiptUids(List<Long> receiptUids) {
        if (receiptUids == null || receiptUids.isEmpty()) {
            return new ArrayList<>();
        }
        return query("hangReceiptUid IN (" + DbHelper.joinIds(receiptUids) + ")", null);
    }

    /** Same as queryByReceiptUids: a held order's temporary uid is its receipt's uid. */
    public List<PrintDayNo> queryByHangOrderTempUids(List<Long> hangOrderTempUids) {
        return queryByReceiptUids(hangOrderTempUids);
    }

    /**
     * The numbers stored for the sale of printDayNo: by its ticket uid, else its web order number,
     * else its held receipt uid (the first of these it has), the latest first.
     */
    public List<PrintDayNo> queryDayNo(PrintDayNo printDayNo) {
        if (printDayNo.getTicketUid() > 0) {
            return query("ticketUid=?", new String[]{String.valueOf(printDayNo.getTicketUid())});
        }
        if (!TextUtils.isEmpty(printDayNo.getWebOrderNo())) {
            return query("webOrderNo=?", new String[]{printDayNo.getWebOrderNo()});
        }
        if (printDayNo.getHangReceiptUid() > 0) {
            return query("hangReceiptUid=?", new String[]{String.valueOf(printDayNo.getHangReceiptUid())});
        }
        return new ArrayList<>();
    }

    public synchronized long insert(PrintDayNo printDayNo) {
        return db.insert(tableName, null, toValues(printDayNo));
    }

    /** Stores the number's ticket, web order and number on the row of its held receipt. */
    public synchronized int update(PrintDayNo printDayNo) {
        return db.update(tableName, toValues(printDayNo), "hangReceiptUid=?",
                new String[]{String.valueOf(printDayNo.getHangReceiptUid())});
    }
}
