package cn.valririo.www.mo;

/**
 * What a held order shows to the devices that exchange held orders: its client id, item count,
 * payload, guide, remark and display name.
 */
public interface HangeJobImp {

    String getCID();

    int getCount();

    String getData();

    @Deprecated
    Long getGuiderUid();

    String getRemark();

    String getShowName();

    void setRemark(String remark);
}
