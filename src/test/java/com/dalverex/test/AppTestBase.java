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
    protected AppDriver app;
    private TimeZone zone;

    @Before
    public void startHost() throws Exception {
        zone = TimeZone.getDefault();
        setStatic(ButtonUtil.class, "lastId", -1);
        TapLoginHelper.logout();
        app = new AppDriver();
    }

    @After
    public void stopHost() throws Exception {
        if (getStatic(dalverexSDK.class, "instance") != null) {
            dalverexSDK.getInstance().onDestroy();
        }
        app.server.stop();
        TimeZone.setDefault(zone);
    }

    /** First start: the consent dialog, agree, and the SDK's init answered. */
    protected void startGame() {
        app.launch();
        app.tap("btn_agree");
        app.waitFor("init", () -> app.server.last("v1/init") != null && app.top() instanceof com.example.dalverex.MainActivity, 5000);
        app.settle();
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
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calendar now = Calendar.getInstance();
        long nowOfWeek = ((now.get(Calendar.DAY_OF_WEEK) - 1) * 24L * 60 + now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE)) * 60000L
                + now.get(Calendar.SECOND) * 1000L + now.get(Calendar.MILLISECOND);
        long target = ((dayOfWeek - 1) * 24L * 60 + hour * 60L + minute) * 60000L + 30000L;
        long week = 7 * 24 * 3600000L;
        long offset = Math.floorMod(target - nowOfWeek, week);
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

    static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
