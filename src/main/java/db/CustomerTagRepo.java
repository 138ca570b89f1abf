package db;

import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.valririo.www.mo.CustomerTagMapping;

/**
 * Customer tags looked up from a customer's tag mappings (the tags are CustomerTagDao's).
 */
public class CustomerTagRepo {
    private static CustomerTagRepo instance;

    public static synchronized CustomerTagRepo getInstance() {
        if (instance == null) {
            instance = new CustomerTagRepo();
        }
        return instance;
    }

    private CustomerTagRepo() {
    }

    /** The tag of each mapping, in the mappings' order; a mapping whose tag is not stored is skipped. */
    public ArrayList<SyncCustomerTag> convertToTags(List<CustomerTagMapping> mappings) {
        ArrayList<SyncCustomerTag> tags = new ArrayList<>();
        if (mappings == null) {
            return tags;
        }
        for (CustomerTagMapping mapping : mappings) {
            List<SyncCustomerTag> found = CustomerTagDao.instance().query("uid=?",
                    new String[]{String.valueOf(mapping.getCustomerTagUid())});
            if (!found.isEmpty()) {
                tags.add(found.get(0));
            }
        }
        return tags;
    }
}
