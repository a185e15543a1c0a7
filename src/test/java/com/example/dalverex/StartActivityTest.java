/*
 * Tests how StartActivity handles consent and SDK start-up. On a first start it shows the privacy
 * screen. Agreeing there writes FIRST_START false into the NB_FIRST_START preferences, sends
 * v1/init with the game id and opens MainActivity. Disagreeing finishes the activity and leaves
 * the flag set. The consent text's links and jumpUriToBrowser open addresses through VIEW intents,
 * which the driver records as "opened:" lines. A later start skips the consent screen and sends
 * init only after a delay.
 */
package com.example.dalverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalverex.test.AppTestBase;

import org.junit.Test;

public class StartActivityTest extends AppTestBase {

    @Test
    public void firstStartAgreeInitialisesTheSdkAndOpensTheGame() {
        app.launch();
        assertEquals("activity_privacy_show", app.topWindow());

        app.tap("btn_agree");
        // Init goes over the network, so the test waits for the request and then settles, letting
        // the tasks posted after the response start MainActivity.
        app.waitFor("init", () -> app.server.last("v1/init") != null, 5000);
        app.settle();

        assertFalse(app.app.getSharedPreferences("NB_FIRST_START", Context.MODE_PRIVATE).getBoolean("FIRST_START", true));
        assertEquals("dx_game_1001", app.server.last("v1/init").get("gameId"));
        assertNotNull(app.activity(MainActivity.class));
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void disagreeClosesTheApp() {
        app.launch();
        StartActivity start = app.activity(StartActivity.class);
        app.tap("btn_disagree");
        assertTrue(start.isFinishing());
        assertTrue(app.app.getSharedPreferences("NB_FIRST_START", Context.MODE_PRIVATE).getBoolean("FIRST_START", true));
    }

    @Test
    public void theConsentLinksOpenTheAgreementsInTheBrowser() {
        app.launch();
        // This first call drops what launch produced, so the later contains checks see only the
        // links' intents.
        app.changes();
        app.link("YinSi", 1);
        assertTrue(app.changes().contains("opened: android.intent.action.VIEW http://game.example/sdk/yszc.html"));
        app.link("YinSi", 2);
        assertTrue(app.changes().contains("opened: android.intent.action.VIEW http://game.example/sdk/yhxy.html"));

        StartActivity.jumpUriToBrowser(app.top(), "www.game.example/a.html");
        app.settle();
        assertTrue(app.changes().contains("opened: android.intent.action.VIEW http://www.game.example/a.html"));
        // An ftp address is refused with a toast, and no intent is sent.
        StartActivity.jumpUriToBrowser(app.top(), "ftp://game.example/a.html");
        app.settle();
        assertEquals("网址错误", lastToast());
        // changes() reports only what happened since its previous call, so this check covers just
        // the ftp attempt.
        assertTrue(app.changes().stream().noneMatch(line -> line.startsWith("opened:")));
    }

    @Test
    public void aLaterStartSkipsTheConsentAndInitialisesAfter200Ms() {
        // commit writes synchronously, so StartActivity reads false when it starts right after.
        app.app.getSharedPreferences("NB_FIRST_START", Context.MODE_PRIVATE).edit().putBoolean("FIRST_START", false).commit();
        app.launch();
        assertEquals("activity StartActivity", app.topWindow());
        // The app's clock has not moved yet, so the delayed init has not run; pass(300) carries it
        // past the 200 ms delay.
        assertNull(app.server.last("v1/init"));
        app.pass(300);
        app.waitFor("init", () -> app.server.last("v1/init") != null, 5000);
        assertTrue(app.top() instanceof MainActivity);
    }
}
