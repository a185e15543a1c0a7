/*
 * Tests the SDK's login dialogs from the game's SDK_Login message onward. The paths covered are
 * first phone-code login, password login with its remembered accounts, password reset, TapTap
 * sign-in, auto-login on a later SDK_Login, logins while app.server is down, and role login. Each
 * test starts the game through AppTestBase, drives views by id name and checks several things: the
 * top window, toasts, LoginMemory entries, the requests app.server recorded, and the messages the
 * SDK sent to the game as UnityPlayer.messages. A successful login is recognised by the prefix
 * that loginMessage builds from the server's uid for the user.
 */
package com.dalverex.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.utils.SharedPreferencesUtils;
import com.dalverex.Jp.dalverexSDK;
import com.dalverex.stub.SdkServer;
import com.dalverex.test.AppTestBase;
import com.example.dalverex.MainActivity;
import com.example.dalverex.StartActivity;
import com.taptap.sdk.TapLoginHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends AppTestBase {

    /**
     * Builds the start of the game's login-success message; for uid 42 it gives
     * "SdkCallBacks.OnSdkLoginSuccess: 42|0|". Tests compare messages with startsWith, so only
     * this prefix is checked.
     */
    private String loginMessage(SdkServer.User user) {
        return "SdkCallBacks.OnSdkLoginSuccess: " + user.uid + "|0|";
    }

    @Test
    public void phoneCodeFirstLoginSetsPasswordPassesRealNameAndReachesTheGame() {
        startGame();
        // The number is new to the server, so after the code login the set-password dialog opens.
        phoneLogin("13800138000");
        assertEquals("dialog_set_psw_ver", app.topWindow());
        EditText password = (EditText) app.find("edt_set_psw");
        // The eye icon toggles the field: the first tap shows plain text and the second masks it
        // again.
        app.tap("eyes_image");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        app.tap("eyes_image");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        app.type("edt_set_psw", "abc123");
        app.type("edt_set_psw_again", "abc123");
        app.tap("confirm_set_psw");

        // The game gets its login message only after real-name verification passes.
        assertEquals("dialog_realname_ver", app.topWindow());
        passRealName(ADULT);

        SdkServer.User user = app.server.user("13800138000");
        assertEquals("abc123", user.password);
        assertTrue(lastGameMessage().startsWith(loginMessage(user)));
        assertEquals("float ball", app.topWindow());
        // The play-time report is not sent at once, so the test polls for up to 3000 ms, then
        // checks that its randKey is 16 characters long.
        app.waitFor("play time", () -> app.server.last("v1/updatePlayGameTime") != null, 3000);
        assertEquals(16, app.server.last("v1/updatePlayGameTime").get("randKey").length());
    }

    @Test
    public void phoneLoginRefusesEmptyFieldsAnUntickedAgreementAndAWrongCode() {
        startGame();
        app.game("SDK_Login", "");
        // Refusals come in order. With no number, a toast. With the agreement unticked, a toast
        // and no SMS (lastSms is null). Only then does the button count down in seconds and
        // disable itself.
        app.tap("get_phone_code");
        assertEquals("请输入手机号", lastToast());
        app.type("Phone_num_tips", "13800138000");
        app.tap("get_phone_code");
        assertEquals("请先阅读并同意《用户协议》、《隐私政策》", lastToast());
        assertNull(app.server.lastSms("13800138000"));
        app.tap("cb_yszc");
        app.tap("get_phone_code");
        assertTrue(app.text("get_phone_code").endsWith("秒"));
        assertFalse(app.find("get_phone_code").isEnabled());
        app.tap("confirm_login");
        assertEquals("验证码不能为空", lastToast());
        // Types a code sure to differ from the one the server sent: "111111" when the server's
        // code is "000000", else "000000".
        app.type("edt_phone_code", "000000".equals(app.server.lastSms("13800138000")) ? "111111" : "000000");
        // The first confirm came just before, so tapAgain advances the main looper 1100 ms to let
        // the double-click guard pass the second one.
        tapAgain("confirm_login");
        assertEquals("验证码错误", lastToast());
        assertEquals("dialog_phone_login_ver", app.topWindow());
        // No message reached the game, so the failed attempts did not log in.
        assertTrue(game().isEmpty());
    }

    @Test
    public void passwordLoginRemembersTheAccountAndTheDropDownPicksAndDeletes() {
        newPhoneAccount("13800138000", "abc123", ADULT);
        app.game("SDK_Login", "");
        // A remembered password account makes SDK_Login open the auto-login dialog. Switching
        // account opens the password dialog already filled with the number and password.
        assertEquals("dialog_auto_login_ver", app.topWindow());
        app.tap("btn_switch_account");
        assertEquals("dialog_psw_login_ver", app.topWindow());
        assertEquals("13800138000", app.text("edt_Phone_num"));
        assertEquals("abc123", app.text("edt_psw_num"));
        EditText password = (EditText) app.find("edt_psw_num");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        app.tap("psw_eyes_image");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each tap writes check_Password at once. Each getBoolean default is the opposite of the
        // expected value, so a missing key fails too.
        app.tap("cb_remember_psw");
        assertFalse(memory().getBoolean("check_Password", true));
        app.tap("cb_remember_psw");
        assertTrue(memory().getBoolean("check_Password", false));

        app.tap("psw_select_loginaccount");
        assertEquals("drop-down list", app.topWindow());
        // Picking entry 2 leaves the password field empty. Deleting entry 1 leaves one saved
        // account, and the number field still shows 13800138000.
        app.pick(2);
        assertEquals("", app.text("edt_psw_num"));
        app.tap("psw_select_loginaccount");
        app.tap("tv_delete_account", 1);
        assertEquals(1, memorySavedAccounts());
        assertEquals("13800138000", app.text("edt_Phone_num"));

        app.type("edt_psw_num", "wrong1");
        app.tap("confirm_login");
        // The agreement is not ticked in this dialog yet, so the first confirm only shows a toast.
        // After that the wrong password and then the empty field are refused.
        assertEquals("请先阅读并同意《用户协议》、《隐私政策》", lastToast());
        app.tap("cb_yszc");
        app.tap("confirm_login");
        assertEquals("账号或密码错误", lastToast());
        app.type("edt_psw_num", "");
        app.tap("confirm_login");
        assertEquals("请输入密码", lastToast());
        app.type("edt_psw_num", "abc123");
        // Clearing the game's messages means lastGameMessage can only be this login's.
        game().clear();
        app.tap("confirm_login");
        assertTrue(lastGameMessage().startsWith(loginMessage(app.server.user("13800138000"))));
        // A password login stores Auto_login as "3"; the TapTap test later expects "2".
        assertEquals("3", memory().getString("Auto_login", ""));
    }

    @Test
    public void withRememberPasswordOffNoPasswordIsKeptOrFilledIn() {
        newPhoneAccount("13800138000", "abc123", ADULT);
        app.game("SDK_Login", "");
        app.tap("btn_switch_account");
        app.tap("cb_yszc");
        app.type("edt_psw_num", "wrong1");
        app.tap("confirm_login");
        // A failed login leaves the remembered password as it was.
        assertEquals("abc123", memory().getString("Password_num2", ""));

        // Unticking remember and switching to phone login and back reloads the dialog: the number
        // is filled in, the password is not.
        app.tap("cb_remember_psw");
        app.tap("Phone_login");
        app.tap("psw_login");
        assertEquals("13800138000", app.text("edt_Phone_num"));
        assertEquals("", app.text("edt_psw_num"));
        app.type("edt_psw_num", "abc123");
        app.tap("confirm_login");
        // After this login Password_num2 is "". The "?" default makes a missing key fail, and the
        // saved account's second field is emptied as well.
        assertEquals("", memory().getString("Password_num2", "?"));
        assertEquals("", SharedPreferencesUtils.getSelectBean(app.app, "selectphone").get(0).getSecond());

        // the next auto-login has no password to send: the dialog opens for the player to type it
        app.game("SDK_Login", "");
        app.waitFor("the password dialog", () -> "dialog_psw_login_ver".equals(app.topWindow()), 6000);
        assertEquals("13800138000", app.text("edt_Phone_num"));
        assertEquals("", app.text("edt_psw_num"));
    }

    /**
     * Counts the accounts saved under selectphone, which the drop-down lists.
     */
    private int memorySavedAccounts() {
        return SharedPreferencesUtils.getSelectBean(app.app, "selectphone").size();
    }

    @Test
    public void forgottenPasswordIsResetWithACodeAndThenLogsIn() {
        newPhoneAccount("13800138000", "abc123", ADULT);
        app.game("SDK_Login", "");
        app.tap("btn_switch_account");
        app.tap("tv_forget_psw");
        assertEquals("dialog_forget_psw_ver", app.topWindow());
        app.type("edt_Phone_num_forget", "13800138000");
        app.tap("bt_get_code_forget");
        // The reset dialog's code button disables itself like the login one. A successful reset
        // returns to the password dialog, where the new password logs in.
        assertFalse(app.find("bt_get_code_forget").isEnabled());
        app.type("edt_Phone_code_forget", app.server.lastSms("13800138000"));
        app.type("edt_forget_psw", "new456");
        app.type("edt_forget_psw2", "new456");
        app.tap("bt_set_new_psw");
        assertEquals("密码重置成功", lastToast());
        assertEquals("dialog_psw_login_ver", app.topWindow());

        app.type("edt_psw_num", "new456");
        app.tap("cb_yszc");
        game().clear();
        app.tap("confirm_login");
        assertTrue(lastGameMessage().startsWith(loginMessage(app.server.user("13800138000"))));
    }

    @Test
    public void theCodeButtonComesBackWhenItsCountdownEndsEvenAfterADoubleTap() throws Exception {
        startGame();
        app.game("SDK_Login", "");
        app.type("Phone_num_tips", "13800138000");
        app.tap("cb_yszc");
        View button = app.find("get_phone_code");
        // Two clicks straight on the view, with no guard interval between them, start the
        // countdown twice.
        button.performClick();
        button.performClick();
        app.settle();
        assertFalse(button.isEnabled());
        // both countdowns run out before the main thread gets to their ends
        Thread.sleep(62000);
        app.settle();
        assertEquals("获取验证码", app.text("get_phone_code"));
        assertTrue(button.isEnabled());
    }

    @Test
    public void backToPhoneLoginFromThePasswordDialog() {
        startGame();
        app.game("SDK_Login", "");
        app.tap("psw_login");
        assertEquals("dialog_psw_login_ver", app.topWindow());
        // The two dialogs switch back and forth through psw_login and Phone_login.
        app.tap("Phone_login");
        assertEquals("dialog_phone_login_ver", app.topWindow());
    }

    @Test
    public void tapTapFirstSignsInThenLaterLogsInThroughTheProfile() {
        newTapTapAccount(ADULT);
        // The first TapTap sign-in sends one message to the game, and the server received a
        // non-empty openId.
        assertEquals(1, game().size());
        String openId = app.server.last("v1/login/tapLogin").get("openId");
        assertFalse(openId.isEmpty());

        // the next SDK_Login logs in again the way the last login went: TapTap, through the profile
        app.game("SDK_Login", "");
        assertTrue(app.text("tv_auto_login").contains("TapTap玩家"));
        app.waitFor("auto-login", () -> game().size() == 2, 6000);
        assertEquals(openId, memory().getString("Tap_openId", ""));
        // The text before the first '|' is the message prefix plus the uid. The second message
        // must therefore start with the same prefix and uid followed by "|0|".
        String uid = game().get(0).substring(0, game().get(0).indexOf('|'));
        assertTrue(game().get(1).startsWith(uid + "|0|"));
    }

    @Test
    public void tapTapLogsInFromThePasswordDialogToo() {
        startGame();
        app.game("SDK_Login", "");
        app.tap("psw_login");
        app.tap("cb_yszc");
        // The password dialog has its own TapTap button, tapap_login2. It needs the agreement
        // ticked in this dialog as well.
        app.tap("tapap_login2");
        passRealName(ADULT);
        assertTrue(lastGameMessage().startsWith("SdkCallBacks.OnSdkLoginSuccess: "));
        assertEquals("2", memory().getString("Auto_login", ""));

        // neither token reaches the log, at this login or at the next init
        String tapToken = TapLoginHelper.getCurrentAccessToken().kid;
        // The SDK is destroyed and initialised again from StartActivity. After settle, every log
        // message is checked against both the TapTap kid and the stored access_token.
        dalverexSDK.getInstance().onDestroy();
        dalverexSDK.sdkInitialize(app.activity(StartActivity.class));
        app.settle();
        String token = memory().getString("access_token", "");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(tapToken) || item.msg.contains(token));
        }
    }

    @Test
    public void aTapTapLoginThatCannotReachTheServerShowsTheLoginDialogAgain() {
        startGame();
        app.game("SDK_Login", "");
        app.tap("cb_yszc");
        app.server.down = true;
        app.tap("tapap_login");
        // With the server down, the TapTap login falls back to the phone dialog with the network
        // error toast.
        assertEquals("dialog_phone_login_ver", app.topWindow());
        assertEquals(NETWORK_ERROR, lastToast());

        // signed in to TapTap by now, so the password dialog goes through the profile
        app.tap("psw_login");
        app.tap("cb_yszc");
        app.tap("tapap_login2");
        assertEquals("dialog_psw_login_ver", app.topWindow());

        // a first sign-in from the password dialog
        TapLoginHelper.logout();
        // Logging out of TapTap and setting FIRST_START to true sends the next tap down the first
        // sign-in path. While the server is down, that also stays on the password dialog.
        memory().edit().putBoolean("FIRST_START", true).commit();
        app.tap("tapap_login2");
        assertEquals("dialog_psw_login_ver", app.topWindow());

        // Once the server is back, the same button leads through real-name to a login.
        app.server.down = false;
        app.tap("tapap_login2");
        passRealName(ADULT);
        assertTrue(lastGameMessage().startsWith("SdkCallBacks.OnSdkLoginSuccess: "));
    }

    @Test
    public void anAutoLoginThatCannotReachTheServerOpensTheLoginDialog() {
        newPhoneAccount("13800138000", "abc123", ADULT);
        app.server.down = true;
        app.game("SDK_Login", "");
        // A failed auto-login for a phone account opens the phone dialog.
        app.waitFor("the phone dialog", () -> "dialog_phone_login_ver".equals(app.topWindow()), 6000);
        assertEquals(NETWORK_ERROR, lastToast());

        app.tap("psw_login");
        app.tap("cb_yszc");
        app.tap("confirm_login");
        assertEquals(NETWORK_ERROR, lastToast());
        app.server.down = false;
        app.tap("confirm_login");
        // After a password login (Auto_login "3"), a failing auto-login opens the password dialog
        // instead, with the same toast.
        assertEquals("3", memory().getString("Auto_login", ""));

        app.server.down = true;
        app.game("SDK_Login", "");
        app.waitFor("the password dialog", () -> "dialog_psw_login_ver".equals(app.topWindow()), 6000);
        assertEquals(NETWORK_ERROR, lastToast());
    }

    @Test
    public void tapTapButtonsAreHiddenWhenTheSwitchIsOff() {
        // With taptapLoginSwitch "0" set before start, both TapTap buttons are GONE.
        app.server.settings.put("taptapLoginSwitch", "0");
        startGame();
        app.game("SDK_Login", "");
        assertEquals(View.GONE, app.find("tapap_login").getVisibility());
        app.tap("psw_login");
        assertEquals(View.GONE, app.find("tapap_login2").getVisibility());
    }

    @Test
    public void autoLoginOfAPhoneAccountUsesTheStoredTokenAndPhone() {
        newPhoneAccount("13800138000", null, ADULT);
        app.game("SDK_Login", "");
        // The auto-login label masks the number, and the secondLogin request carries the full
        // mobile.
        assertEquals("欢迎回来，138****8000", app.text("tv_auto_login"));
        app.waitFor("auto-login", () -> game().size() == 2, 6000);
        assertEquals("13800138000", app.server.last("v1/user/secondLogin").get("mobile"));
        assertTrue(lastGameMessage().startsWith(loginMessage(app.server.user("13800138000"))));
    }

    @Test
    public void autoLoginOfAPasswordAccountLogsInWithTheRememberedAccount() {
        newPhoneAccount("13800138000", "abc123", ADULT);
        app.game("SDK_Login", "");
        app.tap("btn_switch_account");
        app.tap("cb_yszc");
        app.tap("confirm_login");
        // The first login and this password login make 2 messages. The next SDK_Login auto-logs in
        // as the third, sending the remembered password.
        assertEquals(2, game().size());
        app.game("SDK_Login", "");
        app.waitFor("auto-login", () -> game().size() == 3, 6000);
        assertEquals("abc123", app.server.last("v1/login/passwordLogin").get("password"));
    }

    @Test
    public void switchingAccountWithoutAPasswordOpensPhoneLogin() {
        newPhoneAccount("13800138000", null, ADULT);
        app.game("SDK_Login", "");
        app.tap("btn_switch_account");
        assertEquals("dialog_phone_login_ver", app.topWindow());
        // After switching to phone login, 3000 ms pass and the game still has only its first
        // message, so no auto-login went through.
        app.pass(3000);
        assertEquals(1, game().size());
    }

    @Test
    public void roleLoginFindsTheUserOfAReportedRole() {
        newPhoneAccount("13800138000", null, ADULT);
        // The game reports a role with SDK_EnterGame before RoleLogin is called.
        app.game("SDK_EnterGame", "9001_35");
        MainActivity main = app.activity(MainActivity.class);
        List<String> results = new ArrayList<>();
        OnLoginListener listener = new OnLoginListener() {
            @Override
            public void onLoginSuccessful(String uid, String sign) {
                results.add(uid);
            }

            @Override
            public void onLoginFailed(String msg) {
                results.add("failed");
            }
        };
        dalverexSDK.getInstance().RoleLogin(main, "nobody", listener);
        app.settle();
        assertEquals("请联系客服", lastToast());
        // For "nobody" there is only a toast: neither onLoginSuccessful nor onLoginFailed ran.
        assertTrue(results.isEmpty());

        dalverexSDK.getInstance().RoleLogin(main, "aa", listener);
        app.settle();
        // For "aa" the success callback gets the user's uid, an access_token is stored and the
        // server received a roleLogin request.
        assertEquals(app.server.user("13800138000").uid, results.get(0));
        assertNotEquals("", memory().getString("access_token", ""));
        assertNotNull(app.server.last("v1/login/roleLogin"));
    }
}
