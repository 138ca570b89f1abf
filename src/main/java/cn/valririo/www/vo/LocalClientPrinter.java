/*
 * Pairs an SdkClientPrinter with an IP address string, and nests two rule types that each pair a
 * type code with an enable flag. The nested rule classes have getters only, so their values are
 * filled from outside this class.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class LocalClientPrinter implements Serializable {
    private SdkClientPrinter clientPrinter;
    /**
     * A plain string that is not parsed or validated here.
     */
    private String ip;

    public SdkClientPrinter getClientPrinter() {
        return clientPrinter;
    }

    public String getIp() {
        return ip;
    }

    public void setClientPrinter(SdkClientPrinter clientPrinter) {
        this.clientPrinter = clientPrinter;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public static class ClientOrderTypeRule implements Serializable {
        private int printOrderType;
        /**
         * enable is an int rather than a boolean, and its allowed values are not checked here. The
         * same holds in ClientPrintTypeRule.
         */
        private int enable;

        public int getPrintOrderType() {
            return printOrderType;
        }

        public int getEnable() {
            return enable;
        }
    }

    public static class ClientPrintTypeRule implements Serializable {
        private int clientPrintType;
        private int enable;

        public int getClientPrintType() {
            return clientPrintType;
        }

        public int getEnable() {
            return enable;
        }
    }
}
