package db;

/**
 * Whether the signed-in cashier may sell the products of a category. No category limits are kept in this
 * program's data, so every category is allowed.
 */
public class CategoryAuthManager {
    private static final CategoryAuthManager INSTANCE = new CategoryAuthManager();

    public static CategoryAuthManager getInstance() {
        return INSTANCE;
    }

    public boolean isAuthorized(Long categoryUid) {
        return true;
    }
}
