package cn.valririo.www.vo;

import java.io.Serializable;

/** A client printer's port rule (its portTypeRule JSON): portType 1 is a network port. */
public class PrinterPortTypeRule implements Serializable {
    private int portType;

    public int getPortType() {
        return portType;
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }
}
