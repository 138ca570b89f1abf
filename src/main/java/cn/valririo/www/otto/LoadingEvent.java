package cn.valririo.www.otto;

/**
 * Drives the loading dialog of a request: tag names the request, status 0 loading / 1 success / 2 failure / -1 closed without a message, msg the text shown. When the user closes the dialog it answers with callBackCode (the status it showed) and actionCode (the button: 1 confirm).
 */
public class LoadingEvent {
    private String tag;
    private int status;
    private String msg;
    private int type;
    private int customerArgs;
    private int callBackCode;
    private int actionCode;

    public LoadingEvent() {
    }

    public LoadingEvent(String tag, int status, String msg) {
        this.tag = tag;
        this.status = status;
        this.msg = msg;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCustomerArgs() {
        return customerArgs;
    }

    public void setCustomerArgs(int customerArgs) {
        this.customerArgs = customerArgs;
    }

    public int getCallBackCode() {
        return callBackCode;
    }

    public void setCallBackCode(int callBackCode) {
        this.callBackCode = callBackCode;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }
}
