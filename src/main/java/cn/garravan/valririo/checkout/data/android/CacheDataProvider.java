/*
 * Wraps each promotion getter of AndroidDataProvider in one shared cache keyed by kind and store
 * id, so repeated calculations reuse the lists read from the database. Every read first calls
 * clearCacheIfNeed(false), which empties the whole cache when it was marked stale or when its
 * first entry is more than five minutes old. A generation counter, bumped at each clear, stops a
 * load that started before a clear from storing its old result afterwards. Pass-card validation
 * and the other non-getter methods are inherited unchanged.
 */
package cn.garravan.valririo.checkout.data.android;

import cn.garravan.valririo.checkout.domain.PromotionComboGroup;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.garravan.valririo.checkout.domain.PromotionRule;
import cn.garravan.valririo.checkout.domain.PromotionSecondProductHalfPriceGroup;
import cn.garravan.valririo.checkout.domain.PromotionStackableRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches what AndroidDataProvider reads, per store. clearCacheIfNeed(true) marks the cache stale
 * and clears it; clearCacheIfNeed(false) clears it only when it was marked stale or is older than
 * MAX_AGE_MILLIS (the sync changes the tables in the background).
 */
public class CacheDataProvider extends AndroidDataProvider {
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static final long MAX_AGE_MILLIS = 5 * 60 * 1000L;

    private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();
    private volatile boolean stale;
    /**
     * Time of the first put since the last clear; zero means nothing is stored. Age is measured
     * from this one time, so entries added later expire together with the first.
     */
    private volatile long loadedAt;
    /**
     * Bumped under the cache lock at each clear, and compared by loads before they store.
     */
    private volatile int generation;

    @SuppressWarnings("unchecked")
    private <T> List<T> cached(String kind, Integer userId, Loader<T> loader) {
        // Expiry is checked before the lookup so that an expired entry is never served.
        clearCacheIfNeed(false);
        // The key takes the form "rules:42". A null store id gives "rules:null", which is a
        // separate entry.
        String key = kind + ":" + userId;
        Object value = cache.get(key);
        if (value == null) {
            // The generation is read before loading and outside the lock, so the database read
            // does not block other threads. If a clear happens during the load, gen no longer
            // matches and the result is returned but not stored. Two threads that miss the same
            // key may both load, and the later put wins.
            int gen = generation;
            value = loader.load();
            synchronized (cache) {
                if (gen == generation) {
                    cache.put(key, value);
                    // Only the first put after a clear starts the age clock.
                    if (loadedAt == 0) {
                        loadedAt = System.currentTimeMillis();
                    }
                }
            }
        }
        // Each caller gets its own shallow copy of the list, so adding or removing items does not
        // reach the cache, but the element objects are shared.
        return new ArrayList<T>((List<T>) value);
    }

    private interface Loader<T> {
        List<T> load();
    }

    @Override
    public List<PromotionRule> getPromotionRules(final Integer userId) {
        return cached("rules", userId, new Loader<PromotionRule>() {
            public List<PromotionRule> load() {
                // CacheDataProvider.super reaches the uncached parent getter from inside the
                // anonymous class. A plain call to getPromotionRules here would go back through
                // cached and recurse on a miss.
                return CacheDataProvider.super.getPromotionRules(userId);
            }
        });
    }

    @Override
    public List<PromotionProductDiscountGroup> getPromotionProductDiscountGroups(final Integer userId) {
        return cached("productDiscount", userId, new Loader<PromotionProductDiscountGroup>() {
            public List<PromotionProductDiscountGroup> load() {
                return CacheDataProvider.super.getPromotionProductDiscountGroups(userId);
            }
        });
    }

    @Override
    public List<PromotionSecondProductHalfPriceGroup> getPromotionSecondProductHalfPriceGroups(final Integer userId) {
        return cached("secondHalfPrice", userId, new Loader<PromotionSecondProductHalfPriceGroup>() {
            public List<PromotionSecondProductHalfPriceGroup> load() {
                return CacheDataProvider.super.getPromotionSecondProductHalfPriceGroups(userId);
            }
        });
    }

    @Override
    public List<PromotionComboGroup> getPromotionComboGroups(final Integer userId) {
        return cached("combo", userId, new Loader<PromotionComboGroup>() {
            public List<PromotionComboGroup> load() {
                return CacheDataProvider.super.getPromotionComboGroups(userId);
            }
        });
    }

    @Override
    public List<PromotionStackableRule> getPromotionStackableRules(final Integer userId) {
        return cached("stackable", userId, new Loader<PromotionStackableRule>() {
            public List<PromotionStackableRule> load() {
                return CacheDataProvider.super.getPromotionStackableRules(userId);
            }
        });
    }

    @Override
    public void clearCacheIfNeed(boolean force) {
        if (force) {
            stale = true;
        }
        // Example: loaded at t=1000000 ms, a call at t=1300001 gives age 300001 > 300000, so the
        // cache clears. An age of exactly 300000 does not clear it.
        boolean expired = loadedAt != 0 && System.currentTimeMillis() - loadedAt > MAX_AGE_MILLIS;
        if (stale || expired) {
            synchronized (cache) {
                // Incrementing under the same lock that guards puts makes every load begun before
                // this point fail its generation check.
                generation++;
                cache.clear();
                loadedAt = 0;
                stale = false;
            }
        }
    }
}
