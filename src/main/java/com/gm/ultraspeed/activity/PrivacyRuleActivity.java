/*
 * Shows a privacy policy web page under a toolbar whose close icon finishes the screen. onCreate
 * inflates the layout and then setupViews picks one of two URLs from the country code returned by
 * AppInfoUtils and loads it into the WebView. A WebViewClient keeps later link taps inside that
 * same WebView, and JavaScript is turned on for the page.
 */
package com.gm.ultraspeed.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gm.ultraspeed.util.AppInfoUtils;
import com.ultraspeed.vpn1.R;

public class PrivacyRuleActivity extends Activity {

    private WebView webView;
    private Toolbar toolbar;

    // 第一个是非中国地区要显示的隐私条款文档
    // 第二个是中国地区要显示的隐私条款文档
    private String[] policyUrls = new String[]{"http://www.vpnvendor.example/en/mprivacypolicy.html",
            "http://www.vpnvendor.example/mprivacypolicy.html"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_rule);
        setupViews();
    }


    private void setupToolbar(Toolbar toolbar){
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
    }

    public void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        webView = (WebView) findViewById(R.id.webview);
        // equals is called on the returned code, so getCountryCode must not return null here or
        // setupViews throws a NullPointerException.
        String countryCode = AppInfoUtils.getCountryCode(this);
        String urlStr = "";
        if (countryCode.equals("CN")) {
            urlStr = policyUrls[1];  //输入对应的用户协议url
        } else {
            urlStr = policyUrls[0];  //输入对应的用户协议url
        }
        webView.loadUrl(urlStr);
        // Loading the URL in the given view and returning true keeps every followed link in this
        // screen, rather than handing the link to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }
}
