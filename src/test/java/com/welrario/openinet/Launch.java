/*
 * Runs MainActivity interactively under Robolectric as a JUnit test, which main starts through
 * JUnitCore and turns into an exit status. run starts Services, makes every media source a
 * 15-second video, settles the page, then handles input lines until quit or end of input. After
 * each command it idles the main looper, settles the page, idles again and prints describe: the
 * current tab, the visible children of contentFrameLayout, any showing dialog and the focused
 * view. Keys go to the dialog found by shownDialog if there is one, otherwise to the activity,
 * each as a down and then an up event.
 */
package com.welrario.openinet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.welrario.openinet.store.FreshStartKt;
import com.welrario.openinet.ui.main.MainActivity;
import com.welrario.server.Services;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example: plays the host's part. Starts MainActivity under Robolectric, then reads lines
 * from standard input: a key name (DPAD_UP, DPAD_CENTER, BACK, MENU ...) sent to the activity as a
 * key press, "url ADDRESS" typed into the current tab, "shot FILE.png" writing the window as a
 * picture, "quit". After each line it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    public static void main(String[] args) {
        // Running through JUnitCore lets the Robolectric runner set up the environment; each
        // failure's trace is printed, and the exit code is 0 only on success.
        Result result = new JUnitCore().run(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Services.Companion.start();
        // the host decodes the ads' media: each media url is a 15-second video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 200));
        MainActivity activity = FreshStartKt.startMainActivity().get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Idling first lets the start-up work posted to the looper run before the page is settled.
        shadowOf(Looper.getMainLooper()).idle();
        PageStandIn.INSTANCE.settle(activity);
        System.out.println(describe(activity));
        // readLine gives null at end of input, which ends the session just as quit does.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            if (line.startsWith("shot ")) {
                // substring(5) drops the shot prefix, and the trimmed rest is the output path.
                shot(activity, line.substring(5).trim());
            } else if (line.startsWith("url ")) {
                activity.currentWebView().loadUrl(line.substring(4).trim());
            } else {
                // The KEYCODE_ prefix is added, so DPAD_UP becomes KEYCODE_DPAD_UP. An unknown
                // name is reported, and the loop moves to the next line without idling or printing
                // the screen.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + line);
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    System.out.println("unknown key " + line);
                    continue;
                }
                // a dialog that shows has the keys, and the first key gives it focus, as on the TV
                DialogFragment dialog = shownDialog(activity);
                if (dialog != null && dialog.getDialog().getWindow().getDecorView().findFocus() == null) {
                    dialog.getDialog().getWindow().getDecorView().requestFocusFromTouch();
                }
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    if (dialog != null) dialog.getDialog().dispatchKeyEvent(new KeyEvent(action, code));
                    else activity.dispatchKeyEvent(new KeyEvent(action, code));
                }
            }
            // The second idle lets any work the settled page posted run before the screen is
            // described.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            PageStandIn.INSTANCE.settle(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            System.out.println(describe(activity));
        }
    }

    private static void shot(MainActivity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // At mdpi a dp is one pixel, so with the Config qualifiers a full-screen decor gives a 960
        // by 540 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }

    private static String describe(MainActivity activity) {
        StringBuilder screen = new StringBuilder();
        if (activity.isFinishing()) screen.append("finished\n");
        // The tab line appears only once a current tab exists, and its index is printed counting
        // from 1.
        if (activity.currentWebTabIsInit()) {
            screen.append("tab ").append(activity.currentIndex() + 1).append(" of ").append(activity.getWebTabs().size())
                    .append(": ").append(shorten(activity.getCurrentWebTab().getUrl().get()))
                    .append(" | ").append(activity.getCurrentWebTab().getTitle().get()).append('\n');
        }
        screen.append("visible:");
        // Only direct children of contentFrameLayout are listed, in child order.
        ViewGroup root = activity.findViewById(com.welrario.shortx.web.g.R.id.contentFrameLayout);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) screen.append(' ').append(name(child));
        }
        DialogFragment dialog = shownDialog(activity);
        if (dialog != null) screen.append(" dialog(").append(dialog.getTag()).append(')');
        // While a dialog shows, focus is looked up in its window, since key presses go there too.
        View focus = (dialog != null ? dialog.getDialog().getWindow() : activity.getWindow()).getDecorView().findFocus();
        screen.append("\nfocused: ").append(focus == null ? "none" : name(focus));
        return screen.toString();
    }

    private static DialogFragment shownDialog(MainActivity activity) {
        // The first DialogFragment whose dialog exists and is showing is returned; getDialog() is
        // null before the dialog is created.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) return (DialogFragment) fragment;
        }
        return null;
    }

    private static String shorten(String url) {
        // A URL longer than 80 characters is cut to its first 77 plus three dots, 80 in all; null
        // is returned as is.
        return url == null || url.length() <= 80 ? url : url.substring(0, 77) + "...";
    }

    private static String name(View view) {
        // A view with no id but with an iconName label inside prints as icon plus the label;
        // otherwise it prints its id's resource entry name, or its class name when it has no id.
        android.widget.TextView label = view.findViewById(com.welrario.shortx.web.g.R.id.iconName);
        if (view.getId() == View.NO_ID && label != null) return "icon " + label.getText();
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId());
    }
}
