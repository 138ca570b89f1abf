package popup;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The app's popup window over a content view (discount input, outbound prompts, the OCR "reading
 * the ticket" panel): focusable, so it takes the keys while shown.
 */
public class DiscountPopupWindow extends PopupWindow {

    public DiscountPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
    }
}
