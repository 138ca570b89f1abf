package tags;

import java.util.List;

import app.common.AppSettings;
import app.db.ProductTagConverter;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProductTag;

/**
 * Product tags shown as categories on the selling screen (tag mode): each tag becomes a category
 * option of uid -996 whose parent uid is the tag's uid.
 */
public final class ProductTagMapper {
    public static final ProductTagMapper INSTANCE = new ProductTagMapper();
    static final long TAG_CATEGORY_UID = -996L;

    private ProductTagMapper() {
    }

    public boolean isEnabled() {
        return AppSettings.tagModeEnabled;
    }

    public List<SdkProductTag> getTags() {
        return ProductTagConverter.getInstance().listTags();
    }

    public SdkCategoryOption toCategoryOption(SdkProductTag tag) {
        SdkCategory category = new SdkCategory(TAG_CATEGORY_UID);
        category.setParentUid(tag.getUid());
        category.setName(tag.getName());
        category.setEnable(1);
        SdkCategoryOption option = new SdkCategoryOption();
        option.setSdkCategory(category);
        option.setCategoryUid(TAG_CATEGORY_UID);
        option.seteShopDisplayName(tag.getName());
        option.setHideFromClient(Boolean.FALSE);
        option.setHideFromEShop(Boolean.FALSE);
        return option;
    }
}
