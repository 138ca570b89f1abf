package cn.valririo.www.mo;

public class CustomerBalanceUsedLogData {

    public static class CustomerBalanceUsedLogsBean {
    }
}
