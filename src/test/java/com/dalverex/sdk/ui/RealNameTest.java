/*
 * Tests real-name verification after a first phone login, and the rules that keep a minor from
 * playing. atLocalTime moves the clock the SDK and the server read to a chosen weekday and time,
 * which lets the same account be refused and then let through. The exit button is checked with a
 * SecurityManager that catches System.exit and restores the previous manager in finally. The
 * play-time test reads dalverexUtil's static timer through reflection to see that a new report
 * replaces it.
 */
package com.dalverex.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dalverex.Jp.utils.dalverexUtil;
import com.dalverex.test.AppTestBase;
import com.example.dalverex.MainActivity;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;

public class RealNameTest extends AppTestBase {

    @Test
    public void realNameClosesTheDialogStoresTheAgeAndLetsTheLoginThrough() {
        startGame();
        phoneLogin("13800138000");
        // tv_not_set_psw skips the password so the real-name dialog opens next.
        app.tap("tv_not_set_psw");
        passRealName(ADULT);
        assertEquals("实名认证成功", app.toasts().get(app.toasts().size() - 1));
        // The stored age is the server's age for the user, written as a string.
        assertEquals(String.valueOf(app.server.user("13800138000").age), memory().getString("age", ""));
        assertTrue(lastGameMessage().startsWith("SdkCallBacks.OnSdkLoginSuccess: "));
        assertEquals("float ball", app.topWindow());
    }

    @Test
    public void realNameRefusesEmptyFieldsAndAnIdCardTheServerRefuses() {
        startGame();
        phoneLogin("13800138000");
        app.tap("tv_not_set_psw");
        app.tap("btn_promptly_authentication");
        // Refusals come in order: empty name, empty id number, then an id number the server
        // rejects, which keeps the dialog open and the game without messages.
        assertEquals("请输入姓名", lastToast());
        app.type("edt_name", "张三");
        app.tap("btn_promptly_authentication");
        assertEquals("请输入身份证号", lastToast());
        app.type("edt_idcard_num", "110101199013451234");
        app.tap("btn_promptly_authentication");
        assertEquals("姓名或身份证号码有误", lastToast());
        assertEquals("dialog_realname_ver", app.topWindow());
        assertTrue(game().isEmpty());
    }

    @Test
    public void theNoticeLinkCoversTheWholeOfItsWordsAndOpensTheRules() {
        startGame();
        phoneLogin("13800138000");
        app.tap("tv_not_set_psw");
        TextView notice = (TextView) app.find("tv_real_name");
        Spanned text = (Spanned) notice.getText();
        // Only the first ClickableSpan is checked, and it must cover exactly the link words. Link
        // index 1 opens the anti-addiction rules, and back returns to real-name.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("查看限制>>", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());

        app.link("tv_real_name", 1);
        assertEquals("dialog_anti_addiction_fcm_ver", app.topWindow());
        app.tap("img_back");
        assertEquals("dialog_realname_ver", app.topWindow());
    }

    @Test
    public void aMinorOutsideTheAllowedHoursIsStoppedAndWithinThemPlays() {
        // A minor on Monday at 10:00 gets the minor notice and no login message, both at first
        // login and at the auto-login. The server does receive the auto-login's secondLogin
        // request.
        atLocalTime(Calendar.MONDAY, 10, 0);
        newPhoneAccount("13800138000", null, MINOR);
        assertEquals("dialog_nonage_ver", app.topWindow());
        assertTrue(game().isEmpty());

        game().clear();
        app.game("SDK_Login", "");
        app.waitFor("auto-login", () -> app.server.last("v1/user/secondLogin") != null, 6000);
        app.settle();
        assertEquals("dialog_nonage_ver", app.topWindow());
        assertTrue(game().isEmpty());

        // The same account at Saturday 20:30 logs in.
        atLocalTime(Calendar.SATURDAY, 20, 30);
        app.game("SDK_Login", "");
        app.waitFor("auto-login", () -> !game().isEmpty(), 6000);
        assertTrue(lastGameMessage().startsWith("SdkCallBacks.OnSdkLoginSuccess: "));
    }

    @Test
    public void theExitButtonOfTheMinorNoticeEndsTheApp() {
        startGame();
        // Constructing the dialog is enough to show it.
        new NonAgeDialog(app.activity(MainActivity.class));
        app.settle();
        SecurityManager before = System.getSecurityManager();
        int[] exitStatus = {-1};
        // checkPermission allows everything so the test keeps running. checkExit records the
        // status and throws, so System.exit does not end the test JVM. exitStatus starts at -1, so
        // 0 proves exit(0) was asked for.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            app.find("btn_out_game").performClick();
        } catch (SecurityException expected) {
            // the app asked to end
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void minorsMayPlayOnlyFridayToSundayBetween20And21() {
        dalverexUtil util = dalverexUtil.uInitialize(app.app);
        int[][] allowed = {{Calendar.FRIDAY, 20, 1}, {Calendar.SATURDAY, 20, 30}, {Calendar.SUNDAY, 20, 59}};
        for (int[] at : allowed) {
            atLocalTime(at[0], at[1], at[2]);
            // atLocalTime adds 30 seconds, so Sunday 20:59 is 20:59:30, still inside 20:00 to
            // 21:00. Failure messages read like "6 20:1", since Calendar.FRIDAY is 6.
            assertTrue(at[0] + " " + at[1] + ":" + at[2], util.compareTime("20:00:00", "21:00:00"));
        }
        // These are the edges: Friday 19:59 and Sunday 21:00 fall outside the hours, and Thursday
        // and Monday fall outside the days.
        int[][] refused = {{Calendar.FRIDAY, 19, 59}, {Calendar.SUNDAY, 21, 0}, {Calendar.THURSDAY, 20, 30}, {Calendar.MONDAY, 20, 30}};
        for (int[] at : refused) {
            atLocalTime(at[0], at[1], at[2]);
            assertFalse(at[0] + " " + at[1] + ":" + at[2], util.compareTime("20:00:00", "21:00:00"));
        }
    }

    @Test
    public void playTimeIsReportedWithTheTokenAndTheServersLimitOpensTheMinorNotice() throws Exception {
        // On Friday at 20:30 the minor plays, and the play-time report carries a 16-character
        // randKey.
        atLocalTime(Calendar.FRIDAY, 20, 30);
        newPhoneAccount("13800138000", null, MINOR);
        app.waitFor("play time", () -> app.server.last("v1/updatePlayGameTime") != null, 3000);
        String randKey = app.server.last("v1/updatePlayGameTime").get("randKey");
        assertEquals(16, randKey.length());

        atLocalTime(Calendar.TUESDAY, 15, 0);
        // The login's timer is read before updateGametime, because that call replaces the static
        // field. At Tuesday 15:00 the report opens the minor notice.
        Timer first = (Timer) getStatic(dalverexUtil.class, "timer");
        dalverexUtil.getInstance().updateGametime(memory().getString("access_token", ""), app.activity(MainActivity.class), true);
        app.waitFor("minor notice", () -> "dialog_nonage_ver".equals(app.topWindow()), 3000);
        // the new reports replace those of the login: its timer is cancelled
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
    }
}
