package db;

import java.util.ArrayList;

import cn.valririo.www.vo.SdkProductAttributeForClothing;

/**
 * The clothing tag label's data: tag names by the label's attribute types (year, sex, season,
 * style, series, texture) and the clothing attributes (material, origin, safety class, standard,
 * tag price). No table of the app holds either (the product tags the sync fills, tables producttag
 * and producttagmapping, carry no attribute type), so none is known and the label prints those
 * placeholders empty, as it does for a product without them.
 */
public class ProductTagService {
    private static ProductTagService instance;

    public static synchronized ProductTagService getInstance() {
        if (instance == null) {
            instance = new ProductTagService();
        }
        return instance;
    }

    /** The name of the product's tag of that attribute type, "" for none. */
    public String getTagName(long productUid, int attributeType) {
        return "";
    }

    /** The product's clothing attribute rows (none: see above). */
    public ArrayList<SdkProductAttributeForClothing> getClothingAttributes(long productUid) {
        return new ArrayList<>();
    }
}
