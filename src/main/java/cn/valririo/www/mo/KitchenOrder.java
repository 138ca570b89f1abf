package cn.valririo.www.mo;

import java.io.Serializable;

public class KitchenOrder implements Serializable {
    private Ticket toBakeKdsPropertyByTicket;
    private String webOrderNo;

    public void setToBakeKdsPropertyByTicket(Ticket toBakeKdsPropertyByTicket) {
        this.toBakeKdsPropertyByTicket = toBakeKdsPropertyByTicket;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }
}
