package app.db;

/**
 * Whether receipts carry gratuity (tip) suggestions: on while the synced gratuity rules hold a row.
 */
public class GratuityConfigHolder {
    public static final GratuityConfigHolder instance = new GratuityConfigHolder();

    public boolean isEnabled() {
        return GratuityRuleDao.instance.hasRows(null, null);
    }
}
