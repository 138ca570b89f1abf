package cn.valririo.www.hostclient.objects;

public class TableInStatus {
}
