package cn.valririo.www.vo;

import java.io.Serializable;

public class LocalClientPrinter implements Serializable {
    private String clientPrinter;
    private String ip;

    public String getClientPrinter() {
        return clientPrinter;
    }

    public String getIp() {
        return ip;
    }

    public static class ClientOrderTypeRule implements Serializable {
    }

    public static class ClientPrintTypeRule implements Serializable {
    }
}
