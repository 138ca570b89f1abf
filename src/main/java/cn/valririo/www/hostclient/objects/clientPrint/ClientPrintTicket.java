package cn.valririo.www.hostclient.objects.clientPrint;

public class ClientPrintTicket {

    public static class ClientPrintCustomer {
    }
}
