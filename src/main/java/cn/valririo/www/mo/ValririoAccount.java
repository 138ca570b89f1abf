package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * The store account the device is signed in with: its name and password, whether it is the
 * master (head) account, the user id the server gave it and its access tokens.
 */
public class ValririoAccount implements Serializable {
    private String account;
    private String password;
    private boolean isMaster;
    private int userId;
    private ValririoTocken valririoTocken;

    public ValririoAccount() {
    }

    public ValririoAccount(String account, String password, boolean isMaster) {
        this.account = account;
        this.password = password;
        this.isMaster = isMaster;
    }

    /** Signed in: the server gave the account a user id and a token. */
    public boolean isCorrect() {
        return userId > 0 && valririoTocken != null;
    }

    /** The master account sees the whole store's data, not only its own. */
    public boolean hasWholeStoreAuth() {
        return isMaster;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(boolean isMaster) {
        this.isMaster = isMaster;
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
