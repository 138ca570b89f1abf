package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.base.BaseActivity;

/**
 * Label printing of the product the search hands over (extras "product", "intentType"). No label printer
 * answers in this program, so the screen has nothing to print with and shows no content.
 */
public class PopProductLabelPrintActivity extends BaseActivity {
}
