/*
 * Pairs a local order number with a list of SdkQrCodeData entries, both read-only here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class PayQrCodeData implements Serializable {
    private String localOrderNo;
    private List<SdkQrCodeData> sdkQrCodeDatas;

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public List<SdkQrCodeData> getSdkQrCodeDatas() {
        return sdkQrCodeDatas;
    }
}
