package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class HandoverData implements Serializable {
    public int bigType;
    public String name;
    public boolean isVisiable;
    public boolean hideZero;
    public List<SubItem> items;

    /**
     * One line of a handover section: its name, sub type and whether it is shown.
     */
    public static class SubItem implements Serializable {
        public String name;
        public int subType;
        public boolean isVisiable;
        public boolean hideZero;
    }
}
