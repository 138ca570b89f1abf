package cn.valririo.www.vo;

import java.io.Serializable;

/** The metaData json of a client print template: settings that apply to the whole template. */
public class ClientPrintTemplateMetaData implements Serializable {
    private GlobalSettings globalSettings;

    public GlobalSettings getGlobalSettings() {
        return globalSettings;
    }

    public static class GlobalSettings implements Serializable {
        /** The table number is left off the receipt (the day sequence or mark number shows instead). */
        private boolean notPrintTableNo;

        public boolean isNotPrintTableNo() {
            return notPrintTableNo;
        }
    }
}
