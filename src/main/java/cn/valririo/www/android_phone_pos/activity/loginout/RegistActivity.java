/*
 * Registration form screen for an account and its store. The fields are filled by ButterKnife from
 * the activity_accout_regist layout. onCreate sets that layout, binds the fields and then sets the
 * title text. The confirm button's clicks are routed to onClick by the generated binder.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

import me.grantland.widget.AutofitTextView;

public class RegistActivity extends BaseActivity {
    /**
     * Bound fields are not private, because the generated binder in this package assigns them
     * directly. Each id must match that binder's lookup.
     */
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.account_et)
    EditText accountEt;
    @Bind(R.id.psw_et)
    EditText pswEt;
    @Bind(R.id.psw_again_et)
    EditText pswAgainEt;
    @Bind(R.id.qq_et)
    EditText qqEt;
    @Bind(R.id.tel_et)
    EditText telEt;
    @Bind(R.id.store_name_et)
    EditText storeNameEt;
    @Bind(R.id.trade_tv)
    TextView tradeTv;
    @Bind(R.id.trade_ll)
    LinearLayout tradeLl;
    @Bind(R.id.city_tv)
    TextView cityTv;
    @Bind(R.id.city_ll)
    LinearLayout cityLl;
    @Bind(R.id.addr_et)
    EditText addrEt;
    @Bind(R.id.ok_btn)
    Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accout_regist);
        // Binding has to follow setContentView, since the required lookups search the layout just
        // set. Until this line titleTv is null, so the next line relies on this order.
        ButterKnife.bind(this);
        titleTv.setText(R.string.account_login_regist);
    }

    /**
     * The annotation names this method as the target of the listener the binder attaches to
     * ok_btn.
     */
    @OnClick(R.id.ok_btn)
    public void onClick() {
    }
}
