/*
 * Holds the access token, refresh token and device number. ValririoAccount.isCorrect needs this
 * object to be non-null but checks none of these strings, which stay null until set.
 */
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

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
