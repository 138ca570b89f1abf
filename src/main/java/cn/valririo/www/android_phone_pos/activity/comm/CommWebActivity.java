package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Shows an H5 page of the back office (stock flow, order goods, partner, stocktaking reports...)
 * in a web view. Extras: "args_url" the page (required), "title" a fixed title (when absent the
 * page's own title is shown), "showBack" whether the title bar shows the back arrow. Back first
 * walks the page history, then closes the screen.
 */
public class CommWebActivity extends BaseActivity {

    private WebView webView;
    private TextView titleTv;
    private boolean fixedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_web);
        afterSetContentView();

        titleTv = findViewById(R.id.title_tv);
        webView = findViewById(R.id.web_view);

        String url = getIntent().getStringExtra("args_url");
        if (TextUtils.isEmpty(url)) {
            showToast(R.string.parameter_error);
            finish();
            return;
        }
        fixedTitle = getIntent().hasExtra("title");
        if (fixedTitle) {
            titleTv.setText(getIntent().getStringExtra("title"));
        }
        findViewById(R.id.left_iv).setVisibility(getIntent().getBooleanExtra("showBack", true) ? View.VISIBLE : View.INVISIBLE);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!fixedTitle) {
                    titleTv.setText(title);
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onTitleLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
