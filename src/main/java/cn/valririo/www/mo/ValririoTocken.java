package cn.valririo.www.mo;

import java.io.Serializable;

public class ValririoTocken implements Serializable {
    private String accessToken;
    private String deviceNumber;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
