/*
 * Collects a card number and returns it to the caller as the "card_no" extra with RESULT_OK. The
 * editCardNo field can be filled three ways: typed on the embedded NumberKeyboardFragment, set
 * from a qrCode extra returned for request 58, or replaced by type 1 or type 5 InputEvent data
 * received on the bus while resumed. Both card readers run only between onResume and onPause, and
 * the static isActive flag mirrors that window. Pressing OK accepts the field only when it is
 * non-empty and numeric.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.MoneyUtil;

import com.squareup.otto.Subscribe;

import app.display.AppLogger;

import app.navigation.KeyboardHelper;

import reader.CardReader;
import device.reader.MagcardReader;

public class SwipingCardActivity extends BaseActivity {
    @Bind(R.id.edit_card_no)
    TextView editCardNo;
    @Bind(R.id.camera_ib)
    ImageButton cameraIb;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;

    /**
     * Set in onResume and cleared in onPause, together with starting and stopping both readers.
     */
    public static boolean isActive;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 58 with RESULT_OK copies the returned qrCode into the field. The code is
        // not validated here, so pressing OK still checks it.
        if (requestCode == 58 && resultCode == Activity.RESULT_OK) {
            String qrCode = data.getStringExtra("qrCode");
            editCardNo.setText(qrCode);
        }
    }

    @OnClick({R.id.camera_ib})
    public void onClick(View view) {
        if (view.getId() == R.id.camera_ib) {
            KeyboardHelper.startScan(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swiping_card);
        ButterKnife.bind(this);
        initTitleBar();

        NumberKeyboardFragment numberKeyboardFragment = NumberKeyboardFragment.newInstance();
        numberKeyboardFragment.setInputListener(new NumberKeyboardFragment.InputListener() {
            @Override
            public void onInput(String key) {
                if (key.equals("OK")) {
                    String cardNo = editCardNo.getText().toString();
                    AppLogger.logWithTag("dev", "cardNo length >>>>>>>>>> " + cardNo.length());
                    // An empty field shows the toast and returns nothing; a numeric one is
                    // returned and the activity finishes.
                    if (!TextUtils.isEmpty(cardNo) && MoneyUtil.isNumeric(cardNo)) {
                        Intent intent = new Intent();
                        intent.putExtra("card_no", cardNo);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        showToastMessage("请先输入卡号!");
                    }
                }
            }
        });
        addFragment(numberKeyboardFragment, R.id.keyboard_fl, false);
        numberKeyboardFragment.setKeyboardMode(1);
        numberKeyboardFragment.setInputView(editCardNo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // The readers start on every resume and stop in onPause, so neither one reads while
        // another screen is in front.
        CardReader.getInstance().startRead();
        MagcardReader.getInstance().startRead();
    }

    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        // Events that arrive while paused are dropped.
        if (!resumed) {
            return;
        }

        String data = event.getData();
        int type = event.getType();
        if ((type == 1) || (type == 5)) {
            AppLogger.logWithTag("dev", "input event data length ========= " + data.length());
            // The text is replaced only when it differs, so a repeated identical event leaves the
            // field untouched.
            if (!data.equals(editCardNo.getText().toString())) {
                editCardNo.setText(data);
            }
        }
    }

    @Override
    protected void onPause() {
        isActive = false;
        CardReader.getInstance().stopRead();
        MagcardReader.getInstance().stopRead();
        super.onPause();
    }

}
