/*
 * Shows a web page whose address comes from the "url" intent extra. onCreate reads that extra,
 * inflates the browser layout, finds its WebView by resource name and loads the address with
 * JavaScript enabled. Links followed inside the page stay in the same WebView instead of going to
 * another browser. Leaving the screen skips the transition animation.
 */
package com.norlavex.platform.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavex.support.utils.ResUtil;

@SuppressLint({"SetJavaScriptEnabled"})
public class AGPBrowserAcitivity extends Activity {

    private int webViewId;
    private String url;
    private WebView webView;

    private void initWebView() {
        // This must run after setContentView, because findViewById searches only the inflated
        // layout.
        webViewId = ResUtil.getId(this, "wv_browser");
        webView = (WebView) findViewById(webViewId);
    }

    private void loadUrlFromIntent() {
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This only reads the extra. The page is loaded at the end of onCreate, once the WebView
        // is found and configured.
        loadUrlFromIntent();
        setContentView(ResUtil.getLayoutId(this, "egls_agp_browser_layout"));
        initWebView();
        webView.getSettings().setJavaScriptEnabled(true);  //设置WebView属性，能够执行Javascript脚本
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                view.loadUrl(url);  //使用当前WebView处理跳转
                return true;  //true表示此事件在此处被处理
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing zero for both animations turns off the transition when this screen leaves the
        // foreground.
        overridePendingTransition(0, 0);
    }
}
