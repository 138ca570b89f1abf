/*
 * Keeps from a list of scanned EPCs those that the local binding store records for one product,
 * the logged-in user and one card status. Matching ignores case and drops repeats.
 */
package app.rfid;

import android.text.TextUtils;

import app.common.RamStatic;
import app.db.SyncRfidBindingRepo;

import cn.garravan.valririo.sync.entity.SyncUhfRfidProductBinding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class RfidEpcFilter {

    public static List<String> filterUnbound(long productUid, List<String> epcs, boolean boundOnly) {
        List<String> filtered = new ArrayList<>();
        // Returns an empty list, not null, when there is no account or no input.
        if (RamStatic.valririoAccount == null || epcs == null || epcs.isEmpty()) {
            return filtered;
        }

        // The card status filter is "100" when boundOnly is set and "1" otherwise.
        List<SyncUhfRfidProductBinding> bindings = SyncRfidBindingRepo.instance.query(
                "productUid=? AND userId=? AND rfidCardStatus=?",
                new String[]{String.valueOf(productUid), String.valueOf(RamStatic.valririoAccount.getUserId()), boundOnly ? "100" : "1"}
        );

        Set<String> boundEpcs = new HashSet<>();
        for (SyncUhfRfidProductBinding binding : bindings) {
            if (!TextUtils.isEmpty(binding.getRfidCardEpc())) {
                boundEpcs.add(binding.getRfidCardEpc().toLowerCase(Locale.ROOT));
            }
        }

        Set<String> added = new HashSet<>();
        for (String epc : epcs) {
            if (TextUtils.isEmpty(epc)) {
                continue;
            }
            String key = epc.toLowerCase(Locale.ROOT);
            // added.add is reached only for bound keys, so the first spelling of each EPC wins in
            // input order: input ["AB","ab"] with "ab" stored gives ["AB"].
            if (boundEpcs.contains(key) && added.add(key)) {
                filtered.add(epc);
            }
        }
        return filtered;
    }
}
