/*
 * Shows a full-screen WebView that loads the address held in dalverexUtil.privacyPolicyUrl at the
 * moment the page is created.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalverex.Jp.utils.dalverexUtil;

/**
 * 隐私政策页
 */
public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(dalverexUtil.privacyPolicyUrl);
    }
}
