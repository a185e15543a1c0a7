// The start: runs the app under Robolectric, which stands in for Android here, against the SDK
// server stand-in, on a phone's screen, and reads the player's touches and the game's calls on
// stdin (see README.md). While it waits for a line, the app runs on in real time.
// Run: mvn -q test-compile exec:java
package com.dalverex.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-port-xxhdpi")
public class AppHost {
    /** Put on the queue when stdin ends. */
    private static final String END = new String("end of input");

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        app.server.verbose = true;
        app.realTime = true;
        System.out.println("SDK server stand-in at " + app.server.api());
        app.launch();
        app.settle();
        print(app.changes());
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String read;
                while ((read = in.readLine()) != null) {
                    lines.add(read);
                }
            } catch (java.io.IOException e) {
                System.out.println("error: " + e);
            }
            lines.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            // Unlike Android's main thread, which runs continuously, the app's main looper
            // advances only in tick, about every 20 ms, and inside the commands.
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            app.tick();
            print(app.changes());
            if (line == END) {
                break;
            }
            if (line == null || (line = line.trim()).isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(app, line.split("\\s+", 3));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            print(app.changes());
        }
        app.close();
        print(app.changes());
        app.server.stop();
    }

    private static void command(AppDriver app, String[] words) throws Exception {
        String arg = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "game":
                app.game(arg, rest);
                break;
            case "tap":
                app.tap(arg, rest.isEmpty() ? 1 : Integer.parseInt(rest));
                break;
            case "type":
                app.type(arg, rest);
                break;
            case "link":
                app.link(arg, Integer.parseInt(rest));
                break;
            case "pick":
                app.pick(Integer.parseInt(arg));
                break;
            case "away":
                app.away();
                break;
            case "wait":
                app.pass((long) (Double.parseDouble(arg) * 1000));
                break;
            case "show":
                show(app, app.windows().get(app.windows().size() - 1));
                break;
            case "screen":
                screen(app, app.windows().get(app.windows().size() - 1), arg);
                break;
            default:
                System.out.println("commands: game EVENT [DATA] | tap ID [N] | type ID TEXT | link ID N | pick N | away | wait SECONDS | show | screen FILE");
        }
    }

    private static void print(List<String> lines) {
        for (String line : lines) {
            System.out.println("  " + line);
        }
    }

    private static void show(AppDriver app, View view) {
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            String state = view.isShown() ? "" : " (hidden)";
            System.out.println("  " + app.app.getResources().getResourceEntryName(view.getId())
                    + " " + view.getClass().getSimpleName() + text + state);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(app, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screen(AppDriver app, View root, String file) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            DisplayMetrics metrics = app.app.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }
}
