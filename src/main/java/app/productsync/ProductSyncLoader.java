/*
 * Turns either one rule JSON or a comma-separated notification id list into sync rules, then has
 * the source produce one response per slice of product uids and passes each to ProductSyncParser
 * for checking. All notification batches are resolved before any product query. An exception from
 * the source or the parser propagates and drops every result gathered so far.
 */
package app.productsync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductSyncLoader {
    /**
     * Returns the raw response text for a notification batch or a rule slice; the loader passes it
     * unread to the parser.
     */
    public interface ProductSyncSource {
        String buildRuleRequest(ProductSyncParser.SyncRule rule) throws Exception;

        String buildNotificationRequest(List<String> notificationIds) throws Exception;
    }

    public static List<ProductSyncParser.SyncResult> fetchSyncRules(String source,
                                                                    boolean isNotificationIds,
                                                                    long accountId,
                                                                    ProductSyncSource dataSource) throws Exception {
        if (dataSource == null) {
            throw new IllegalArgumentException("Missing product-sync fetcher");
        }
        List<ProductSyncParser.SyncRule> rules = new ArrayList<>();
        if (isNotificationIds) {
            List<String> ids = ProductSyncParser.parseNotificationIds(source);
            // Notifications are fetched in batches of 20.
            for (int index = 0; index < ids.size(); index += 20) {
                // The batch is copied so one fixed list goes to both the source and
                // fetchNotifications, which checks the response against it; 45 ids give batches
                // 0–19, 20–39 and 40–44.
                List<String> batch = Collections.unmodifiableList(new ArrayList<>(
                        ids.subList(index, Math.min(index + 20, ids.size()))));
                rules.addAll(ProductSyncParser.fetchNotifications(
                        dataSource.buildNotificationRequest(batch), batch, accountId));
            }
        } else {
            rules.add(ProductSyncParser.parseSyncRule(source, accountId));
        }

        List<ProductSyncParser.SyncResult> results = new ArrayList<>();
        for (ProductSyncParser.SyncRule rule : rules) {
            // A rule whose tables were all dropped as unknown yields one empty result without
            // calling the source.
            if (rule.tables.isEmpty()) {
                results.add(new ProductSyncParser.SyncResult(rule, Collections.emptyList()));
                continue;
            }
            // Product UIDs are queried in chunks of 20.
            for (int index = 0; index < rule.uids.size(); index += 20) {
                // A rule with 45 uids becomes three results of 20, 20 and 5 uids with the same
                // tables; the SyncRule constructor copies the subList view.
                ProductSyncParser.SyncRule chunk = new ProductSyncParser.SyncRule(
                        rule.accountId,
                        rule.uids.subList(index, Math.min(index + 20, rule.uids.size())),
                        rule.tables);
                results.add(ProductSyncParser.parseSyncResponse(
                        dataSource.buildRuleRequest(chunk), chunk));
            }
        }
        return Collections.unmodifiableList(results);
    }
}
