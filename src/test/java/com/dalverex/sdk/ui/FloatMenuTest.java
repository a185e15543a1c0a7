/*
 * Drives the floating ball and the menus it opens, from the point where an account has just logged
 * in. Each test builds its account with newPhoneAccount or newTapTapAccount, taps controls by
 * their resource id name through app, and checks several things: the top window, view text and
 * visibility, the last toast, LoginMemory entries and what app.server holds. Two private helpers
 * read state that no single view shows: whether any window holds the ball, and which logout codes
 * the SDK wrote to the log. A dialog's controls can be found only after the tap that opened it, so
 * the steps in each test must keep their order.
 */
package com.dalverex.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalverex.test.AppTestBase;
import com.taptap.sdk.TapLoginHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FloatMenuTest extends AppTestBase {

    /**
     * Looks through every window app reports, not just the top one, so the ball is found even
     * while a menu dialog covers it. Returns true at the first window holding a view with the id
     * named float_ball, which is resolved from the app's resources at run time.
     */
    private boolean ballShown() {
        for (View window : app.windows()) {
            if (window.findViewById(app.app.getResources().getIdentifier("float_ball", "id", app.app.getPackageName())) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the part after "Logout_listener: " from each game_sdk log message whose code starts
     * with 10, in log order. A message "Logout_listener: 102" adds "102". Tests compare the whole
     * list with List.of, so a repeated or extra code fails them.
     */
    private List<String> logoutCodes() {
        List<String> codes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game_sdk")) {
            if (item.msg.startsWith("Logout_listener: 10")) {
                codes.add(item.msg.substring("Logout_listener: ".length()));
            }
        }
        return codes;
    }

    @Test
    public void theBallOpensTheMenuAndHidingItLastsUntilTheNextLogin() {
        // A null password skips setting one, so this account logs in by phone alone.
        newPhoneAccount("13800138000", null, ADULT);
        app.tap("float_ball");
        assertEquals("dialog_float_ver", app.topWindow());
        assertEquals("138****8000", app.text("tv_userinfo"));
        assertEquals(View.VISIBLE, app.find("layout_qianbao").getVisibility());
        // Opening the menu leaves the qq entry in LoginMemory set to the number that the customer
        // service dialog later shows in its own test.
        assertEquals("800012345", memory().getString("qq", ""));
        app.tap("tv_fuli");
        // Both entries are checked only by the toast each one shows.
        assertEquals("功能开发中", lastToast());
        app.tap("tv_youxidongtai");
        assertEquals("功能开发中", lastToast());

        // Hiding removes the ball from every window. The next SDK_Login auto-logs in, which raises
        // the game's message count from 1 to 2, and the ball comes back.
        app.tap("tv_hide_float");
        assertFalse(ballShown());
        app.game("SDK_Login", "");
        // The auto-login does not finish at once, so the test polls for up to 6000 ms.
        app.waitFor("auto-login", () -> game().size() == 2, 6000);
        assertTrue(ballShown());
        app.tap("float_ball");
        // Back from the menu closes it and leaves the ball as the top window.
        app.tap("img_back");
        assertEquals("float ball", app.topWindow());
    }

    @Test
    public void theWalletRowIsHiddenWhenPointsAreSwitchedOff() {
        // The setting is changed on the server before the game starts. With switchStatus "0", the
        // wallet row is GONE rather than INVISIBLE, while under the defaults of the first test it
        // is VISIBLE.
        app.server.settings.put("switchStatus", "0");
        newTapTapAccount(ADULT);
        app.tap("float_ball");
        // A TapTap account shows a fixed player name where a phone account shows its masked
        // number.
        assertEquals("TapTap玩家", app.text("tv_userinfo"));
        assertEquals(View.GONE, app.find("layout_qianbao").getVisibility());
    }

    @Test
    public void settingsShowTheMaskedAccountAndSetThenChangeThePassword() {
        newPhoneAccount("13800138000", null, ADULT);
        app.tap("float_ball");
        app.tap("tv_setting");
        assertEquals("dialog_person_setting_ver", app.topWindow());
        // The name and ADULT number typed by passRealName come back masked, keeping only their
        // first and last characters.
        assertEquals("张** 110*****34", app.text("tv_Idcard_num"));
        assertEquals("换绑手机", app.text("tv_Phone_tips"));
        assertEquals("138****8000", app.text("tv_phone_num"));
        assertEquals("设置密码", app.text("set_psw_tips"));

        // No password was set when the account was made, so this row opens the set-password
        // dialog. Success returns to the settings dialog, whose row label has changed.
        app.tap("layout_set_psw");
        app.type("edt_set_psw", "abc123");
        app.type("edt_set_psw_again", "abc123");
        app.tap("confirm_set_psw");
        assertEquals("密码设置成功", lastToast());
        assertEquals("dialog_person_setting_ver", app.topWindow());
        assertEquals("修改密码", app.text("set_psw_tips"));

        // SDK_Logout is sent before the change, and exactly one logout code, 102, is expected once
        // the change succeeds.
        app.game("SDK_Logout", "");
        app.tap("layout_set_psw");
        assertEquals("dialog_change_psw_ver", app.topWindow());
        // The checks run in order: empty fields, new passwords that differ, a wrong old password,
        // then success. Each failure keeps the dialog, so the same fields are typed over.
        app.tap("btn_Change_psw");
        assertEquals("请输入密码", lastToast());
        app.type("edit_old_psw", "abc123");
        app.type("edit_new_psw", "new456");
        app.type("edit_new_psw2", "new789");
        app.tap("btn_Change_psw");
        assertEquals("两次输入的密码不一致", lastToast());
        app.type("edit_old_psw", "bad000");
        app.type("edit_new_psw2", "new456");
        app.tap("btn_Change_psw");
        assertEquals("旧密码错误", lastToast());
        app.type("edit_old_psw", "abc123");
        app.tap("btn_Change_psw");
        assertEquals("修改成功,请重新登录", lastToast());
        // Success updates both the server's record and the remembered password in Password_num2.
        assertEquals("new456", app.server.user("13800138000").password);
        assertEquals("new456", memory().getString("Password_num2", ""));
        assertEquals(List.of("102"), logoutCodes());
    }

    @Test
    public void aPhoneIsChangedWithTheOldPhonesCodeThenTheNewOnes() {
        newPhoneAccount("13800138000", null, ADULT);
        app.tap("float_ball");
        app.tap("tv_setting");
        app.tap("layout_Phone");
        assertEquals("dialog_change_binding_ver", app.topWindow());
        assertEquals("138****8000", app.text("tv_person_phone_num"));
        // Confirming before any code is typed only shows a toast.
        app.tap("btn_confirm_put");
        assertEquals("请输入验证码", lastToast());
        // The old number's code is read from the server's last SMS to it. Only after that code is
        // confirmed does the dialog for the new number open.
        app.tap("btn_get_code");
        app.type("verify_code_view", app.server.lastSms("13800138000"));
        app.tap("btn_confirm_put");
        assertEquals("dialog_binding_phone_ver", app.topWindow());

        app.type("edit_Phone_num", "13900139000");
        app.tap("btn_get_code");
        // The get-code button stays disabled while its countdown runs.
        assertFalse(app.find("btn_get_code").isEnabled());
        app.type("edit_code", app.server.lastSms("13900139000"));
        app.tap("btn_confirm_put");
        assertEquals("绑定成功", lastToast());
        assertEquals("dialog_person_setting_ver", app.topWindow());
        // After binding, both Phone_Num and Phone_num2 hold the new number, and the server finds
        // the user by it.
        assertEquals("13900139000", memory().getString("Phone_Num", ""));
        assertEquals("13900139000", memory().getString("Phone_num2", ""));
        assertEquals("13900139000", app.server.user("13900139000").mobile);
    }

    @Test
    public void anAccountWithoutAPhoneBindsOneAndBackLeadsToTheSettings() {
        newTapTapAccount(ADULT);
        app.tap("float_ball");
        app.tap("tv_setting");
        assertEquals("绑定手机", app.text("tv_Phone_tips"));
        // A TapTap account has no phone, so the row label asks to bind one and the password row is
        // GONE.
        assertEquals(View.GONE, app.find("linearlaout_setpsw").getVisibility());
        app.tap("layout_Phone");
        app.tap("btn_confirm_put");
        assertEquals("请输入手机号", lastToast());
        // Back from the bind dialog returns to the settings dialog.
        app.tap("img_back");
        assertEquals("dialog_person_setting_ver", app.topWindow());

        app.tap("layout_Phone");
        app.type("edit_Phone_num", "13700137000");
        app.tap("btn_get_code");
        // A code was requested but none typed, so confirming is refused.
        app.tap("btn_confirm_put");
        assertEquals("验证码不能为空", lastToast());
        app.type("edit_code", app.server.lastSms("13700137000"));
        app.tap("btn_confirm_put");
        assertEquals("绑定成功", lastToast());
        assertEquals("13700137000", app.server.user("13700137000").mobile);
        // After a successful bind, back leads to the float menu, one level above the settings
        // dialog reached by back at the start of this test.
        app.tap("img_back");
        assertEquals("dialog_float_ver", app.topWindow());
    }

    @Test
    public void theWalletShowsThePlayersPointsOrThatTheyCouldNotBeRead() {
        newPhoneAccount("13800138000", null, ADULT);
        // The points are given on the server before the wallet opens, so the wallet shows 50.
        app.server.givePoints("13800138000", 50);
        app.tap("float_ball");
        app.tap("tv_money");
        assertEquals("dialog_wallet_ver", app.topWindow());
        assertEquals("50", app.text("tv_jifen_num"));
        app.tap("img_back");

        // With an access_token the server does not hold, the next wallet request fails, and the
        // points field shows the failure text instead of a number.
        memory().edit().putString("access_token", "expired").commit();
        app.tap("tv_money");
        assertEquals("积分获取失败", app.text("tv_jifen_num"));
    }

    @Test
    public void customerServiceOpensAndClosesEachCategorysAnswer() {
        newPhoneAccount("13800138000", null, ADULT);
        app.tap("float_ball");
        app.tap("tv_kefu");
        assertEquals("dialog_customer_ver", app.topWindow());
        assertEquals("客服QQ:800012345", app.text("tv_kefu"));
        // The list starts with 3 rows, one for each category. Tapping the group row at index 2
        // inserts its answer row, making 4, and tapping it again removes that row.
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) app.find("Recycler_view");
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("账号问题", app.text("tv_faq_group"));
        app.tap("tv_faq_group", 2);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("充值未到账请提供订单号", app.text("tv_faq_item"));
        app.tap("tv_faq_group", 2);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void switchingAccountSignsTapTapOutAndTellsTheGame() {
        newTapTapAccount(ADULT);
        // SDK_Logout is sent before the switch, and one code, 101, is expected after it.
        app.game("SDK_Logout", "");
        app.tap("float_ball");
        app.tap("tv_change_account");
        assertEquals("dialog_change_acount_ver", app.topWindow());
        // Cancel returns to the menu. Confirming clears TapTap's current token, logs 101 and
        // leaves the ball on top.
        app.tap("tv_cancel");
        assertEquals("dialog_float_ver", app.topWindow());
        app.tap("tv_change_account");
        app.tap("btn_confirm");
        assertNull(TapLoginHelper.getCurrentAccessToken());
        assertEquals(List.of("101"), logoutCodes());
        assertEquals("float ball", app.topWindow());

        // signed out of TapTap, the next login cannot go through it by itself: the dialog opens
        app.game("SDK_Login", "");
        app.waitFor("the login dialog", () -> "dialog_phone_login_ver".equals(app.topWindow()), 6000);
    }
}
