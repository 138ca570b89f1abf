/*
 * Two int codes, 1 and 4, as compile-time constants that callers inline, so edits need those
 * callers recompiled.
 */
package cn.valririo.www.hostclient.communication.entity;

public class NewNotifyType {
    public static final int PintCallBack=1;
    public static final int EXE_SQL=4;
}
