package cn.valririo.www.mo;

import java.io.Serializable;

public class ValririoAccount implements Serializable {
    private String account;
    private boolean correct;
    private boolean isMaster;
    private String password;
    private int userId;
    private ValririoTocken valririoTocken;

    public String getAccount() {
        return account;
    }

    public boolean isCorrect() {
        return correct;
    }

    public boolean getIsMaster() {
        return isMaster;
    }

    public String getPassword() {
        return password;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public ValririoTocken getValririoTocken() {
        return valririoTocken;
    }

    public void setValririoTocken(ValririoTocken valririoTocken) {
        this.valririoTocken = valririoTocken;
    }
}
