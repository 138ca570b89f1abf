package cn.valririo.www.hostclient.objects.print;

public class PrintHandleResult {
}
