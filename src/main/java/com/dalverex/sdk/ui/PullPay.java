/*
 * Reads the pay address, the Referer value and the order number from the starting Intent, and
 * shows the page in a WebView with JavaScript on. The order number is kept for onRestart, which
 * runs each time the activity returns to the front after being stopped. That query posts the saved
 * token and device fields. It then passes 1 when the reply's code is "1" and 2 otherwise, and
 * closes the page.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.dalverexUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页：loads the pay address; links of other schemes (weixin://, alipays://) go to the system.
 * When the player comes back, the order is checked and the result goes to PaymentDialog.
 */
public class PullPay extends Activity {
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payUrl = getIntent().getStringExtra("Payurl");
        String host = getIntent().getStringExtra("host");
        orderNo = getIntent().getStringExtra("orderNo");
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load web addresses itself.
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PullPay.this, "未安装支付应用", Toast.LENGTH_SHORT).show();
                }
                // true stops the WebView from loading a scheme it cannot show, whether or not
                // another app took it.
                return true;
            }
        });
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Referer", host);
        // The Referer header goes only with this first load, not with pages the WebView loads
        // after it.
        webView.loadUrl(payUrl, headers);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The token comes from the same LoginMemory preferences as the account list; when none is
        // saved, the header value is just Bearer.
        SharedPreferences prefs = getSharedPreferences("LoginMemory", MODE_PRIVATE);
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("authorization", "Bearer" + prefs.getString("access_token", ""));
        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("orderNo", orderNo);
        bodyParams.put("gameId", dalverexUtil.getInstance().GAME_ID);
        bodyParams.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
        bodyParams.put("gameVersion", dalverexUtil.getInstance().getVersionName(this));
        bodyParams.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
        bodyParams.put("ssaid", dalverexUtil.getAndroidId(this));
        bodyParams.put("oaid", dalverexUtil.getInstance().OAID);
        bodyParams.put("deviceName", dalverexUtil.getInstance().getSystemModel());
        bodyParams.put("clientType", "");
        OkhttpUtil.postHeader(dalverexUtil.getInstance().payResult, headParams, bodyParams, new CallBack() {
            @Override
            public void onResponse(String response, int id) {
                // 2 is the default, so a reply whose code is not "1", that is not JSON, or that
                // lacks code counts as 2.
                int result = 2;
                try {
                    if ("1".equals(new JSONObject(response).getString("code"))) {
                        result = 1;
                    }
                } catch (JSONException e) {
                    LogUtil.w("订单查询解析失败" + e);
                }
                PaymentDialog.notifyPayResult(result);
                finish();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                PaymentDialog.notifyPayResult(2);
                finish();
            }
        });
    }
}
