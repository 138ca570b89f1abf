/*
 * Stores label print templates in a local WCDB SQLite table and seeds preset templates keyed by
 * uids 1000001 to 1000009. createTable creates the table and calls insertPresets, which inserts
 * each preset only when its uid is missing. rebuildPresets deletes those presets and reinserts
 * them inside one transaction. queryTemplates maps rows to SdkLabelPrintingTemplate objects and,
 * unless AppSettings.legacyTemplates is set, replaces titles, sizes and template JSON of preset
 * rows with values from the static helpers, so returned objects can differ from stored rows. All
 * layouts share the widget JSON format that appendWidgetJson writes.
 */
package app.db;

import android.content.ContentValues;

import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import app.display.AppLogger;
import app.common.AppConfig;
import app.common.AppSettings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * One shared instance is obtained through getInstance; every query and write goes through the
 * database field, which createTable and rebuildPresets refresh from DbHelper before use.
 */
public class LabelTemplateDao {
    /**
     * UNIQUE(uid) allows at most one row per uid, which insertTemplate respects by checking exists
     * first, since insertOrThrow would throw on a duplicate. The column order here is the order
     * queryTemplates reads by index 0 to 9, so reordering columns or adding one before
     * templateJson shifts those indexes.
     */
    private static final String createTableSQL = "CREATE TABLE IF NOT EXISTS labelPrintTemplate(id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,uid INTEGER,labelType INTEGER,specType INTEGER,title TEXT,template TEXT,isDefault INTEGER DEFAULT 0,specTypeValue VARCHAR(50),templateJson VARCHAR,UNIQUE(uid));";
    private static final String tableName = "labelPrintTemplate";
    /**
     * Set lazily by getInstance and reused afterwards.
     */
    private static LabelTemplateDao instance;
    /**
     * The nine preset uids, 1000001 through 1000009. rebuildPresets binds each element to one of
     * nine placeholders in its delete, so the array length and that placeholder count must stay
     * equal. Only the first three count as preset for isPresetUid.
     */
    private static final long[] presetUids = new long[]{1000001, 1000002, 1000003, 1000004, 1000005, 1000006, 1000007, 1000008, 1000009};

    /**
     * Appends one widget object to a JSON array under construction. The builder must already hold
     * the opening '[' because a comma is written whenever its length exceeds 1, so the first
     * widget follows '[' directly and every later one is comma-separated. The key is written as
     * both ShowText and Key and type as Text; all values are appended as given, with no escaping,
     * so arguments must contain no quotes or backslashes.
     */
    private static void appendWidgetJson(StringBuilder builder, String key, String type, String x, String y, String width, String height, String fontSize, String texAlign, boolean bold, boolean vertical) {
        if (builder.length() > 1) {
            builder.append(',');
        }
        // Font, style, decoration and colour are fixed; bold picks the weight and vertical picks
        // the rotation, with true giving rotate(-90deg).
        builder.append("{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"")
                .append(key)
                .append("\",\"Text\":\"")
                .append(type)
                .append("\",\"X\":\"")
                .append(x)
                .append("\",\"Y\":\"")
                .append(y)
                .append("\",\"Width\":\"")
                .append(width)
                .append("\",\"Height\":\"")
                .append(height)
                .append("\",\"Key\":\"")
                .append(key)
                .append("\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"")
                .append(bold ? "bold" : "normal")
                .append("\",\"FontSize\":\"")
                .append(fontSize)
                .append("\",\"FontStyle\":\"normal\",\"TexAlign\":\"")
                .append(texAlign)
                .append("\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"")
                .append(vertical ? "rotate(-90deg)" : "rotate(0deg)")
                .append('"');
        // Vertical widgets are treated as barcodes and get CodeType, DrawStandardType and
        // WidthSpecification; in buildPriceTemplateJson only the #{预包装条形码} widget passes vertical
        // as true.
        if (vertical) {
            builder.append(",\"CodeType\":\"1\",\"DrawStandardType\":\"2\",\"WidthSpecification\":\"2\"");
        }
        // contains also matches placeholders inside longer texts, e.g. the key "会员单价: #{会员价}
        // 元/#{单位}" contains "#{会员价}" and so gets HideZero false, while "#{店名}" gets no HideZero
        // field.
        if (key.contains("#{特价}") || key.contains("#{特价小计}") || key.contains("#{会员价}") || key.contains("#{会员总价}")) {
            builder.append(",\"HideZero\":false");
        }
        // Closes only the object; the caller closes the array.
        builder.append('}');
    }
    /**
     * Builds a layout with the barcode rotated at X 2 and every text widget starting at X 15 or
     * further right. showVipPrice true gives 13 widgets: barcode, name, ten price and member-price
     * rows, and store name; false gives 9 widgets with six rows. Used for uid 1000006 (true) and
     * 1000007 (false), both when inserting and when reading.
     */
    private static String buildPriceTemplateJson(boolean showVipPrice) {
        StringBuilder builder = new StringBuilder();
        // The '[' has to come first because appendWidgetJson decides on the separating comma from
        // the builder length.
        builder.append('[');
        // The barcode is the only call with vertical true, so it alone gets the rotation and
        // barcode attributes.
        appendWidgetJson(builder, "#{预包装条形码}", "预包装条形码", "2", "36.5", "33.5", "10.5", "2.47", "center", false, true);
        appendWidgetJson(builder, "#{商品名称}", "商品名称", "15", "1.3", "41", "4.7", "4.23", "center", true, false);
        // Rows run top to bottom by their Y values; the member branch fits its extra lines by
        // using smaller heights and starting the #{打印时间} row at Y 14.0 instead of 7.3.
        if (showVipPrice) {
            // Composite keys like this one mix literal text with placeholders inside a single
            // widget, since the same string becomes both Key and ShowText.
            appendWidgetJson(builder, "单价: #{特价}/#{单位}", "单价", "15", "7.0", "41", "2.9", "2.82", "left", false, false);
            appendWidgetJson(builder, "会员单价: #{会员价} 元/#{单位}", "会员单价", "15", "10.5", "41", "2.9", "2.82", "left", false, false);
            appendWidgetJson(builder, "打印时间: #{打印时间}", "打印时间", "15", "14.0", "41", "2.7", "2.35", "left", false, false);
            appendWidgetJson(builder, "重量: #{数量} #{单位}", "重量", "15", "17.3", "41", "2.9", "2.82", "left", false, false);
            appendWidgetJson(builder, "会员总价:", "会员总价标题", "15", "21.6", "17", "3.2", "3.18", "left", false, false);
            appendWidgetJson(builder, "#{会员总价}", "会员总价", "33", "21.3", "15", "4.0", "4.23", "center", false, false);
            appendWidgetJson(builder, "元", "会员总价单位", "51", "21.6", "4", "3.2", "3.18", "left", false, false);
            appendWidgetJson(builder, "总价:", "总价标题", "15", "27.2", "12", "3.2", "3.18", "left", false, false);
            appendWidgetJson(builder, "#{特价小计}", "总价", "30", "26.8", "18", "4.6", "4.59", "center", false, false);
            appendWidgetJson(builder, "元", "总价单位", "51", "27.2", "4", "3.2", "3.18", "left", false, false);
        } else {
            appendWidgetJson(builder, "打印时间: #{打印时间}", "打印时间", "15", "7.3", "41", "2.7", "2.35", "left", false, false);
            appendWidgetJson(builder, "单价: #{特价}/#{单位}", "单价", "15", "11.3", "41", "3.0", "2.82", "left", false, false);
            appendWidgetJson(builder, "重量: #{数量} #{单位}", "重量", "15", "15.5", "41", "3.0", "2.82", "left", false, false);
            appendWidgetJson(builder, "总价:", "总价标题", "15", "21.4", "12", "3.2", "3.18", "left", false, false);
            appendWidgetJson(builder, "#{特价小计}", "总价", "26", "25.3", "22", "5.0", "5.29", "center", false, false);
            appendWidgetJson(builder, "元", "总价单位", "51", "26.1", "4", "3.2", "3.18", "left", false, false);
        }
        // The store name line is shared by both branches, placed last at Y 36.1.
        appendWidgetJson(builder, "#{店名}", "店名", "15", "36.1", "41", "2.6", "2.35", "center", false, false);
        builder.append(']');
        return builder.toString();
    }

    /**
     * Adjusts the barcode widget of uids 1000001 to 1000003 only, as isPresetUid decides; any
     * other uid and a null string come back unchanged. queryTemplates calls this on every row, so
     * the change shows in returned objects and is not written back to the table.
     */
    private static String fixBarcodeLayout(long uid, String jsonStr) {
        if (!isPresetUid(uid) || jsonStr == null) {
            return jsonStr;
        }
        // Plain text replacement, so it only matches a barcode whose Height 14.8 sits directly
        // before its Key in the serialized string. It runs before the legacy check and therefore
        // applies in legacy mode too.
        if (uid == 1000001L) {
            jsonStr = jsonStr.replace("\"Height\":\"14.8\",\"Key\":\"#{预包装条形码}\"", "\"Height\":\"11\",\"Key\":\"#{预包装条形码}\"");
        }
        // In legacy mode only the text replacement above is applied.
        if (AppSettings.legacyTemplates) {
            return jsonStr;
        }
        // Parses the array and edits each object whose Key is the barcode placeholder. Example:
        // uid 1000003 gets Y 36.75 and Width 33.5, while uids 1000001 and 1000002 get Y 26.875 and
        // Width 23.75; all three get WidthSpecification 2.
        try {
            JsonArray array = AppConfig.gson.fromJson(jsonStr, JsonArray.class);
            for (JsonElement item : array) {
                JsonObject obj = item.getAsJsonObject();
                JsonElement key = obj.get("Key");
                // getAsString throws for a Key that is not a primitive value; that exception is
                // handled by the catch below.
                if (key != null && "#{预包装条形码}".equals(key.getAsString())) {
                    boolean isUid3 = uid == 1000003L;
                    obj.addProperty("Y", isUid3 ? "36.75" : "26.875");
                    obj.addProperty("Width", isUid3 ? "33.5" : "23.75");
                    obj.addProperty("WidthSpecification", "2");
                }
            }
            // Reserialized with the shared Gson instance, so the result is regenerated JSON rather
            // than the stored text.
            return AppConfig.gson.toJson(array);
        } catch (RuntimeException e) {
            // Malformed JSON, a non-object element or an unusable Key throws a RuntimeException;
            // it is logged and the string is returned as it stood after the Height replacement,
            // without the per-widget edits.
            AppLogger.logException(e);
            return jsonStr;
        }
    }

    /**
     * Repositions the widgets whose ShowText begins with the full-width-colon prefix "单价：" or
     * "重量：" and also contains "#{单位}", giving both a height of 3.2. Example on the 1000004 preset:
     * the unit price widget at X 32 with Width 26 moves to X 28, and the weight widget at X 2
     * shrinks from Width 28 to 24, so on their shared row they span 2 to 26 and 28 to 54.
     */
    private static String adjustPriceText(String jsonStr) {
        // A null string is passed through unchanged.
        if (jsonStr == null) {
            return null;
        }
        try {
            JsonArray array = AppConfig.gson.fromJson(jsonStr, JsonArray.class);
            for (JsonElement item : array) {
                JsonObject obj = item.getAsJsonObject();
                // Every element needs a string ShowText; a missing one makes get return null, and
                // the resulting exception sends the whole input back unchanged.
                String showText = obj.get("ShowText").getAsString();
                if (showText.startsWith("单价：") && showText.contains("#{单位}")) {
                    obj.addProperty("X", "28");
                    obj.addProperty("Width", "26");
                    obj.addProperty("Height", "3.2");
                } else if (showText.startsWith("重量：") && showText.contains("#{单位}")) {
                    obj.addProperty("Width", "24");
                    obj.addProperty("Height", "3.2");
                }
            }
            return AppConfig.gson.toJson(array);
        } catch (RuntimeException e) {
            // Edits are made only on the parsed copy, so on any failure the input string is
            // returned exactly as it came in.
            AppLogger.logException(e);
            return jsonStr;
        }
    }

    /**
     * Maps preset uids to fixed display titles unless legacy mode is on, in which case the given
     * title is kept. Uids outside the mapping, including every non-preset uid, also keep their
     * title. It runs at insert time and again on every read of a labelType 5 row, so a stored
     * title for a mapped uid is replaced in the returned objects.
     */
    private static String resolveTitle(long uid, String currentTitle) {
        if (AppSettings.legacyTemplates) {
            return currentTitle;
        }
        if (uid == 1000006L || uid == 1000008L || uid == 1000009L) {
            return "默认模版_会员价";
        }
        if (uid == 1000004L || uid == 1000005L || uid == 1000007L) {
            return "默认模版_非会员价";
        }
        if (uid == 1000001L) {
            return "默认模版_非会员价（横向条码）";
        }
        if (uid == 1000002L) {
            return "默认模版_非会员价（竖向条码）";
        }
        // presetUids[2] is 1000003, the third preset.
        if (uid == presetUids[2]) {
            return "默认模版_非会员价（竖向条码含称重时间）";
        }
        return currentTitle;
    }

    /**
     * Handle from DbHelper, assigned in the constructor and reassigned by createTable and
     * rebuildPresets; every query and write in this class goes through it.
     */
    private SQLiteDatabase database;

    private LabelTemplateDao() {
        this.database = DbHelper.getDatabase();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; the constructor
     * fetches the database at that moment.
     */
    public static LabelTemplateDao getInstance() {
        if (instance == null) {
            instance = new LabelTemplateDao();
        }

        return instance;
    }
    //建表
    public boolean createTable() {
        // Refetches the database, creates the table and then seeds presets. CREATE TABLE IF NOT
        // EXISTS and the per-uid exists checks in insertPresets leave existing rows in place on
        // repeated calls. Returns true unless execSQL or an insert throws.
        database = DbHelper.getDatabase();
        database.execSQL(createTableSQL);

        // Seeding must follow table creation, because insertPresets queries and inserts into this
        // table.
        insertPresets();

        return true;
    }

    //修改默认
    public synchronized void updateIsDefault(SdkLabelPrintingTemplate t) {
        // Writes only the isDefault column of the row with the template's uid. Because uid is
        // unique, at most one row changes, and none changes if the uid is absent; other templates'
        // isDefault values are not touched here.
        ContentValues cv = new ContentValues();
        cv.put("isDefault", t.getIsDefault());
        database.update(tableName, cv, "uid=?", new String[]{t.getUid() + ""});
    }

    //根据查询条件查询模板数据
    public ArrayList<SdkLabelPrintingTemplate> queryTemplates(String selection, String[] selectionArgs) {
        // Returns the rows matching selection in ascending id order, each mapped to a new
        // SdkLabelPrintingTemplate; a null selection returns all rows. An empty result or a null
        // cursor gives an empty list, not null.
        ArrayList<SdkLabelPrintingTemplate> templates = new ArrayList<>();
        // A null column list returns every column in table order, which the index reads below
        // depend on.
        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, "id ASC");

        if (cursor != null) {
            // moveToFirst returns false on an empty result, which skips the loop.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Indexes 0 to 9 follow the column order in createTableSQL.
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    int labelType = cursor.getInt(3);
                    int specType = cursor.getInt(4);
                    String title = cursor.getString(5);
                    String template = cursor.getString(6);
                    int isDefault = cursor.getInt(7);
                    String specTypeValue = cursor.getString(8);
                    String templateJson = cursor.getString(9);

                    // These overrides apply only to labelType 5 rows and change only the returned
                    // object, never the stored row.
                    if (labelType == 5) {
                        title = resolveTitle(uid, title);
                    }
                    // Non-legacy reads report uid 1000002 as specType 10000 with size 60*30
                    // whatever is stored, matching what insertPresets writes in that mode.
                    if (!AppSettings.legacyTemplates && labelType == 5
                            && uid == 1000002L) {
                        specType = 10000;
                        specTypeValue = "60*30";
                    }
                    // Runs for every row; non-preset uids come back unchanged.
                    templateJson = fixBarcodeLayout(uid, templateJson);
                    // At most one of these branches applies per row, and each either replaces the
                    // JSON entirely or adjusts it. Example: a non-legacy labelType 5 row with uid
                    // 1000005 returns plainPriceTemplate40x30 even if its stored JSON was edited,
                    // while uid 1000004 keeps its stored JSON with adjustPriceText applied.
                    if (!AppSettings.legacyTemplates && labelType == 5
                            && uid == 1000005L) {
                        templateJson = plainPriceTemplate40x30();
                    } else if (!AppSettings.legacyTemplates && labelType == 5
                            && uid == 1000004L) {
                        templateJson = adjustPriceText(templateJson);
                    } else if (!AppSettings.legacyTemplates && labelType == 5 && uid == 1000008L) {
                        templateJson = memberPriceTemplate60x30();
                    } else if (!AppSettings.legacyTemplates && labelType == 5 && uid == 1000009L) {
                        templateJson = memberPriceTemplate40x30();
                    } else if (!AppSettings.legacyTemplates && labelType == 5
                            && (uid == 1000006L || uid == 1000007L)) {
                        // uid 1000006 gets the member-price layout and 1000007 the plain one.
                        templateJson = buildPriceTemplateJson(uid == 1000006L);
                    }

                    SdkLabelPrintingTemplate t = new SdkLabelPrintingTemplate();
                    t.setId(id);
                    t.setUserId(userId);
                    t.setUid(uid);
                    t.setLabelType(labelType);
                    t.setSpecType(specType);
                    t.setTitle(title);
                    t.setTemplate(template);
                    t.setIsDefault(isDefault);
                    t.setSpecTypeValue(specTypeValue);
                    t.setTemplateJson(templateJson);
                    templates.add(t);

                    // Advancing at the end of the loop body lets isAfterLast stop the loop after
                    // the last row.
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return templates;
    }

    //判断模板是否存在
    public boolean exists(long uid) {
        // Checks presence by uid, fetching only the id column with a one-row limit, and binds the
        // uid as its decimal string. Returns false when no row matches or the cursor is null.
        Cursor cursor = database.query(tableName, new String[]{"id"}, "uid=?", new String[]{uid + ""}, null, null, null, "1");

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }

            cursor.close();
            return false;
        }

        return false;
    }

    //插入数据
    private synchronized void insertTemplate(SdkLabelPrintingTemplate t) {
        // Inserts a template at most once per uid; a uid already present is skipped silently, so
        // existing rows are never overwritten here. userId is not written, and id comes from
        // AUTOINCREMENT.
        if (exists(t.getUid())) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("uid", t.getUid());
        cv.put("labelType", t.getLabelType());
        cv.put("specType", t.getSpecType());
        cv.put("title", t.getTitle());
        cv.put("template", t.getTemplate());
        cv.put("isDefault", t.getIsDefault());
        cv.put("specTypeValue", t.getSpecTypeValue());
        cv.put("templateJson", t.getTemplateJson());

        // Logs the full template JSON for every inserted row.
        AppLogger.logMessage("kxl----->插入模版：" + t.getTemplateJson());
        // insertOrThrow raises an exception on failure instead of returning -1; inside
        // rebuildPresets that skips setTransactionSuccessful, so the whole transaction rolls back.
        database.insertOrThrow(tableName, null, cv);
    }
    /**
     * Shared shape for the presets built by buildPriceTemplateJson: labelType 5, specType 10000,
     * isDefault 1 and size 58*40. The exists check repeats the one in insertTemplate but avoids
     * building the JSON when the row is already present.
     */
    private void insertPresetTemplate(long uid, String title, boolean isVip) {
        if (exists(uid)) {
            return;
        }
        SdkLabelPrintingTemplate template = new SdkLabelPrintingTemplate();
        template.setUid(uid);
        template.setLabelType(5);
        template.setSpecType(10000);
        template.setTitle(resolveTitle(uid, title));
        template.setIsDefault(1);
        // 58*40 differs from the 40*30 and 60*30 sizes used by the other non-legacy presets.
        template.setSpecTypeValue("58*40");
        template.setTemplateJson(buildPriceTemplateJson(isVip));
        insertTemplate(template);
    }

    //预置称重模板
    public synchronized void insertPresets() {
        // Nothing is seeded while FeatureSwitch is off. Each preset is inserted only when its uid
        // is absent, so existing rows, including edited ones, are kept; rebuildPresets deletes
        // them first when they must be recreated.
        if (!FeatureSwitch.isEnabled()) {
            return;
        }

        // uid 1000001 at size 40*30.
        long uid1 = presetUids[0];
        if (!exists(uid1)) {
            SdkLabelPrintingTemplate t = new SdkLabelPrintingTemplate();
            t.setUid(uid1);
            t.setLabelType(5);
            t.setSpecType(10000);
            t.setTitle(resolveTitle(t.getUid(), "默认模版1"));
            t.setIsDefault(1);
            t.setSpecTypeValue("40*30");
            // The barcode here already has the Y 26.875 and Width 23.75 that fixBarcodeLayout sets
            // for this uid on non-legacy reads.
            t.setTemplateJson("[{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{店名}\",\"Text\":\"店名\",\"X\":\"13.5\",\"Y\":\"23.5\",\"Width\":\"28\",\"Height\":\"2.8\",\"Key\":\"#{店名}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"0123456789\",\"Text\":\"预包装条形码\",\"X\":\"1.1\",\"Y\":\"26.875\",\"Width\":\"23.75\",\"Height\":\"11\",\"Key\":\"#{预包装条形码}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(-90deg)\",\"CodeType\":\"1\",\"WidthSpecification\":\"2\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"重量：#{数量} #{单位}\",\"Text\":\"单价\",\"X\":\"13.5\",\"Y\":\"10\",\"Width\":\"28\",\"Height\":\"2.8\",\"Key\":\"#{特价}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"单价：#{特价}/#{单位}\",\"Text\":\"店名\",\"X\":\"13.5\",\"Y\":\"13.5\",\"Width\":\"29.7\",\"Height\":\"2.8\",\"Key\":\"#{店名}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{商品名称}\",\"Text\":\"商品名称\",\"X\":\"13.5\",\"Y\":\"3.8\",\"Width\":\"27\",\"Height\":\"4\",\"Key\":\"#{商品名称}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"4.23\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"总价：#{特价小计}\",\"Text\":\"店名\",\"X\":\"13.5\",\"Y\":\"17.5\",\"Width\":\"28\",\"Height\":\"3.8\",\"Key\":\"#{店名}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"3.53\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"}]");
            insertTemplate(t);
        }

        long uid = presetUids[1];
        if (!exists(uid)) {
            SdkLabelPrintingTemplate t = new SdkLabelPrintingTemplate();
            t.setUid(uid);
            t.setLabelType(5);
            t.setSpecType(10000);
            t.setTitle(resolveTitle(t.getUid(), "默认模版2"));
            t.setIsDefault(1);
            // The size depends on the mode: 56*30 in legacy mode, otherwise 60*30, which
            // queryTemplates also reports for this uid on non-legacy reads.
            t.setSpecTypeValue(AppSettings.legacyTemplates ? "56*30" : "60*30");
            t.setTemplateJson("[{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{商品名称}\",\"Text\":\"商品名称\",\"X\":\"15\",\"Y\":\"2.5\",\"Width\":\"37.7\",\"Height\":\"4.8\",\"Key\":\"#{商品名称}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"4.23\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"单价：#{特价}/#{单位}\",\"Text\":\"单位\",\"X\":\"15\",\"Y\":\"13\",\"Width\":\"33\",\"Height\":\"2.8\",\"Key\":\"#{单位}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"总价：#{特价小计}\",\"Text\":\"特价\",\"X\":\"15\",\"Y\":\"17\",\"Width\":\"34.8\",\"Height\":\"5.2\",\"Key\":\"#{特价}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"4.59\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"重量：#{数量} #{单位}\",\"Text\":\"会员价（多级）\",\"X\":\"14.9\",\"Y\":\"9\",\"Width\":\"31.4\",\"Height\":\"2.8\",\"Key\":\"#{会员价（多级）}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{店名}\",\"Text\":\"店名\",\"X\":\"15\",\"Y\":\"23\",\"Width\":\"39.2\",\"Height\":\"4.6\",\"Key\":\"#{店名}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"3.53\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"0123456789\",\"Text\":\"预包装条形码\",\"X\":\"2\",\"Y\":\"26.875\",\"Width\":\"23.75\",\"Height\":\"12\",\"Key\":\"#{预包装条形码}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(630deg)\",\"CodeType\":\"1\",\"WidthSpecification\":\"2\"}]");
            insertTemplate(t);
        }

        uid = presetUids[2];
        if (!exists(uid)) {
            SdkLabelPrintingTemplate t = new SdkLabelPrintingTemplate();
            t.setUid(uid);
            t.setLabelType(5);
            t.setSpecType(10000);
            t.setTitle(resolveTitle(t.getUid(), "默认模版3"));
            t.setIsDefault(1);
            t.setSpecTypeValue("56*40");
            // The barcode here already has the Y 36.75 and Width 33.5 that fixBarcodeLayout sets
            // for uid 1000003 on non-legacy reads.
            t.setTemplateJson("[{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"0123456789\",\"Text\":\"预包装条形码\",\"X\":\"2\",\"Y\":\"36.75\",\"Width\":\"33.5\",\"Height\":\"12\",\"Key\":\"#{预包装条形码}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(-450deg)\",\"CodeType\":\"1\",\"WidthSpecification\":\"2\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"单价：#{特价}/#{单位}\",\"Text\":\"商品名称\",\"X\":\"15\",\"Y\":\"13\",\"Width\":\"31\",\"Height\":\"3\",\"Key\":\"#{商品名称}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"重量：#{数量} #{单位}\",\"Text\":\"单位\",\"X\":\"15\",\"Y\":\"9\",\"Width\":\"31\",\"Height\":\"3\",\"Key\":\"#{单位}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{商品名称}\",\"Text\":\"单价\",\"X\":\"14.5\",\"Y\":\"2.5\",\"Width\":\"40.5\",\"Height\":\"5\",\"Key\":\"#{特价}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"4.23\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"总价：#{特价小计}\",\"Text\":\"会员价（多级）\",\"X\":\"15\",\"Y\":\"17\",\"Width\":\"39.5\",\"Height\":\"5\",\"Key\":\"#{会员价（多级）}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"4.59\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{店名}\",\"Text\":\"条码\",\"X\":\"15\",\"Y\":\"24\",\"Width\":\"38\",\"Height\":\"5\",\"Key\":\"#{条码}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"3.53\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"称重时间：#{打印日期}\",\"Text\":\"新保质期\",\"X\":\"15.1\",\"Y\":\"32\",\"Width\":\"40.5\",\"Height\":\"2.8\",\"Key\":\"#{新保质期}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"}]");
            insertTemplate(t);
        }

        // uid 1000004 at size 60*30. In non-legacy mode adjustPriceText runs before storing and
        // queryTemplates runs it again on read. Running it twice gives the same result, because it
        // only sets fixed X, Width and Height values and leaves ShowText alone.
        uid = presetUids[3];
        if (!exists(uid)) {
            SdkLabelPrintingTemplate t = new SdkLabelPrintingTemplate();
            t.setUid(uid);
            t.setLabelType(5);
            t.setSpecType(10000);
            t.setTitle(resolveTitle(t.getUid(), "推荐模版（60×30）"));
            t.setIsDefault(1);
            t.setSpecTypeValue("60*30");
            t.setTemplateJson("[{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{商品名称}\",\"Text\":\"商品名称\",\"X\":\"2\",\"Y\":\"0.5\",\"Width\":\"56\",\"Height\":\"4.8\",\"Key\":\"#{商品名称}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"4.23\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"单价：#{特价}/#{单位}\",\"Text\":\"单位\",\"X\":\"32\",\"Y\":\"5.8\",\"Width\":\"26\",\"Height\":\"2.8\",\"Key\":\"#{单位}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"总价：#{特价小计}\",\"Text\":\"特价\",\"X\":\"2\",\"Y\":\"9\",\"Width\":\"56\",\"Height\":\"5.2\",\"Key\":\"#{特价}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"4.59\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"重量：#{数量} #{单位}\",\"Text\":\"会员价（多级）\",\"X\":\"2\",\"Y\":\"5.8\",\"Width\":\"28\",\"Height\":\"2.8\",\"Key\":\"#{会员价（多级）}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{店名}\",\"Text\":\"店名\",\"X\":\"2\",\"Y\":\"14.5\",\"Width\":\"56\",\"Height\":\"2.8\",\"Key\":\"#{店名}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"0123456789\",\"Text\":\"预包装条形码\",\"X\":\"4\",\"Y\":\"18\",\"Width\":\"33.5\",\"Height\":\"11\",\"Key\":\"#{预包装条形码}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"CodeType\":\"1\",\"DrawStandardType\":\"2\",\"WidthSpecification\":\"2\"}]");
            if (!AppSettings.legacyTemplates) {
                t.setTemplateJson(adjustPriceText(t.getTemplateJson()));
            }
            insertTemplate(t);
        }

        // Presets 1000005 to 1000009 are seeded only outside legacy mode; in legacy mode only the
        // first four exist.
        if (!AppSettings.legacyTemplates && !exists(1000005L)) {
            SdkLabelPrintingTemplate t = new SdkLabelPrintingTemplate();
            t.setUid(1000005L);
            t.setLabelType(5);
            t.setSpecType(10000);
            t.setTitle(resolveTitle(t.getUid(), "默认模版_非会员价"));
            t.setIsDefault(1);
            t.setSpecTypeValue("40*30");
            // The same builder that queryTemplates uses for this uid, so stored and returned JSON
            // agree.
            t.setTemplateJson(plainPriceTemplate40x30());
            insertTemplate(t);
        }

        // 1000006 and 1000007 go through insertPresetTemplate at 58*40; 1000008 at 60*30 and
        // 1000009 at 40*30 take fixed member-price JSON.
        if (!AppSettings.legacyTemplates) {
            insertPresetTemplate(1000006L, "默认模版_会员价", true);
            insertPresetTemplate(1000007L, "默认模版_非会员价", false);
            if (!exists(1000008L)) {
                SdkLabelPrintingTemplate t = new SdkLabelPrintingTemplate();
                t.setUid(1000008L);
                t.setLabelType(5);
                t.setSpecType(10000);
                t.setTitle(resolveTitle(t.getUid(), "默认模版_会员价"));
                t.setIsDefault(1);
                t.setSpecTypeValue("60*30");
                t.setTemplateJson(memberPriceTemplate60x30());
                insertTemplate(t);
            }
            if (!exists(1000009L)) {
                SdkLabelPrintingTemplate t = new SdkLabelPrintingTemplate();
                t.setUid(1000009L);
                t.setLabelType(5);
                t.setSpecType(10000);
                t.setTitle(resolveTitle(t.getUid(), "默认模版_会员价"));
                t.setIsDefault(1);
                t.setSpecTypeValue("40*30");
                t.setTemplateJson(memberPriceTemplate40x30());
                insertTemplate(t);
            }
        }

    }

    /**
     * Recreates the presets: with the feature on and the table present, it deletes labelType 5
     * rows with any preset uid and calls insertPresets, all in one transaction. Reinserted rows
     * get new ids, isDefault 1 and preset content, so any changes to them are lost. In legacy mode
     * 1000005 to 1000009 are deleted but not reinserted.
     */
    public synchronized void rebuildPresets() {
        if (!FeatureSwitch.isEnabled()) {
            return;
        }
        // Returns rather than creating the table, since the delete needs an existing table;
        // createTable is the path that creates it.
        if (!DbHelper.tableExists(tableName)) {
            return;
        }
        // Refetched so that the transaction, the delete and the inserts made by insertPresets
        // through this field all use the same handle.
        database = DbHelper.getDatabase();
        // If the delete or any insert throws, setTransactionSuccessful is skipped and
        // endTransaction rolls back, so the old presets remain.
        database.beginTransaction();
        try {
            // Nine placeholders are bound in order to presetUids[0] through presetUids[8].
            database.delete(tableName, "labelType=5 AND uid IN (?,?,?,?,?,?,?,?,?)",
                    new String[]{String.valueOf(presetUids[0]),
                            String.valueOf(presetUids[1]),
                            String.valueOf(presetUids[2]),
                            String.valueOf(presetUids[3]),
                            String.valueOf(presetUids[4]),
                            String.valueOf(presetUids[5]),
                            String.valueOf(presetUids[6]),
                            String.valueOf(presetUids[7]),
                            String.valueOf(presetUids[8])});
            // insertPresets is synchronized on this same instance; Java monitors are re-entrant,
            // so the call does not block while rebuildPresets holds the lock.
            insertPresets();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Fixed member-price layout for uid 1000009 at 40*30: product name, unit price, weight and
     * member unit price rows, the member total and total rows with their titles and units, and a
     * horizontal barcode at Y 21.5. insertPresets stores this string and non-legacy reads of that
     * labelType 5 preset return it whatever is stored.
     */
    private static String memberPriceTemplate40x30() {
        return "[{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{商品名称}\",\"Text\":\"商品名称\",\"X\":\"2\",\"Y\":\"0.3\",\"Width\":\"36\",\"Height\":\"3.6\",\"Key\":\"#{商品名称}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"3.18\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"单价：#{特价}/#{单位}\",\"Text\":\"单价\",\"X\":\"2\",\"Y\":\"4.0\",\"Width\":\"36\",\"Height\":\"3.1\",\"Key\":\"单价：#{特价}/#{单位}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"HideZero\":false},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"重量：#{数量} #{单位}\",\"Text\":\"重量\",\"X\":\"2\",\"Y\":\"7.2\",\"Width\":\"36\",\"Height\":\"3.1\",\"Key\":\"重量：#{数量} #{单位}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"HideZero\":false},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"会员单价：#{会员价}元/#{单位}\",\"Text\":\"会员单价\",\"X\":\"2\",\"Y\":\"10.4\",\"Width\":\"36\",\"Height\":\"3.1\",\"Key\":\"会员单价：#{会员价}元/#{单位}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"HideZero\":false},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"会员总价:\",\"Text\":\"会员总价标题\",\"X\":\"2\",\"Y\":\"13.85\",\"Width\":\"13.5\",\"Height\":\"3.1\",\"Key\":\"会员总价:\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.47\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{会员总价}\",\"Text\":\"会员总价\",\"X\":\"16.5\",\"Y\":\"13.7\",\"Width\":\"17.5\",\"Height\":\"3.5\",\"Key\":\"#{会员总价}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"3.18\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"HideZero\":false},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"元\",\"Text\":\"会员总价单位\",\"X\":\"35\",\"Y\":\"13.85\",\"Width\":\"3\",\"Height\":\"3.1\",\"Key\":\"元\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.47\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"总价:\",\"Text\":\"总价标题\",\"X\":\"2\",\"Y\":\"17.55\",\"Width\":\"10\",\"Height\":\"3.1\",\"Key\":\"总价:\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.47\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{特价小计}\",\"Text\":\"总价\",\"X\":\"16.5\",\"Y\":\"17.4\",\"Width\":\"17.5\",\"Height\":\"3.5\",\"Key\":\"#{特价小计}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"3.18\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"HideZero\":false},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"元\",\"Text\":\"总价单位\",\"X\":\"35\",\"Y\":\"17.55\",\"Width\":\"3\",\"Height\":\"3.1\",\"Key\":\"元\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.47\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{预包装条形码}\",\"Text\":\"预包装条形码\",\"X\":\"3.25\",\"Y\":\"21.5\",\"Width\":\"33.5\",\"Height\":\"7.5\",\"Key\":\"#{预包装条形码}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"1.76\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"CodeType\":\"1\",\"DrawStandardType\":\"2\",\"WidthSpecification\":\"2\"}]";
    }

    /**
     * The same widget set as the 40*30 member layout, widened for 60*30: unit price and weight
     * share one row at X 2 and X 31, and the barcode sits at Y 20.6. Used for uid 1000008 on
     * insert and on non-legacy reads.
     */
    private static String memberPriceTemplate60x30() {
        return "[{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{商品名称}\",\"Text\":\"商品名称\",\"X\":\"2\",\"Y\":\"0.3\",\"Width\":\"56\",\"Height\":\"4\",\"Key\":\"#{商品名称}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"3.53\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"单价：#{特价}/#{单位}\",\"Text\":\"单价\",\"X\":\"2\",\"Y\":\"4.6\",\"Width\":\"27\",\"Height\":\"3.6\",\"Key\":\"单价：#{特价}/#{单位}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"3.18\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"HideZero\":false},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"重量：#{数量} #{单位}\",\"Text\":\"重量\",\"X\":\"31\",\"Y\":\"4.6\",\"Width\":\"25\",\"Height\":\"3.6\",\"Key\":\"重量：#{数量} #{单位}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"3.18\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"HideZero\":false},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"会员单价：#{会员价}元/#{单位}\",\"Text\":\"会员单价\",\"X\":\"2\",\"Y\":\"8.4\",\"Width\":\"54\",\"Height\":\"3.6\",\"Key\":\"会员单价：#{会员价}元/#{单位}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"3.18\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"HideZero\":false},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"会员总价:\",\"Text\":\"会员总价标题\",\"X\":\"2\",\"Y\":\"12.5\",\"Width\":\"19\",\"Height\":\"3.5\",\"Key\":\"会员总价:\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"3.18\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{会员总价}\",\"Text\":\"会员总价\",\"X\":\"24\",\"Y\":\"12.3\",\"Width\":\"25\",\"Height\":\"3.8\",\"Key\":\"#{会员总价}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"3.53\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"HideZero\":false},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"元\",\"Text\":\"会员总价单位\",\"X\":\"52\",\"Y\":\"12.5\",\"Width\":\"4\",\"Height\":\"3.5\",\"Key\":\"元\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"3.18\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"总价:\",\"Text\":\"总价标题\",\"X\":\"2\",\"Y\":\"16.5\",\"Width\":\"12\",\"Height\":\"3.5\",\"Key\":\"总价:\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"3.18\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{特价小计}\",\"Text\":\"总价\",\"X\":\"24\",\"Y\":\"16.3\",\"Width\":\"25\",\"Height\":\"3.8\",\"Key\":\"#{特价小计}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"3.53\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"HideZero\":false},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"元\",\"Text\":\"总价单位\",\"X\":\"52\",\"Y\":\"16.5\",\"Width\":\"4\",\"Height\":\"3.5\",\"Key\":\"元\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"3.18\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{预包装条形码}\",\"Text\":\"预包装条形码\",\"X\":\"4\",\"Y\":\"20.6\",\"Width\":\"33.5\",\"Height\":\"8.4\",\"Key\":\"#{预包装条形码}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.12\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"CodeType\":\"1\",\"DrawStandardType\":\"2\",\"WidthSpecification\":\"2\"}]";
    }

    /**
     * Layout for uid 1000005 at 40*30 that puts titles, values and units in separate widgets, with
     * the total in bold at the right starting at X 26.1 and a horizontal barcode at Y 16.2.
     */
    private static String plainPriceTemplate40x30() {
        return "[{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{商品名称}\",\"Text\":\"商品名称\",\"X\":\"2\",\"Y\":\"1.1\",\"Width\":\"36\",\"Height\":\"4.8\",\"Key\":\"#{商品名称}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"4.23\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"单价\",\"Text\":\"单价标题\",\"X\":\"1.5\",\"Y\":\"6.7\",\"Width\":\"7\",\"Height\":\"3.4\",\"Key\":\"单价\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{特价}\",\"Text\":\"单价\",\"X\":\"8.8\",\"Y\":\"6.7\",\"Width\":\"9.5\",\"Height\":\"3.4\",\"Key\":\"#{特价}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.47\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"HideZero\":false},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"/#{单位}\",\"Text\":\"价格单位\",\"X\":\"18.7\",\"Y\":\"6.7\",\"Width\":\"7.3\",\"Height\":\"3.4\",\"Key\":\"/#{单位}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.12\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"总价\",\"Text\":\"总价标题\",\"X\":\"26.1\",\"Y\":\"6.2\",\"Width\":\"12.9\",\"Height\":\"2.5\",\"Key\":\"总价\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.47\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"重量\",\"Text\":\"重量标题\",\"X\":\"1.5\",\"Y\":\"10.5\",\"Width\":\"7\",\"Height\":\"3.4\",\"Key\":\"重量\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.82\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{数量}\",\"Text\":\"重量\",\"X\":\"8.8\",\"Y\":\"10.5\",\"Width\":\"9.5\",\"Height\":\"3.4\",\"Key\":\"#{数量}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.47\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"HideZero\":false},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{单位}\",\"Text\":\"重量单位\",\"X\":\"19\",\"Y\":\"10.5\",\"Width\":\"6.8\",\"Height\":\"3.4\",\"Key\":\"#{单位}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.47\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{特价小计}\",\"Text\":\"总价\",\"X\":\"26.1\",\"Y\":\"8.7\",\"Width\":\"12.9\",\"Height\":\"4.6\",\"Key\":\"#{特价小计}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"bold\",\"FontSize\":\"4.59\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"HideZero\":false},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"元\",\"Text\":\"金额单位\",\"X\":\"36.5\",\"Y\":\"13.3\",\"Width\":\"2.5\",\"Height\":\"2.2\",\"Key\":\"元\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.12\",\"FontStyle\":\"normal\",\"TexAlign\":\"left\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\"},{\"WidgetType\":\"yb-tag-param\",\"ShowText\":\"#{预包装条形码}\",\"Text\":\"预包装条形码\",\"X\":\"3.25\",\"Y\":\"16.2\",\"Width\":\"33.5\",\"Height\":\"11\",\"Key\":\"#{预包装条形码}\",\"FontFamily\":\"SimHei\",\"FontWeight\":\"normal\",\"FontSize\":\"2.47\",\"FontStyle\":\"normal\",\"TexAlign\":\"center\",\"TextDecoration\":\"none\",\"Color\":\"#000000\",\"Transform\":\"rotate(0deg)\",\"CodeType\":\"1\",\"DrawStandardType\":\"2\",\"WidthSpecification\":\"2\"}]";
    }

    /**
     * Only 1000001, 1000002 and 1000003 count here, not every entry of presetUids;
     * fixBarcodeLayout returns its input unchanged for any other uid.
     */
    public static boolean isPresetUid(long uid) {
        return uid == 1000001 || uid == 1000002 || uid == 1000003;
    }
}
