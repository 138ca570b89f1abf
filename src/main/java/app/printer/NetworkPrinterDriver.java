package app.printer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkCategoryOption;

/**
 * The subcategory popup of the category lists (stock query, shelf-check categories): shows the
 * subcategories of the category tapped under its row, and reports the one picked with its
 * parent's name.
 */
public class NetworkPrinterDriver {
    private PopupWindow popupWindow;

    public void showPopup(Activity activity, View anchor, SdkCategoryOption parent, List<SdkCategoryOption> children) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        final String parentName = getCategoryName(parent);
        final List<SdkCategoryOption> options = new ArrayList<>(children);
        List<String> names = new ArrayList<>(options.size());
        for (SdkCategoryOption option : options) {
            names.add(getCategoryName(option));
        }
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        final PopupWindow window = new PopupWindow(listView, anchor.getWidth() > 0 ? anchor.getWidth() * 2
                : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            window.dismiss();
            onChildCategorySelected(parentName, options.get(position));
        });
        popupWindow = window;
        window.showAsDropDown(anchor, anchor.getWidth(), -anchor.getHeight());
    }

    /** The name shown for a category. */
    public String getCategoryName(SdkCategoryOption option) {
        return option.getSdkCategory() == null ? "" : option.getSdkCategory().getName();
    }

    /** A subcategory was picked; the screens that show the popup override this. */
    protected void onChildCategorySelected(String parentCategoryName, SdkCategoryOption childCategoryOption) {
    }
}
