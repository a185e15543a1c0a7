package com.dalverex.test;

import com.dalverex.Jp.dalverexSDK;
import com.dalverex.Jp.utils.ButtonUtil;
import com.dalverex.stub.AppDriver;
import com.taptap.sdk.TapLoginHelper;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under the host, against a fresh SDK server stand-in, and clears the SDK's
 * static state afterwards so that each test starts the SDK anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String ADULT = "110101199001011234";
    protected static final String MINOR = "110101201601011234";
    protected static final String NETWORK_ERROR = "网络异常，请稍后重试";
    protected AppDriver app;
    private TimeZone zone;

    @Before
    public void startHost() throws Exception {
        // Saved so that stopHost can undo the time zones that atLocalTime sets.
        zone = TimeZone.getDefault();
        // The double-click guard is static, so a tap in this test is not compared with the last
        // tap of the previous test.
        setStatic(ButtonUtil.class, "lastId", -1);
        // Otherwise a TapTap sign-in from an earlier test would carry over.
        TapLoginHelper.logout();
        app = new AppDriver();
    }

    @After
    public void stopHost() throws Exception {
        // the SDK's timers and its init thread outlive a test: stop them before the next one
        for (Class<?> type : new Class<?>[]{com.dalverex.Jp.utils.dalverexUtil.class, com.dalverex.sdk.ui.AutoLoginDialog.class}) {
            // The field is null when that class never started a timer.
            java.util.Timer timer = (java.util.Timer) getStatic(type, "timer");
            if (timer != null) {
                timer.cancel();
            }
        }
        // the init thread polls the SDK's singleton until its answer is handled: handle it, or the
        // poll after the reset below builds the singleton again, on this test's server
        app.settle();
        // Gives the init thread time to see the handled answer before the singleton is destroyed
        // below.
        Thread.sleep(250);
        if (getStatic(dalverexSDK.class, "instance") != null) {
            dalverexSDK.getInstance().onDestroy();
        }
        // Cleared so that the next test's uInitialize builds the util again for that test's app.
        setStatic(com.dalverex.Jp.utils.dalverexUtil.class, "instance", null);
        app.server.stop();
        // Restored last, after everything that reads the clock has stopped.
        TimeZone.setDefault(zone);
    }

    /** First start: the consent dialog, agree, and the SDK's init answered. */
    protected void startGame() {
        app.launch();
        app.tap("btn_agree");
        // Both conditions are needed: the init request was seen and MainActivity is on top.
        app.waitFor("init", () -> app.server.last("v1/init") != null && app.top() instanceof com.example.dalverex.MainActivity, 5000);
        app.settle();
    }

    /** Phone login up to the login button: number, agreement ticked, the SMS code typed. */
    protected void phoneLogin(String mobile) {
        app.game("SDK_Login", "");
        app.type("Phone_num_tips", mobile);
        app.tap("cb_yszc");
        app.tap("get_phone_code");
        // The code is read back from the server's record of the SMS sent to that number.
        app.type("edt_phone_code", app.server.lastSms(mobile));
        app.tap("confirm_login");
    }

    /** A new phone account: first login, the password set (or skipped when null), real-name passed. */
    protected void newPhoneAccount(String mobile, String password, String idCard) {
        startGame();
        phoneLogin(mobile);
        if (password == null) {
            app.tap("tv_not_set_psw");
        } else {
            app.type("edt_set_psw", password);
            app.type("edt_set_psw_again", password);
            app.tap("confirm_set_psw");
        }
        passRealName(idCard);
    }

    /** A new TapTap account: first sign-in from the phone-login dialog, real-name passed. */
    protected void newTapTapAccount(String idCard) {
        startGame();
        app.game("SDK_Login", "");
        app.tap("cb_yszc");
        app.tap("tapap_login");
        passRealName(idCard);
    }

    protected void passRealName(String idCard) {
        app.type("edt_name", "张三");
        app.type("edt_idcard_num", idCard);
        app.tap("btn_promptly_authentication");
    }

    /** Taps the same control again after the double-click guard's interval. */
    protected void tapAgain(String idName) {
        // This idles the main looper 1.1 s, so the guard's interval must stay under that.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        app.tap(idName);
    }

    protected String lastGameMessage() {
        return game().isEmpty() ? null : game().get(game().size() - 1);
    }

    protected android.content.SharedPreferences memory() {
        return app.app.getSharedPreferences("LoginMemory", android.content.Context.MODE_PRIVATE);
    }

    protected List<String> game() {
        return UnityPlayer.messages;
    }

    protected String lastToast() {
        List<String> toasts = app.toasts();
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }

    /**
     * Moves this machine's clock, as the SDK and the server stand-in read it, to that weekday
     * (Calendar.FRIDAY, ...) and time of day, by choosing the time zone.
     */
    protected static void atLocalTime(int dayOfWeek, int hour, int minute) {
        // UTC first, so that the Calendar below reads the real time with no offset.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calendar now = Calendar.getInstance();
        // Milliseconds since Sunday 00:00 UTC, since Calendar.SUNDAY is 1. For example, Wednesday
        // 12:00 gives 5040 minutes.
        long nowOfWeek = ((now.get(Calendar.DAY_OF_WEEK) - 1) * 24L * 60 + now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE)) * 60000L
                + now.get(Calendar.SECOND) * 1000L + now.get(Calendar.MILLISECOND);
        // Aims at 30 s past the minute, so a test has half a minute before the minute changes.
        // Friday 20:00 gives 8400 min 30 s.
        long target = ((dayOfWeek - 1) * 24L * 60 + hour * 60L + minute) * 60000L + 30000L;
        long week = 7 * 24 * 3600000L;
        // From Wednesday 12:00 the offset is +56 h 0 min 30 s. For Monday 10:00 it is 7080 min,
        // which is over half a week, so it becomes -50 h.
        long offset = Math.floorMod(target - nowOfWeek, week);
        // This keeps the offset within half a week either way, so the date stays near the real
        // one.
        if (offset > week / 2) {
            offset -= week;
        }
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "DX-TEST"));
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
