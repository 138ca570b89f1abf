package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.os.Bundle;

import com.android.volley.toolbox.NetworkImageView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;

/** A product's picture (the stock query's and wholesale stock's image tap): the "url" extra shown whole; a tap closes it. */
public class BrowseImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_image);
        NetworkImageView image = (NetworkImageView) findViewById(R.id.image_iv);
        image.setImageUrl(getIntent().getStringExtra("url"), ManagerApp.getImageLoader());
        image.setOnClickListener(v -> finish());
    }
}
