package shift;

import app.common.AppSettings;
import cn.garravan.valririo.sync.entity.SyncClientPrintTemplate;

/** How the shift (handover) receipt is printed. */
public class ShiftConfig {

    /** Client print template type of the handover receipt (HandoverJob loads it by this type). */
    private static final int HANDOVER_TEMPLATE_TYPE = 7;

    /** The advanced handover receipt: the store has a handover print template. */
    public static boolean isAdvancedShift() {
        if (AppSettings.printTemplates == null) {
            return false;
        }
        for (SyncClientPrintTemplate template : AppSettings.printTemplates) {
            if (template.getTemplateType() == HANDOVER_TEMPLATE_TYPE) {
                return true;
            }
        }
        return false;
    }
}
