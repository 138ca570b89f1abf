package cn.valririo.www.mo;

/**
 * The delivery platforms an online order can come from; the code is the platform's name as the
 * server lists the platforms enabled for the store.
 */
public enum DeliveryOrderType {
    ZIYING("ZIYING"),
    ZIYING_OPEN("ZIYING_OPEN"),
    MEITUAN("MEITUAN"),
    ELE("ELE"),
    DOUYIN("DOUYIN"),
    DOUYIN_HOUR("DOUYIN_HOUR"),
    JD_MS("JD_MS");

    private final String code;

    DeliveryOrderType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
