/*
 * Plain serializable holder with getters and setters for the member's code, name, phone and
 * balance; nothing is checked or converted.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A member of an outside membership system, as found for balance payment.
 */
public class OuterCustomer implements Serializable {
    private String code;
    private String name;
    private String phone;
    /**
     * No default value, so getBalance returns null until setBalance is called.
     */
    private BigDecimal balance;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }
}
