package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * The answer to sending a member the SMS code that confirms a balance payment.
 */
public class SendConsumeSmsValidateCodeResponse implements Serializable {
    private long sendValidateCodeEventUid;
    private String tel;

    public long getSendValidateCodeEventUid() {
        return sendValidateCodeEventUid;
    }

    public void setSendValidateCodeEventUid(long sendValidateCodeEventUid) {
        this.sendValidateCodeEventUid = sendValidateCodeEventUid;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
