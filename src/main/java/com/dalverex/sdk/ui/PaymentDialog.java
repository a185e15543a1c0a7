/*
 * Shows a payment sheet for one product and carries a purchase through to a result. The
 * constructor reads the role and server ids from the "LoginMemory" preferences, shows the dialog,
 * and requests product info; a success response passes through the handler, which fills the views.
 * A click on the WeChat button, the Alipay button or the points text sends requestPay with type
 * "1", "2" or "3" and shows a loading dialog. Types 1 and 2 hand off to the PullPay activity,
 * while type 3 settles inside the callback. Every outcome goes to the game through one static
 * OnpayListener via notifyPayResult, which other code can also call.
 */
package com.dalverex.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.Listeners.OnpayListener;
import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.dalverexUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDialog implements View.OnClickListener {
    private Activity activity;
    private AlertDialog dialog;
    private SharedPreferences prefs;
    private LoadingDialog loadingDialog;
    private TextView productNameText, moneyText, pointsText, money1Text, payPointsText;
    private Button wechatButton, alipayButton;
    private LinearLayout pointsLayout, pointsLayout2, pointsLayout3;
    private ImageView backImage;
    /**
     * Static, so each new PaymentDialog replaces it, and notifyPayResult always reports to the
     * listener of the most recently constructed dialog.
     */
    private static OnpayListener payListener;
    /**
     * The product fields are written by the handler from the product-info response; resultCode
     * keeps the code of the last product-info reply.
     */
    private String serverId, roleId, resultCode, cpOrder, percent, sku, productName, amount, money, points, payPoints, switchStatus;
    private String cText = "";

    /**
     * Everything the requests need is passed in here, because initDialog at the end shows the
     * dialog and starts the network request before the constructor returns.
     */
    public PaymentDialog(Activity activity, String sku, String cpOrder, String cText, OnpayListener listener) {
        this.activity = activity;
        payListener = listener;
        prefs = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);

        this.sku = sku;
        // Both ids fall back to the empty string when no login has stored them, and are then sent
        // empty in both requests.
        roleId = prefs.getString("roleId", "");
        serverId = prefs.getString("serverId", "");
        this.cpOrder = cpOrder;
        this.cText = cText;

        initDialog();
    }

    /**
     * Maps result codes to callbacks: 1 calls success and 2 calls failed; any other value, such as
     * 0 or 3, is only logged and reports nothing.
     */
    public static void notifyPayResult(int result) {
        if (payListener == null) {
            LogUtil.w("没有监听到支付信息");
            return;
        }
        LogUtil.w("有监听的数据：" + result);
        if (result == 1) {
            payListener.success("支付成功");
        } else if (result == 2) {
            payListener.failed("支付失败");
        }
    }

    /**
     * Posts the sku with the role, server and device fields. On code "1" it does not touch the
     * views; it forwards the raw response string to the handler as message 1 under the bundle key
     * "JsonParse".
     */
    public void requestProductInfo() {
        String token = prefs.getString("access_token", "");

        HashMap<String, String> headParams = new HashMap<>();
        // The token is empty when none is stored, so the header then carries only the Bearer
        // prefix.
        headParams.put("authorization", "Bearer" + token);

        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("sku", sku);
        bodyParams.put("serverId", serverId);
        bodyParams.put("roleId", roleId);
        bodyParams.put("gameId", dalverexUtil.getInstance().GAME_ID);
        bodyParams.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
        bodyParams.put("gameVersion", dalverexUtil.getInstance().getVersionName(activity));
        bodyParams.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
        bodyParams.put("ssaid", dalverexUtil.getAndroidId(activity));
        bodyParams.put("oaid", dalverexUtil.getInstance().OAID);
        bodyParams.put("deviceName", dalverexUtil.getInstance().getSystemModel());
        bodyParams.put("clientType", "");

        // The onError body is empty, so a failed request leaves the placeholder texts from
        // initDialog on screen.
        OkhttpUtil.postHeader(dalverexUtil.getInstance().getProductInfo, headParams, bodyParams, new CallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If the reply lacks "code", getString throws, and the catch below only prints
                    // the trace.
                    resultCode = jsonObject.getString("code");
                    Log.d("game_sdk", "onResponse——: " + resultCode);

                    // Android's org.json getString turns a numeric value into text, so both
                    // "code":"1" and "code":1 take this branch.
                    if ("1".equals(resultCode)) {
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        bundle.putString("JsonParse", response);
                        msg.setData(bundle);
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        // Other codes only log the server's msg; the dialog stays open showing the
                        // placeholders.
                        String msg = jsonObject.getString("msg");
                        LogUtil.k("获取商品信息失败" + msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the same fields as requestProductInfo, plus cpOrder, payType and cText. payType is
     * final so the callback can choose its branch by it.
     */
    public void requestPay(final String payType) {
        String token = prefs.getString("access_token", "");
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("authorization", "Bearer" + token);

        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("sku", sku);
        bodyParams.put("serverId", serverId);
        bodyParams.put("roleId", roleId);
        bodyParams.put("cpOrder", cpOrder);
        bodyParams.put("payType", payType);
        bodyParams.put("cText", cText);
        bodyParams.put("gameId", dalverexUtil.getInstance().GAME_ID);
        bodyParams.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
        bodyParams.put("gameVersion", dalverexUtil.getInstance().getVersionName(activity));
        bodyParams.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
        bodyParams.put("ssaid", dalverexUtil.getAndroidId(activity));
        bodyParams.put("oaid", dalverexUtil.getInstance().OAID);
        bodyParams.put("deviceName", dalverexUtil.getInstance().getSystemModel());
        bodyParams.put("clientType", "");

        OkhttpUtil.postHeader(dalverexUtil.getInstance().selectPay, headParams, bodyParams, new CallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure reports failure, closes both dialogs and shows the "payment
                // error, contact support" toast.
                notifyPayResult(2);
                dismissLoadingDialog();
                dialog.dismiss();
                Toast.makeText(activity, "支付异常，请联系客服", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // Types "1" and "2" open PullPay with the returned url, orderNo and host; the
                    // result reaches the game later through notifyPayResult. A non-"1" code fails
                    // the payment as the points branch does.
                    if ("1".equals(payType) || "2".equals(payType)) {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if ("1".equals(code)) {     //获取成功
                            // Both dialogs close before PullPay starts, so the payment screen is
                            // not left behind it.
                            dismissLoadingDialog();
                            dialog.dismiss();
                            JSONObject data = jsonObject.getJSONObject("data");
                            String url = data.getString("url");
                            String orderNo = data.getString("orderNo");
                            String host = data.getString("host");

                            Intent intent = new Intent(activity, PullPay.class);
                            intent.putExtra("Payurl", url);
                            intent.putExtra("orderNo", orderNo);
                            intent.putExtra("host", host);
                            activity.startActivity(intent);
                        } else {
                            refusePayment(jsonObject);
                        }

                    } else { //积分支付切换
                        // Any other payType lands here; onClick only sends "3". On code "1" the
                        // payment counts as done: success is reported at once, the jifen_tips2
                        // string is shown and both dialogs close.
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if ("1".equals(code)) {
                            notifyPayResult(1);
                            Toast.makeText(activity, MResource.getIdByName(activity, "string", "jifen_tips2"), Toast.LENGTH_SHORT).show();
                            dismissLoadingDialog();
                            dialog.dismiss();
                        } else {
                            refusePayment(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks keys such as data.url, fails the
                    // payment and closes both dialogs without a toast.
                    e.printStackTrace();
                    notifyPayResult(2);
                    dismissLoadingDialog();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * A refused order fails the payment, closes both dialogs and shows the server's msg.
     */
    private void refusePayment(JSONObject jsonObject) throws JSONException {
        notifyPayResult(2);
        dialog.dismiss();
        dismissLoadingDialog();
        String msg = jsonObject.getString("msg");
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the PaymentDialog,
     * and handleMessage runs there. As a field initializer, it exists before the constructor body
     * reaches initDialog and requestProductInfo.
     */
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String msgData = msg.getData().getString("JsonParse");
                try {
                    JSONObject jsonObject = new JSONObject(msgData);
                    // All seven fields are read before any view changes, so one missing key throws
                    // before the first setText and leaves the placeholders.
                    JSONObject parseObject = jsonObject.getJSONObject("data");
                    productName = parseObject.getString("name");
                    amount = parseObject.getString("amount");
                    percent = parseObject.getString("percent");
                    money = parseObject.getString("money");
                    points = parseObject.getString("points");
                    payPoints = parseObject.getString("payPoints");
                    switchStatus = parseObject.getString("switchStatus");

                    productNameText.setText(productName);
                    moneyText.setText(amount);
                    money1Text.setText(money);
                    pointsText.setText(points);
                    // payPoints gets the points suffix; with payPoints "50", the text reads 50
                    // followed by that suffix.
                    payPointsText.setText(payPoints + "积分");

                    // Only "1" shows the three points layouts; any other value, including a
                    // missing or "0" status, hides them. The button backgrounds are the same in
                    // both branches.
                    if ("1".equals(switchStatus)) {
                        pointsLayout.setVisibility(View.VISIBLE);
                        pointsLayout2.setVisibility(View.VISIBLE);
                        pointsLayout3.setVisibility(View.VISIBLE);
                        wechatButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "weixinzhifu2"));
                        alipayButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "zhifubao2"));
                    } else {
                        pointsLayout.setVisibility(View.GONE);
                        pointsLayout2.setVisibility(View.GONE);
                        pointsLayout3.setVisibility(View.GONE);
                        wechatButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "weixinzhifu2"));
                        alipayButton.setBackgroundResource(MResource.getIdByName(activity, "drawable", "zhifubao2"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Builds the dialog by orientation. Landscape uses dialog_payment, centered, at half the width
     * and two-thirds of the height, so a 1920x1080 screen gives 960x720. Portrait uses
     * dialog_payment_ver at the bottom, full width and half the height, so a 2340-pixel-high
     * screen gives 1170.
     */
    public void initDialog() {
        prefs = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, MResource.getIdByName(activity, "style", "AlertDialog_PopupWindow"));
        builder.setTitle(null);
        if (dalverexUtil.getInstance().isLandscape(activity)) {
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "dialog_payment"), null));
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            // show comes before findViewById, because an AlertDialog installs the view passed to
            // setView only when it is shown; a lookup before this returns null.
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                // Integer arithmetic: the multiplication runs first, then truncating division, so
                // an odd 1081 gives 540.
                int width = displayMetrics.widthPixels * 1 / 2;
                int height = displayMetrics.heightPixels * 2 / 3;
                window.setLayout(width, height);
            }
        } else {
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "dialog_payment_ver"), null));
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = displayMetrics.heightPixels * 1 / 2;
                window.setLayout(width, height);
            }
        }

        // Not cancelable, so the back key does nothing. The dialog closes only through the back
        // image or one of the payment outcomes.
        dialog.setCancelable(false);

        // Ids are resolved by name through MResource. If a layout lacks one, findViewById returns
        // null and the setOnClickListener calls below throw.
        productNameText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_product_name"));
        moneyText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_much_money"));
        pointsText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_jifen_num"));
        payPointsText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_jifen_num2"));
        money1Text = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_much_money1"));
        wechatButton = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_wx"));
        alipayButton = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_zfb"));
        backImage = dialog.findViewById(MResource.getIdByName(activity, "id", "img_back"));
        pointsLayout = dialog.findViewById(MResource.getIdByName(activity, "id", "layout_jifen"));
        pointsLayout2 = dialog.findViewById(MResource.getIdByName(activity, "id", "layout_jifen2"));
        pointsLayout3 = dialog.findViewById(MResource.getIdByName(activity, "id", "layout_jifen3"));

        wechatButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        // The pay-points text is the clickable control for a points payment.
        payPointsText.setOnClickListener(this);
        backImage.setOnClickListener(this);

        // These placeholders stay on screen until the handler replaces them, and they remain if
        // the product request fails.
        productNameText.setText("获取失败");
        moneyText.setText("???");
        money1Text.setText("???");

        // The request goes out last, after every view field is assigned, so the handler never
        // writes to an unset field.
        requestProductInfo();
    }

    /**
     * Does nothing if no loading dialog was ever created or if it is already hidden.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Always builds a new LoadingDialog and dismisses any earlier one first, so only one is
     * showing. It cannot be cancelled, so it stays until a pay callback dismisses it.
     */
    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this.activity).setCancelable(false).setCanceledOnTouchOutside(false).build();
        } else {
            loadingDialog.dismiss();
            loadingDialog = new LoadingDialog.Builder(this.activity).setCancelable(false).setCanceledOnTouchOutside(false).build();
        }
        loadingDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each payment branch overwrites this default, and a click on any other view sends
        // nothing.
        String payType = "1";
        if (v.getId() == MResource.getIdByName(activity, "id", "btn_wx")) {      //微信支付
            payType = "1";

            // The request is sent first and the loading dialog is shown after it, in all three
            // payment branches.
            requestPay(payType);
            showLoadingDialog();
        } else if (v.getId() == MResource.getIdByName(activity, "id", "btn_zfb")) {      //支付宝支付
            payType = "2";

            requestPay(payType);
            showLoadingDialog();
        } else if (v.getId() == MResource.getIdByName(activity, "id", "tv_jifen_num2")) {      //积分支付
            payType = "3";

            requestPay(payType);
            showLoadingDialog();
        } else if (v.getId() == MResource.getIdByName(activity, "id", "img_back")) {      //返回
            // The back image closes the dialog and calls failed on the listener directly, not
            // through notifyPayResult.
            dialog.dismiss();
            payListener.failed("支付失败");
        }
    }
}
