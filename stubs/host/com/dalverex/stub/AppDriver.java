// The host's part under Robolectric, which stands in for Android here: it starts the SDK server
// stand-in, binds FloatViewService as Android would, launches this app's activities as Android
// launches them, and drives the windows by id name as a player's touches would. Used by AppHost
// (the start) and by the tests.
package com.dalverex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.example.dalverex.StartActivity;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

public class AppDriver {
    public final SdkServer server;
    public final Application app;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, Set<String>> layoutIds = new LinkedHashMap<>();
    private int toastsSeen;
    private String lastTop = "";
    /** When set (the start), the app's clock follows the real one, as on a phone. */
    public boolean realTime;
    private long lastStep;

    public AppDriver() throws IOException {
        server = new SdkServer();
        System.setProperty("dalverex.api", server.api());
        app = RuntimeEnvironment.getApplication();
        // Unlike Android, which creates a service when it is first bound, here FloatViewService is
        // created up front. Every bindService of its component then gets the binder from this one
        // onBind call, whatever intent the app passes.
        FloatViewService service = Robolectric.setupService(FloatViewService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatViewService.class), service.onBind(new Intent(app, FloatViewService.class)));
        UnityPlayer.messages.clear();
    }

    /** Launches StartActivity as the launcher does. */
    public void launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A launcher starts only the manifest's launcher entry; this falls back to StartActivity
        // when the package manager gives none.
        if (intent == null) {
            intent = new Intent(app, StartActivity.class);
        }
        open(intent);
    }

    /** The activity on top, or null. */
    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T activity(Class<T> type) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (type.isInstance(controller.get())) {
                return (T) controller.get();
            }
        }
        return null;
    }

    /** Runs the main thread until the app's network calls and the tasks they post are done. */
    public void settle() {
        long deadline = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            step(1);
            OkHttpClient client = okHttpClient();
            boolean busy = client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            sleep(5);
        }
    }

    /** Lets that much time pass, on the app's clock and on the real one (timers, countdowns). */
    public void pass(long millis) {
        for (long done = 0; done < millis; done += 100) {
            sleep(100);
            step(Math.min(100, millis - done));
        }
        settle();
    }

    /** Runs the main thread for the real time that passed since its last step (realTime). */
    public void tick() {
        step(0);
    }

    /**
     * Advances the app's clock by that much, or in realTime by the real time since the last step,
     * runs the main thread's tasks that fall due, and launches the activities started.
     */
    private void step(long millis) {
        if (realTime) {
            long now = java.time.Clock.systemUTC().millis();
            millis = lastStep == 0 ? 0 : Math.max(0, now - lastStep);
            lastStep = now;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        launchStarted();
    }

    /** Settles until the condition holds, or fails after the timeout. */
    public void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            settle();
            sleep(20);
        }
    }

    /** The game calls MainActivity.CallAndroidSDKDispatcher(event, data). */
    public void game(String event, String data) {
        com.example.dalverex.MainActivity main = activity(com.example.dalverex.MainActivity.class);
        if (main == null) {
            throw new IllegalStateException("MainActivity is not running");
        }
        main.CallAndroidSDKDispatcher(event, data);
        settle();
    }

    /**
     * The windows that are showing, from bottom to top: in the order they were added, except that
     * an activity's own window lies under the other windows of that activity, as on a device.
     */
    public List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                shown.add(root);
            }
        }
        for (ActivityController<? extends Activity> controller : activities) {
            View decor = controller.get().getWindow().peekDecorView();
            int at = shown.indexOf(decor);
            for (int i = 0; i < at; i++) {
                if (owner(shown.get(i).getContext()) == controller.get()) {
                    shown.remove(at);
                    shown.add(i, decor);
                    break;
                }
            }
        }
        return shown;
    }

    /** The nth (1-based) view with that id name in the topmost window that holds one. */
    public View find(String idName, int n) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id named " + idName);
        }
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(windows.get(i), id, found);
            if (!found.isEmpty()) {
                if (n > found.size()) {
                    throw new IllegalArgumentException("only " + found.size() + " views named " + idName);
                }
                return found.get(n - 1);
            }
        }
        throw new IllegalArgumentException("no window shows " + idName);
    }

    public View find(String idName) {
        return find(idName, 1);
    }

    public String text(String idName) {
        return ((TextView) find(idName)).getText().toString();
    }

    public void tap(String idName, int n) {
        View view = find(idName, n);
        if (!view.isShown()) {
            throw new IllegalArgumentException("no window shows " + idName);
        }
        if (!view.isEnabled()) {
            throw new IllegalStateException(idName + " is disabled");
        }
        view.performClick();
        settle();
    }

    public void tap(String idName) {
        tap(idName, 1);
    }

    /** Puts text into that EditText, or into the EditText inside that view (VerifyCodeView). */
    public void type(String idName, String text) {
        View view = find(idName);
        EditText edit = view instanceof EditText ? (EditText) view : firstEditText(view);
        edit.setText(text);
        settle();
    }

    /** Taps the nth (1-based) link of that TextView. */
    public void link(String idName, int n) {
        TextView view = (TextView) find(idName);
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        spans[n - 1].onClick(view);
        settle();
    }

    /** Chooses row n (1-based) of the open drop-down list. */
    public void pick(int n) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            ListView list = firstOf(windows.get(i), ListView.class);
            if (list != null) {
                View row = list.getAdapter().getView(n - 1, null, list);
                list.performItemClick(row, n - 1, list.getAdapter().getItemId(n - 1));
                settle();
                return;
            }
        }
        throw new IllegalStateException("no drop-down list is open");
    }

    /** The player leaves the app and comes back: the top activity is stopped and restarted. */
    public void away() {
        ActivityController<? extends Activity> controller = activities.get(activities.size() - 1);
        controller.pause().stop();
        settle();
        controller.restart().start().resume();
        settle();
    }

    /** The player closes the game: its activities are finished and destroyed, the top one first. */
    public void close() {
        boolean top = true;
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.remove(i);
            controller.get().finish();
            if (top) {
                controller.pause().stop();
                top = false;
            }
            controller.destroy();
            opened.add("finished: " + controller.get().getClass().getSimpleName());
        }
        settle();
    }

    /** The layout name of the window on top, or what the window is. */
    public String topWindow() {
        List<View> windows = windows();
        return windows.isEmpty() ? "nothing" : describe(windows.get(windows.size() - 1));
    }

    /** What changed since the last call: the window on top, new toasts, activities started. */
    public List<String> changes() {
        List<String> lines = new ArrayList<>();
        String top = topWindow();
        if (!top.equals(lastTop)) {
            lines.add("top: " + top);
            lastTop = top;
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            lines.add("toast: " + toastText(toasts.get(toastsSeen)));
        }
        lines.addAll(opened);
        opened.clear();
        return lines;
    }

    /** The texts of every toast shown so far. */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            texts.add(toastText(toast));
        }
        return texts;
    }

    private final List<String> opened = new ArrayList<>();

    /** Launches the activities the app started: its own as Android would, others are noted. */
    private void launchStarted() {
        Intent intent;
        // Unlike Android, intents with no component or for another package are only recorded and
        // never resolved or started, so no browser or other app opens. Launch flags are not
        // applied either: each started activity of this app goes on top of the list.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                open(intent);
                opened.add("activity: " + component.getShortClassName());
            } else {
                opened.add("opened: " + intent.getAction() + " " + intent.getDataString());
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == activities.size() - 1;
                activities.remove(i);
                controller.pause().stop().destroy();
                opened.add("finished: " + controller.get().getClass().getSimpleName());
                if (wasTop && !activities.isEmpty()) {
                    activities.get(activities.size() - 1).restart().start().resume();
                }
            }
        }
    }

    private void open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // On Android the old activity is paused, the new one is created, started and resumed,
            // and only then is the old one stopped. Here the old one is paused and stopped before
            // the new one is created.
            if (!activities.isEmpty()) {
                activities.get(activities.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            activities.add(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private String describe(View root) {
        if (layoutIds.isEmpty()) {
            readLayouts();
        }
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get().getWindow().peekDecorView() == root) {
                return "activity " + controller.get().getClass().getSimpleName();
            }
        }
        if (firstOf(root, ListView.class) != null) {
            return "drop-down list";
        }
        Set<String> ids = new HashSet<>();
        collectIds(root, ids);
        if (ids.contains("float_ball")) {
            return "float ball";
        }
        boolean portrait = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        String best = null;
        int bestSize = 0;
        for (Map.Entry<String, Set<String>> layout : layoutIds.entrySet()) {
            int size = layout.getValue().size();
            if (size > 0 && ids.containsAll(layout.getValue())
                    && (size > bestSize || size == bestSize && portrait && layout.getKey().endsWith("_ver"))) {
                best = layout.getKey();
                bestSize = size;
            }
        }
        if (best != null) {
            return best;
        }
        if (firstOf(root, ProgressBar.class) != null) {
            return "dialog_loading";
        }
        return root.getClass().getSimpleName();
    }

    private void readLayouts() {
        Context context = top() != null ? top() : app;
        for (Field field : com.dalverex.maomao.R.layout.class.getFields()) {
            Set<String> ids = new HashSet<>();
            try {
                View view = android.view.LayoutInflater.from(context).inflate(field.getInt(null), null);
                collectIds(view, ids);
            } catch (Exception e) {
                continue;
            }
            layoutIds.put(field.getName(), ids);
        }
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void collectIds(View view, Set<String> ids) {
        if (view.getId() > 0) {
            try {
                ids.add(app.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                // a framework or generated id
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectIds(((ViewGroup) view).getChildAt(i), ids);
            }
        }
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText firstEditText(View view) {
        EditText edit = firstOf(view, EditText.class);
        if (edit == null) {
            throw new IllegalArgumentException("no text field in that view");
        }
        return edit;
    }

    private static String toastText(Toast toast) {
        try {
            ShadowToast shadow = Shadow.extract(toast);
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            return String.valueOf(text.get(shadow));
        } catch (ReflectiveOperationException e) {
            return "?";
        }
    }

    private static OkHttpClient okHttpClient() {
        try {
            Field field = OkhttpUtil.class.getDeclaredField("client");
            field.setAccessible(true);
            return (OkHttpClient) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
