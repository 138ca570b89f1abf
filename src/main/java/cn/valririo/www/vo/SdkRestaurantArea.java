/*
 * A restaurant area with a uid, a name, a seating fee name and its list of SdkRestaurantTable
 * entries. The list is stored and returned by reference, so editing the returned list changes the
 * area's tables. The list stays null until it is set, and the uid-only constructor also leaves the
 * name null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkRestaurantArea implements Serializable {
    private List<SdkRestaurantTable> sdkRestaurantTables;
    private String name;
    private long uid;
    private String seatingFeeName;

    public SdkRestaurantArea() {
    }

    public SdkRestaurantArea(long uid) {
        this.uid = uid;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getSeatingFeeName() {
        return seatingFeeName;
    }
}
