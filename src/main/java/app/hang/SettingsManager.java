package app.hang;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.common.AppSettings;
import cn.valririo.www.vo.SdkPromotionComboGroup;

/**
 * Selling-screen display choices: the self-service kiosk (app mode 4) lists only the categories
 * offered in the e-shop, and a combo group listed once per category it belongs to is shown once.
 */
public final class SettingsManager {
    private static final SettingsManager INSTANCE = new SettingsManager();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    private SettingsManager() {
    }

    /** Whether the category list is narrowed to e-shop categories (kiosk mode). */
    public boolean isEnabled() {
        return AppSettings.appMode == 4;
    }

    /** The sorted groups with each uid kept at its first (best sorted) place. */
    public List<SdkPromotionComboGroup> adjustGroups(List<SdkPromotionComboGroup> groups) {
        List<SdkPromotionComboGroup> result = new ArrayList<>(groups.size());
        Set<Long> seen = new HashSet<>();
        for (SdkPromotionComboGroup group : groups) {
            if (seen.add(group.getUid())) {
                result.add(group);
            }
        }
        return result;
    }
}
