package cn.valririo.www.mo;

import java.io.Serializable;

public class SocketHangOrderTicket implements Serializable {
    /** Same value as HangJob.VERSIONTYPE_TABLE: the orders are held per table. */
    public static final int VERSIONTYPE_TABLE = HangJob.VERSIONTYPE_TABLE;

}
