/*
 * Popup where a refund amount and a refund count are entered on one shared number keyboard and
 * then returned to the calling activity. The caller passes the allowed count as the "refundTimes"
 * extra, where -1 means unlimited. Tapping the amount row or the count row points the single
 * keyboard fragment at that field. Pressing the keyboard's OK key checks both fields and finishes
 * with RESULT_OK, carrying "refundMoney", "refundTimes" and "needPrint". Cancel finishes with
 * RESULT_CANCELED, and all view lookups go through findCachedView's map.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.util.NumberUtil;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 退货输入界面
 */

public final class PopPassProductInputActivity extends PopBaseActivity {
    /**
     * Maps each view id (boxed as Integer) to the View found for it; it is created on the first
     * findCachedView call.
     */
    private HashMap viewCache;
    /**
     * Upper limit on the count that OK accepts: -1 means unlimited, and 0 is used when the caller
     * sent no extra.
     */
    private int refundTimes;
    public NumberKeyboardFragment keyboardFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pass_product_input);
        refundTimes = getIntent().getIntExtra("refundTimes", 0);
        // -1 stands for an unlimited number of times
        if (refundTimes == -1) {
            // In unlimited mode this view is hidden, and the count field shows a label instead of
            // a number.
            TextView timesTv = (TextView) findCachedView(R.id.timesTv);
            timesTv.setVisibility(View.GONE);
            TextView refundTimesTv = (TextView) findCachedView(R.id.refundTimesTv);
            // This label text is never parsed, because on OK the unlimited branch replaces it with
            // "-1".
            refundTimesTv.setText(getString(R.string.not_limit_times));
        } else {
            TextView refundTimesTv = (TextView) findCachedView(R.id.refundTimesTv);
            refundTimesTv.setText(String.valueOf(refundTimes));
        }

        NumberKeyboardFragment instance = NumberKeyboardFragment.newInstance();
        keyboardFragment = instance;
        // Starts in mode 0, the same mode the amount row sets, because the amount field is the
        // first input target.
        keyboardFragment.setKeyboardMode(0);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The fragment is tagged with its class name when it is added into the keyboard container.
        ft.add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        TextView textView = (TextView) findCachedView(R.id.refundMoneyTv);
        keyboardFragment.setInputView(textView);
        keyboardFragment.setInputListener(new NumberKeyboardFragment.InputListener() {
            @Override
            public final void onInput(String str) {
                // Only the OK key leads to checking and finishing; every other key is ignored by
                // this listener.
                if (!NumberKeyboardFragment.KEY_OK.equals(str)) {
                    return;
                }
                TextView moneyTv = (TextView) findCachedView(R.id.refundMoneyTv);
                String refundMoney = moneyTv.getText().toString();
                TextView timesTv = (TextView) findCachedView(R.id.refundTimesTv);
                String timesText = timesTv.getText().toString();
                // The amount is only checked for being non-empty and is returned as the raw text,
                // without being parsed.
                boolean moneyEmpty = refundMoney.length() == 0;
                if (moneyEmpty) {
                    showMessage(getString(R.string.please_input_correct_money));
                } else {
                    boolean timesEmpty = timesText.length() == 0;
                    if (timesEmpty) {
                        showMessage(getString(R.string.please_input_correct_times));
                    } else {
                        if (refundTimes != -1) {
                            BigDecimal times = NumberUtil.toBigDecimal(timesText);
                            // With a limit of 3, "0" fails the zero check and "4" fails the limit
                            // check, while "2" passes.
                            if (times.compareTo(BigDecimal.ZERO) == 0 || Integer.parseInt(timesText) > refundTimes) {
                                showMessage(getString(R.string.please_input_correct_refund_times));
                                return;
                            }
                        } else {
                            // Substitutes the sentinel so that parseInt below gets a number and
                            // the caller receives -1 for unlimited, just as it sent.
                            timesText = "-1";
                        }
                        Intent intent = new Intent();
                        intent.putExtra("refundMoney", refundMoney);
                        // The count goes back as an int, while the amount goes back as a String.
                        intent.putExtra("refundTimes", Integer.parseInt(timesText));
                        CheckBox printCb = (CheckBox) findCachedView(R.id.printCb);
                        intent.putExtra("needPrint", printCb.isChecked());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        LinearLayout layout = (LinearLayout) findCachedView(R.id.refundMoneyLl);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getKeyboardFragment().setKeyboardMode(0);
                TextView moneyTv = (TextView) findCachedView(R.id.refundMoneyTv);
                getKeyboardFragment().setInputView(moneyTv);
            }
        });
        layout = (LinearLayout) findCachedView(R.id.refundTimesLl);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // In unlimited mode, taps on the count row are ignored, so the keyboard never
                // edits the label.
                if (refundTimes != -1) {
                    getKeyboardFragment().setKeyboardMode(1);
                    TextView timesTv = (TextView) findCachedView(R.id.refundTimesTv);
                    getKeyboardFragment().setInputView(timesTv);
                }
            }
        });
        layout = (LinearLayout) findCachedView(R.id.printLl);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CheckBox printCb = (CheckBox) findCachedView(R.id.printCb);
                // Lets a tap anywhere on the row toggle the checkbox, as if the box itself had
                // been clicked.
                printCb.performClick();
            }
        });
        TextView cancelBtn = (TextView) findCachedView(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    public final NumberKeyboardFragment getKeyboardFragment() {
        return keyboardFragment;
    }

    // Looks up a view by id once and caches it for later calls
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        // A null from findViewById is stored as well, but get returns null for it, so that id is
        // looked up again on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }
}
