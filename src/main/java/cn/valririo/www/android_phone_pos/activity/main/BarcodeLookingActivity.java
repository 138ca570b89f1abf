package cn.valririo.www.android_phone_pos.activity.main;

/**
 * Barcode looking (main menu 52; in no file of the commit): the looking screen matching the whole
 * barcode only (ProductTable.listByKeyword's search type 4).
 */
public class BarcodeLookingActivity extends LookingActivity {
    {
        searchType = 4;
    }
}
