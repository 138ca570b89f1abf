package cn.valririo.www.mo;

import java.io.Serializable;

public class SocketHangOrderTicket implements Serializable {


    // TODO const VERSIONTYPE_TABLE  <- src/main/java/cn/valririo/www/hardware/printer/oject/TableReceipt.java:173 isUsePaiHao = hangTicket.getVersionType() != SocketHangOrderTicket.VERSIONTYPE_TABLE;
}
