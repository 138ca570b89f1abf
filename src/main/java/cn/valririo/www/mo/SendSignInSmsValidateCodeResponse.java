/*
 * The result of asking for a sign-in SMS code: the id of the send event and the phone number it
 * went to, as a plain bean whose fields start at 0 and null.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * The answer to sending the SMS code for signing in.
 */
public class SendSignInSmsValidateCodeResponse implements Serializable {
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
