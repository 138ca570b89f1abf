package app.db;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkProductTag;
import cn.valririo.www.vo.SdkProductTagGroup;

/**
 * Product tags (table producttag, filled by the sync) as SdkProductTag objects, and the sell-scope
 * tag groups of the settings as tags, one a group.
 */
public class ProductTagConverter extends BaseDao {
    private static ProductTagConverter instance;

    public static synchronized ProductTagConverter getInstance() {
        if (instance == null) {
            instance = new ProductTagConverter();
        }
        return instance;
    }

    private ProductTagConverter() {
        super();
        tableName = "producttag";
    }

    @Override
    public boolean createTable() {
        // producttag is one of DbSchema's plain tables
        return DbHelper.tableExists(tableName);
    }

    /** The first product tag stored (by id), or null when the table holds none. */
    public SdkProductTag getProductTag() {
        List<SdkProductTag> tags = RowMapper.readAll(db.query(tableName, null, null, null, null, null, "id", "1"),
                SdkProductTag.class);
        return tags.isEmpty() ? null : tags.get(0);
    }

    /** Every product tag stored, by id. */
    public List<SdkProductTag> listTags() {
        return RowMapper.readAll(db.query(tableName, null, null, null, null, null, "id"), SdkProductTag.class);
    }

    /** Each group as a tag of the same uid and name (field for field), in the groups' order; null groups are skipped. */
    public List<SdkProductTag> toTags(List<SdkProductTagGroup> groups) {
        List<SdkProductTag> tags = new ArrayList<>();
        if (groups == null) {
            return tags;
        }
        for (SdkProductTagGroup group : groups) {
            if (group == null) {
                continue;
            }
            JsonElement tree = RowMapper.GSON.toJsonTree(group);
            tags.add(RowMapper.GSON.fromJson(tree, SdkProductTag.class));
        }
        return tags;
    }
}
