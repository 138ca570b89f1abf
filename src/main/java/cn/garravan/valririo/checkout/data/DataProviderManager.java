package cn.garravan.valririo.checkout.data;

/**
 * Holds the data provider the calculation reads; RamStatic.initDataProvider() sets it.
 */
public final class DataProviderManager {
    private static volatile DataProvider dataProvider;

    private DataProviderManager() {
    }

    public static DataProvider getDataProvider() {
        return dataProvider;
    }

    public static void setDataProvider(DataProvider provider) {
        dataProvider = provider;
    }
}
