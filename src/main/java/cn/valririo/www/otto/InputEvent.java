package cn.valririo.www.otto;

/**
 * Input from a scanner or reader: type 9 is an RFID tag (data the converted code, extra the raw EPC, resultType 0 for RFID); other types are scanned text in data.
 */
public class InputEvent {
    private int type;
    private String data;
    private String extra;
    private int resultType;

    public InputEvent() {
    }

    public InputEvent(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }
}
