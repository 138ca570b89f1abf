package cn.valririo.www.mo;

public class CustomerTagMapping implements Serializable {
    private long customerTagUid;

    public long getCustomerTagUid() {
        return customerTagUid;
    }
}
