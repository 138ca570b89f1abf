/*
 * Lists two text choices under an anchor view and passes the tapped row's position to the callback
 * given at construction, so each show call builds a fresh popup that reports one choice and
 * closes.
 */
package scan;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import cn.valririo.www.android_phone_pos.valririo.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The scan button's choice under it: 0 the camera scanner, 1 a coupon order by scanning. */
public class ScanOptionPopup {
    private final Activity activity;
    private final Function1<Integer, Unit> onSelected;

    public ScanOptionPopup(Activity activity, Function1<Integer, Unit> onSelected) {
        this.activity = activity;
        this.onSelected = onSelected;
    }

    public void show(View anchor) {
        final ListPopupWindow popup = new ListPopupWindow(activity);
        // The array order fixes the positions sent to onSelected: index 0 is the camera mode
        // entry, index 1 the scan-for-invoicing entry.
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{activity.getString(R.string.main_camera_mode), activity.getString(R.string.scan_code_for_invoicing)}));
        popup.setAnchorView(anchor);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // The popup closes before the callback runs, so whatever the callback opens is not
            // left under a still-open list.
            popup.dismiss();
            onSelected.invoke(position);
        });
        popup.show();
    }
}
