package cn.valririo.www.mo;

/**
 * Codes shared by the devices that exchange held orders: how the store holds orders (by table or
 * by number plate) and what a held-order message does.
 */
public final class HangJob {
    /** Orders are held per restaurant table. */
    public static final int VERSIONTYPE_TABLE = 1;
    /** Orders are held under a number plate (pager) number. */
    public static final int VERSIONTYPE_PAIHAO = 2;

    /** One order held on its own. */
    public static final int HANGACTION_SINGLE = 1;
    /** Several held orders combined into one. */
    public static final int HANGACTION_COMBINE = 2;
    /** One held order split into several. */
    public static final int HANGACTION_SPLIT = 3;

    private HangJob() {
    }
}
