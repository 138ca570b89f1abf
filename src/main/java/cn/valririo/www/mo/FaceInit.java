/*
 * Holds two values for starting face payment: a WxConfig with the store's WeChat account ids and a
 * client data string. The outer fields are set after construction. WxConfig is a static nested
 * bean, so it can be built and serialized without an outer instance.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class FaceInit implements Serializable {
    private WxConfig wxConfig;
    /**
     * An opaque string that is stored and returned without parsing.
     */
    private String zimInitClientData;

    public WxConfig getWxConfig() {
        return wxConfig;
    }

    public String getZimInitClientData() {
        return zimInitClientData;
    }

    /** The WeChat face-pay account of the store: app, merchant and sub-merchant ids and store id. */
    public static class WxConfig implements Serializable {
        /**
         * All the ids are strings, and none is checked or required here.
         */
        private String appId;
        private String subAppId;
        private String mchId;
        private String subMchId;
        private String storeId;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getSubAppId() {
            return subAppId;
        }

        public void setSubAppId(String subAppId) {
            this.subAppId = subAppId;
        }

        public String getMchId() {
            return mchId;
        }

        public void setMchId(String mchId) {
            this.mchId = mchId;
        }

        public String getSubMchId() {
            return subMchId;
        }

        public void setSubMchId(String subMchId) {
            this.subMchId = subMchId;
        }

        public String getStoreId() {
            return storeId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }
    }

    /**
     * Replaces the whole nested config object.
     */
    public void setWxConfig(WxConfig wxConfig) {
        this.wxConfig = wxConfig;
    }

    public void setZimInitClientData(String zimInitClientData) {
        this.zimInitClientData = zimInitClientData;
    }
}
