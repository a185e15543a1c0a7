/*
 * Runs the game app under Robolectric against a scripted server to check SDK start-up. It covers
 * what the init request sends, where its switches are stored, retries and failure, where the game
 * id comes from, the update prompt, the agreement pages and release on destroy. Each test sets
 * server settings or manifest data, starts the game, then checks recorded requests, stored
 * preferences, dialogs and activities.
 */
package com.dalverex.Jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.Jp.utils.dalverexUtil;
import com.dalverex.sdk.ui.PrivacyActivity;
import com.dalverex.sdk.ui.ProtocolActivity;
import com.dalverex.test.AppTestBase;
import com.example.dalverex.MainActivity;
import com.example.dalverex.StartActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SdkInitTest extends AppTestBase {

    private long initRequests() {
        // Counts recorded requests whose path is v1/init, so a test can wait until a new SDK
        // instance has sent its own.
        return app.server.requests.stream().filter(r -> "v1/init".equals(r.get("path"))).count();
    }

    @Test
    public void initSendsTheGameAndDeviceAndStoresTheSwitchesUnderTheReadersNames() {
        // Every switch is 0, so each stored value below shows where it went: switchStatus is read
        // back as show_jifen and logSwitch as ifdebug, while the rest keep their names.
        app.server.settings.put("show_privacy_policy", "0");
        app.server.settings.put("switchStatus", "0");
        app.server.settings.put("ifAuth", "0");
        app.server.settings.put("logSwitch", "0");
        app.server.settings.put("taptapLoginSwitch", "0");
        startGame();

        Map<String, String> sent = app.server.last("v1/init");
        assertEquals("dx_secret_7f3a9c", sent.get("gameKey"));
        assertEquals("1.2.5", sent.get("sdkVersion"));
        // The device id sent as ssaid is the one saved under AndroidId.
        assertEquals(memory().getString("AndroidId", ""), sent.get("ssaid"));
        assertFalse(sent.get("DeviceBrand").isEmpty());
        assertEquals("0", memory().getString("show_privacy_policy", ""));
        assertEquals("0", memory().getString("show_jifen", ""));
        assertEquals("0", memory().getString("ifAuth", ""));
        assertEquals("0", memory().getString("ifdebug", ""));
        assertEquals("0", memory().getString("taptapLoginSwitch", ""));
        assertEquals(app.server.settings.get("privacyPolicyUrl"), dalverexUtil.privacyPolicyUrl);

        // the readers: no agreement to tick, no real-name step
        app.game("SDK_Login", "");
        // With show_privacy_policy 0 the agreement text is hidden. With ifAuth 0, login succeeds
        // after the code and skipping the password, with no real-name step.
        assertEquals(View.GONE, app.find("yinsi_text").getVisibility());
        app.type("Phone_num_tips", "13800138000");
        app.tap("get_phone_code");
        app.type("edt_phone_code", app.server.lastSms("13800138000"));
        app.tap("confirm_login");
        app.tap("tv_not_set_psw");
        assertTrue(lastGameMessage().startsWith("SdkCallBacks.OnSdkLoginSuccess: "));

        // a new SDK instance keeps the device id
        dalverexSDK.getInstance().onDestroy();
        dalverexSDK.sdkInitialize(app.activity(StartActivity.class));
        // Waits up to 5000 ms for the second init, whose ssaid must match the first.
        app.waitFor("second init", () -> initRequests() == 2, 5000);
        assertEquals(sent.get("ssaid"), app.server.last("v1/init").get("ssaid"));
    }

    @Test
    public void aRefusedInitIsTriedThreeTimesThenToasted() {
        // A key the server does not accept makes init fail; by the time the toast shows, exactly 3
        // init requests were sent.
        app.server.gameKey = "another_key";
        app.launch();
        app.tap("btn_agree");
        app.waitFor("the failure toast", () -> app.toasts().contains("gameSdk初始化失败"), 8000);
        assertEquals(3, initRequests());
    }

    @Test
    public void anInitThatCannotReachTheServerEndsInTheSameToast() {
        // With the server down, the test only waits up to 8000 ms for the same toast and counts no
        // requests.
        app.server.down = true;
        app.launch();
        app.tap("btn_agree");
        app.waitFor("the failure toast", () -> app.toasts().contains("gameSdk初始化失败"), 8000);
    }

    @Test
    public void theManifestsGameIdComesFirstAndTheResourcesStandInWithoutIt() throws Exception {
        // Edits the manifest meta-data Robolectric holds for the app, and sets the server's
        // expected id to match so init succeeds.
        Bundle meta = shadowOf(app.app.getPackageManager()).getInternalMutablePackageInfo(app.app.getPackageName()).applicationInfo.metaData;
        meta.putString("Dalverex_Game_Id", "dx_game_2002");
        app.server.gameId = "dx_game_2002";
        startGame();
        assertEquals("dx_game_2002", app.server.last("v1/init").get("gameId"));

        // Without the meta-data entry, the next init sends dx_game_1001, which the server now
        // expects.
        meta.remove("Dalverex_Game_Id");
        app.server.gameId = "dx_game_1001";
        dalverexSDK.getInstance().onDestroy();
        dalverexSDK.sdkInitialize(app.activity(StartActivity.class));
        app.waitFor("second init", () -> initRequests() == 2, 5000);
        assertEquals("dx_game_1001", app.server.last("v1/init").get("gameId"));
    }

    @Test
    public void aForcedUpdateShowsOneButtonThatOpensThePackageAndStaysUp() {
        app.server.settings.put("versionIsNew", "0");
        app.server.settings.put("forceUpdate", "1");
        startGame();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // forceUpdate 1 gives a prompt with this message and no visible later button. Its positive
        // button opens packageUrl by a VIEW intent and leaves the prompt up.
        assertEquals("发现新版本，请更新", shadowOf(prompt).getMessage().toString());
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        app.changes();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(app.changes().contains("opened: android.intent.action.VIEW " + app.server.settings.get("packageUrl")));
        assertTrue(prompt.isShowing());
    }

    @Test
    public void anOptionalUpdateShowsTwoButtonsAndLaterClosesIt() {
        app.server.settings.put("versionIsNew", "0");
        app.server.settings.put("forceUpdate", "2");
        startGame();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // forceUpdate 2 keeps the later button visible, and tapping it closes the prompt.
        assertEquals(View.VISIBLE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void theLoginAgreementLinksOpenTheAgreementPagesFromInit() {
        startGame();
        app.game("SDK_Login", "");
        // Link 1 of the YinSi text opens the user agreement page and link 2 the privacy page; each
        // page's WebView is the first child of its content view.
        app.link("YinSi", 1);
        ProtocolActivity protocol = app.activity(ProtocolActivity.class);
        WebView page = (WebView) ((android.view.ViewGroup) protocol.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.server.settings.get("userProtocolUrl"), shadowOf(page).getLastLoadedUrl());
        protocol.finish();
        app.settle();

        app.link("YinSi", 2);
        PrivacyActivity privacy = app.activity(PrivacyActivity.class);
        page = (WebView) ((android.view.ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.server.settings.get("privacyPolicyUrl"), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void destroyingTheGameReleasesTheServiceAndTheFloatBallAndDropsTheSdk() throws Exception {
        newPhoneAccount("13800138000", null, ADULT);
        dalverexSDK before = dalverexSDK.getInstance();
        // The ball is looked up before finishing so it can still be checked after the activity is
        // gone.
        View ball = app.find("float_ball");
        app.activity(MainActivity.class).finish();
        app.settle();

        assertEquals(View.GONE, ball.getVisibility());
        // Finishing the main activity must leave the ball hidden, a service connection unbound,
        // FloatViewService stopped and the static instance cleared, so sdkInitialize then builds a
        // new object.
        assertFalse(shadowOf(app.app).getUnboundServiceConnections().isEmpty());
        assertEquals(FloatViewService.class.getName(), shadowOf(app.app).getNextStoppedService().getComponent().getClassName());
        assertNull(getInstanceField());
        assertNotSame(before, dalverexSDK.sdkInitialize(app.activity(StartActivity.class)));
    }

    private static Object getInstanceField() throws Exception {
        // Reads the private static field by reflection so the test can see it was set back to
        // null.
        java.lang.reflect.Field field = dalverexSDK.class.getDeclaredField("instance");
        field.setAccessible(true);
        return field.get(null);
    }
}
