/*
 * Carries one temporary credential (secret id, secret key and token) together with its expiry and
 * its endpoint, region, service and version strings, all filled and read through plain setters and
 * getters. isValid is the one check that decides whether the credential can still be used.
 */
package cn.valririo.www.http.faceTencent;

import cn.valririo.www.util.StringUtil;

/**
 * 腾讯人脸临时凭证
 */
public class TencentFaceTemporaryCredential {

    private String endpoint;
    private String expiration;
    /**
     * Compared in isValid against currentTimeMillis + bufferMs, so it must use the same time unit
     * as the clock value callers pass.
     */
    private long expiredTime;
    private String region;
    private String service;
    private String tmpSecretId;
    private String tmpSecretKey;
    private String token;
    private String version;

    /**
     * True only when token, secret id and secret key are all non-empty per StringUtil and the
     * expiry is strictly later than now plus the buffer. For example, expiredTime 10000, now 9000
     * and buffer 1000 give 10000 > 10000, which is false, so the credential counts as expired a
     * buffer's length early.
     */
    public boolean isValid(long currentTimeMillis, long bufferMs) {
        return StringUtil.isNotEmpty(token)
                && StringUtil.isNotEmpty(tmpSecretId)
                && StringUtil.isNotEmpty(tmpSecretKey)
                && expiredTime > currentTimeMillis + bufferMs;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getExpiration() {
        return expiration;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getRegion() {
        return region;
    }

    public String getService() {
        return service;
    }

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public String getToken() {
        return token;
    }

    public String getVersion() {
        return version;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setTmpSecretId(String tmpSecretId) {
        this.tmpSecretId = tmpSecretId;
    }

    public void setTmpSecretKey(String tmpSecretKey) {
        this.tmpSecretKey = tmpSecretKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
