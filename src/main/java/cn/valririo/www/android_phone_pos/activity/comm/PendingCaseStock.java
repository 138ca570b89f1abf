/*
 * Keeps per-account unpack state shared by all CaseStockChecker instances, in the
 * SharedPreferences file "quick_cash_case_stock". The ":pending" set holds case-chain uids whose
 * unpack reply has not been applied yet. The ":watched" set holds uids whose stock must be re-read
 * from the product table. markPending takes an in-memory lock and writes both sets, and
 * clearPending releases the lock and either drops or shrinks the pending set. isIdle needs no lock
 * and an empty pending set. isAllResolved and isStockSufficient walk the case trees of the cart
 * products and refresh the watched stock from the table.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Context;
import android.content.SharedPreferences;

import app.db.CaseProductItemTable;
import app.db.ProductTable;

import app.common.RamStatic;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PendingCaseStock {

    /**
     * Names the account that holds the lock between markPending and clearPending; it is null when
     * no lock is held.
     */
    private static String pendingAccount;
    private static boolean pendingLock;

    /**
     * Fails while a request is in flight or there is no account. A pending set left by an earlier
     * run is replaced. The pending set and the watched additions are written in one commit.
     */
    static boolean markPending(long caseItemUid) {
        if (pendingAccount != null || pendingLock || accountKey().isEmpty()) {
            return false;
        }
        // Covers the item itself and every parent case above it.
        Set<String> uids = collectCaseUids(caseItemUid);
        if (!editWatched(uids).putStringSet(accountKey() + ":pending", uids).commit()) {
            return false;
        }
        // The lock is taken only after the commit succeeds, so a failed write leaves the checker
        // idle.
        pendingAccount = accountKey();
        return true;
    }

    /**
     * Returns true at once when nothing is watched or when stockBelowZero is not 1. Otherwise
     * every case tree must resolve, and each cart product must pass hasStock with a zero quantity.
     */
    public static boolean isStockSufficient() {
        if (!isIdle()) {
            return false;
        }
        Set<String> watched = loadWatched();
        if (watched.isEmpty() || RamStatic.userOption == null || RamStatic.userOption.getStockBelowZero() != 1) {
            return true;
        }
        if (!isAllResolved()) {
            return false;
        }
        for (Product product : allCaseProducts()) {
            if (!RamStatic.sdkUserState.hasStock(product.getSdkProduct(), BigDecimal.ZERO)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isIdle() {
        // A pending set persisted from an earlier run still blocks new checks until clearPending
        // handles it.
        return pendingAccount == null && !pendingLock && loadPending(accountKey()).isEmpty();
    }

    /**
     * A stale account is ignored. With null items the in-memory lock is released and the
     * persisted pending set is dropped; the watched uids stay.
     */
    static void clearPending(String account, List<SdkCaseProductResponse> items) {
        // A call from an account that does not hold the lock does nothing.
        if (!account.equals(pendingAccount)) {
            return;
        }
        // The lock is released even if the account has changed since, but then no persisted data
        // is touched.
        pendingAccount = null;
        if (!account.equals(accountKey())) {
            return;
        }
        if (items == null) {
            prefs().edit().remove(account + ":pending").commit();
            return;
        }
        // For example, pending {3, 5, 8} and replies for 5 and 8 leave pending {3}, and watched
        // gains 5 and 8.
        Set<String> pending = loadPending(account);
        Set<String> resolved = new HashSet<>();
        for (SdkCaseProductResponse item : items) {
            pending.remove(String.valueOf(item.getProductUid()));
            resolved.add(String.valueOf(item.getProductUid()));
        }
        editWatched(resolved).putStringSet(account + ":pending", pending).commit();
    }

    static boolean watchCaseItem(long caseItemUid) {
        // Fails while any unpack is pending; otherwise it adds the item's case chain to the
        // watched set.
        return isIdle() && editWatched(collectCaseUids(caseItemUid)).commit();
    }

    /**
     * Uses &= so that every tree is walked and refreshed even after one tree fails.
     */
    static boolean isAllResolved() {
        Set<String> watched = loadWatched();
        boolean resolved = true;
        for (Product product : allCaseProducts()) {
            resolved &= checkProductTree(product.getSdkProduct(), new HashSet<Long>(), watched);
        }
        return resolved;
    }

    static String accountKey() {
        ValririoAccount account = RamStatic.valririoAccount;
        // An empty key means there is no account, and markPending refuses to lock.
        return account == null ? "" : account.getAccount();
    }

    public static String getPendingMessage() {
        return ManagerApp.getInstance().getString(R.string.quick_cash_stock_pending);
    }

    private static SharedPreferences prefs() {
        return ManagerApp.getInstance().getSharedPreferences("quick_cash_case_stock", Context.MODE_PRIVATE);
    }

    private static Set<String> loadWatched() {
        return new HashSet<>(prefs().getStringSet(accountKey() + ":watched", new HashSet<String>()));
    }

    private static Set<String> loadPending(String account) {
        return new HashSet<>(prefs().getStringSet(account + ":pending", new HashSet<String>()));
    }

    private static SharedPreferences.Editor editWatched(Set<String> uids) {
        Set<String> watched = loadWatched();
        watched.addAll(uids);
        return prefs().edit().putStringSet(accountKey() + ":watched", watched);
    }

    /**
     * Walks breadth-first up the parent-case links. For example, item 1 in case 2 in case 3 gives
     * {1, 2, 3}. A uid already seen is skipped, so a cycle still ends.
     */
    private static Set<String> collectCaseUids(long caseItemUid) {
        Set<String> uids = new HashSet<>();
        List<Long> queue = new ArrayList<Long>();
        queue.add(caseItemUid);
        for (int i = 0; i < queue.size(); i++) {
            long uid = queue.get(i);
            if (!uids.add(String.valueOf(uid))) {
                continue;
            }
            for (SdkCaseProductItemForRetail item : CaseProductItemTable.getInstance().queryWhere(
                    "caseItemProductUid=?",
                    new String[]{String.valueOf(uid)})) {
                if (item.getCaseProductUid() > 0) {
                    queue.add(item.getCaseProductUid());
                }
            }
        }
        return uids;
    }

    private static boolean checkProductTree(SdkProduct product, Set<Long> path, Set<String> watched) {
        // path holds the uids on the current branch, and meeting one again is treated as a
        // failure. Removing the uid on return lets sibling branches share a subtree.
        if (product == null || !path.add(product.getUid())) {
            return false;
        }
        if (watched.contains(String.valueOf(product.getUid()))) {
            // A watched product takes its stock from the table and fails if it is missing or has
            // no stock.
            SdkProduct latest = ProductTable.getInstance().findEnabledByUid(product.getUid());
            if (latest == null || latest.getStock() == null) {
                return false;
            }
            product.setStock(latest.getStock());
        }
        boolean resolved = true;
        if (product.getCaseProducts() != null) {
            for (Product caseProduct : product.getCaseProducts()) {
                resolved &= checkProductTree(caseProduct.getSdkProduct(), path, watched);
            }
        }
        path.remove(product.getUid());
        return resolved;
    }

    private static List<Product> allCaseProducts() {
        // The list is a new one holding both regular and extra products.
        List<Product> products = new ArrayList<>(RamStatic.sdkUserState.state.products);
        products.addAll(RamStatic.sdkUserState.state.extraProducts);
        return products;
    }
}
