package app.selling;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cn.valririo.www.vo.SdkRestaurantTable;

/** Texts a receipt prints for the dining tables of a sale (names, numbers, areas, seats). */
public class RestaurantTableHelper {

    /** The tables of the sale without empty entries; an empty list when there are none. */
    public static List<SdkRestaurantTable> filterTables(List<SdkRestaurantTable> tables) {
        List<SdkRestaurantTable> result = new ArrayList<>();
        if (tables != null) {
            for (SdkRestaurantTable table : tables) {
                if (table != null) {
                    result.add(table);
                }
            }
        }
        return result;
    }

    /** The tables' numbers joined by commas; "" when none has a number. */
    public static String joinTableNos(List<SdkRestaurantTable> tables) {
        return joinCodes(tables, "");
    }

    /** The table number(s) to print as the pick-up number; markNo when the tables have none. */
    public static String findTableNo(List<SdkRestaurantTable> tables, String markNo) {
        return joinCodes(tables, markNo);
    }

    /** The tables' display names (the shown name, else the name), or defaultStr. */
    public static String joinNames(List<SdkRestaurantTable> tables, String defaultStr) {
        List<String> parts = new ArrayList<>();
        for (SdkRestaurantTable table : filterTables(tables)) {
            parts.add(TextUtils.isEmpty(table.getShowName()) ? table.getName() : table.getShowName());
        }
        return join(parts, defaultStr);
    }

    /** The tables' numbers, or defaultStr. */
    public static String joinCodes(List<SdkRestaurantTable> tables, String defaultStr) {
        List<String> parts = new ArrayList<>();
        for (SdkRestaurantTable table : filterTables(tables)) {
            parts.add(table.getNumber());
        }
        return join(parts, defaultStr);
    }

    /** The tables' seat counts, or defaultStr. */
    public static String joinSeats(List<SdkRestaurantTable> tables, String defaultStr) {
        List<String> parts = new ArrayList<>();
        for (SdkRestaurantTable table : filterTables(tables)) {
            if (table.getCnt() > 0) {
                parts.add(String.valueOf(table.getCnt()));
            }
        }
        return join(parts, defaultStr);
    }

    /** The areas the tables stand in, each once, or defaultStr. */
    public static String joinAreas(List<SdkRestaurantTable> tables, String defaultStr) {
        Set<String> parts = new LinkedHashSet<>();
        for (SdkRestaurantTable table : filterTables(tables)) {
            if (!TextUtils.isEmpty(table.getRestaurantAreaName())) {
                parts.add(table.getRestaurantAreaName());
            }
        }
        return join(new ArrayList<>(parts), defaultStr);
    }

    /** Each table as "area name", or defaultStr. */
    public static String formatTableNames(List<SdkRestaurantTable> tables, String defaultStr) {
        List<String> parts = new ArrayList<>();
        for (SdkRestaurantTable table : filterTables(tables)) {
            String area = table.getRestaurantAreaName();
            parts.add(TextUtils.isEmpty(area) ? table.getName() : area + " " + table.getName());
        }
        return join(parts, defaultStr);
    }

    private static String join(List<String> parts, String defaultStr) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(part);
        }
        return sb.length() == 0 ? defaultStr : sb.toString();
    }
}
