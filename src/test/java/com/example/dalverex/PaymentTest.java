package com.example.dalverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.dalverex.sdk.ui.PullPay;
import com.dalverex.stub.SdkServer;
import com.dalverex.test.AppTestBase;

import java.util.Map;

import org.junit.Test;

public class PaymentTest extends AppTestBase {

    /**
     * Starts a pay test from a player who has entered the game as role 9001 at level 35, then
     * clears game(), so the enter-game traffic is gone before the pay assertions read
     * lastGameMessage.
     */
    private void loggedInInGame() {
        newPhoneAccount("13800138000", null, ADULT);
        app.game("SDK_EnterGame", "9001_35");
        game().clear();
    }

    @Test
    public void enteringTheGameReportsAndStoresTheRole() {
        newPhoneAccount("13800138000", null, ADULT);
        app.game("SDK_EnterGame", "9001_35");
        // The data "9001_35" gives only role id and level; server id "1" and vip "0" are stored
        // although the data carries neither.
        assertEquals("9001", memory().getString("roleId", ""));
        assertEquals("35", memory().getString("level", ""));
        assertEquals("1", memory().getString("serverId", ""));
        assertEquals("0", memory().getString("vip", ""));
        Map<String, String> sent = app.server.last("v1/user/chooseRole");
        assertEquals("9001", sent.get("roleId"));
        assertEquals("35", sent.get("level"));
        assertEquals(app.server.user("13800138000").uid, sent.get("uid"));
    }

    @Test
    public void weChatPaymentOpensThePayPageAndAnUnpaidOrderFailsWhenThePlayerComesBack() {
        loggedInInGame();
        app.game("SDK_Pay", "gem100_A77");
        // The dialog matched here is the "_ver" layout, which topWindow prefers when the screen is
        // in portrait.
        assertEquals("dialog_payment_ver", app.topWindow());
        assertEquals("100钻石", app.text("tv_product_name"));
        assertEquals("6", app.text("tv_much_money"));
        // The points row offers 600 for a money price of 6.
        assertEquals("600积分", app.text("tv_jifen_num2"));
        assertEquals(View.VISIBLE, app.find("layout_jifen").getVisibility());

        app.tap("btn_wx");
        PullPay pay = app.activity(PullPay.class);
        SdkServer.Order order = app.server.orders().get(0);
        // btn_wx sends payType "1", and btn_zfb sends "2" (see aPaidAlipayOrderSucceeds).
        assertEquals("1", app.server.last("v1/order/payOrder").get("payType"));
        assertEquals("A77", app.server.last("v1/order/payOrder").get("cpOrder"));
        // The WebView loads the order's pay page by its order number. It sends as Referer the API
        // address with "/api/" removed.
        assertTrue(shadowOf(findWebView(pay)).getLastLoadedUrl().endsWith("/page/pay/" + order.no));
        assertEquals(app.server.api().replace("/api/", ""), shadowOf(findWebView(pay)).getLastAdditionalHttpHeaders().get("Referer"));

        // Coming back makes PullPay ask checkOrder about this order; the order was never marked
        // paid, so the game gets the failure callback and PullPay finishes.
        app.away();
        assertEquals(order.no, app.server.last("v1/order/checkOrder").get("orderNo"));
        assertEquals("SdkCallBacks.OnSdkPayFailure: 支付失败", lastGameMessage());
        assertTrue(pay.isFinishing());
    }

    /**
     * Expects the WebView to be the first child of the activity's content view; any other layout
     * makes the cast fail.
     */
    private static WebView findWebView(android.app.Activity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void aRefusedWeChatOrderFailsThePaymentAtOnce() {
        loggedInInGame();
        app.game("SDK_Pay", "gem999_A82");
        app.tap("btn_wx");
        assertEquals("商品不存在", lastToast());
        assertEquals("SdkCallBacks.OnSdkPayFailure: 支付失败", lastGameMessage());
        assertEquals("float ball", app.topWindow());
    }

    @Test
    public void aPaidAlipayOrderSucceeds() {
        loggedInInGame();
        app.game("SDK_Pay", "gem100_A78");
        app.tap("btn_zfb");
        assertEquals("2", app.server.last("v1/order/payOrder").get("payType"));
        // Marking the order paid before coming back is what lets checkOrder report success.
        app.server.markPaid(app.server.orders().get(0).no);
        app.away();
        assertEquals("SdkCallBacks.OnSdkPaySuccess: 支付成功", lastGameMessage());
    }

    @Test
    public void pointsPayOnlyWithEnoughPoints() {
        loggedInInGame();
        app.game("SDK_Pay", "gem100_A79");
        app.tap("tv_jifen_num2");
        assertEquals("积分不足", lastToast());
        assertEquals("SdkCallBacks.OnSdkPayFailure: 支付失败", lastGameMessage());

        app.server.givePoints("13800138000", 700);
        app.game("SDK_Pay", "gem100_A80");
        assertEquals("700", app.text("tv_jifen_num"));
        app.tap("tv_jifen_num2");
        assertEquals("积分支付成功", lastToast());
        assertEquals("SdkCallBacks.OnSdkPaySuccess: 支付成功", lastGameMessage());
        assertEquals(100, app.server.user("13800138000").points);
    }

    @Test
    public void pointsRowsAreHiddenWhenTheSwitchIsOffAndBackReportsFailure() {
        // With switchStatus "0" the points rows stay hidden, and img_back closes the dialog as a
        // failed payment.
        app.server.settings.put("switchStatus", "0");
        loggedInInGame();
        app.game("SDK_Pay", "gem100_A81");
        assertEquals(View.GONE, app.find("layout_jifen2").getVisibility());
        app.tap("img_back");
        assertEquals("SdkCallBacks.OnSdkPayFailure: 支付失败", lastGameMessage());
        assertEquals("float ball", app.topWindow());
    }
}
