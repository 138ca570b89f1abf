package cn.valririo.www.hostclient.objects.print;

/** A kitchen ticket sent on through the host, with the trace of its route (raltaLix). */
public class KitchenPrintReceiptModel {
    private String raltaLix;

    public String getRaltaLix() {
        return raltaLix;
    }

    public void setRaltaLix(String raltaLix) {
        this.raltaLix = raltaLix;
    }
}
