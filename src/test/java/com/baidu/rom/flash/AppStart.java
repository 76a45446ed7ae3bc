/*
 * Builds the app's first activity under Robolectric, waits until it starts another activity,
 * builds that one from the started intent, and dumps both screens plus any dialog still showing.
 * Each dump prints the visible view tree, indented by depth, and draws the root view into a PNG
 * file.
 */
package com.baidu.rom.flash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.rom.flash.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (the README's start command runs it; the normal test run
 * leaves it out): the launcher activity, then the screen the splash opens. It prints what each
 * screen shows and saves a screenshot of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show("splash", welcome);
        // Polls for up to 15 s, idling the main looper and delivering started services between
        // tries, until the splash has started an activity.
        Intent next = TestSupport.waitFor(() -> shadowOf(welcome).getNextStartedActivity(), 15000);
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(type, next).setup().get();
        // A condition that is already true returns after a single pass: the looper is idled and
        // services are delivered once, and the 1500 ms limit never applies.
        TestSupport.waitFor(() -> true, 1500);
        show("main", main);
        // Only the most recent dialog is dumped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("dialog", dialog.getWindow().getDecorView(), "Dialog");
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        show(name, activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    private static void show(String name, View root, String what) throws Exception {
        System.out.println("== " + name + ": " + what);
        print(root, "  ");
        // A root with zero width or height would make createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        String file = "target/start-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no id (View.NO_ID is -1) print no id suffix.
        String id = view.getId() > 0 && view.getResources() != null ? idName(view) : "";
        // A text view with empty text falls through and prints only if it has an id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + id + " \""
                    + ((TextView) view).getText() + "\"");
        } else if (view instanceof WebView) {
            System.out.println(indent + "WebView" + id + " " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (!id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            // Ids generated at runtime have no resource entry: the lookup throws a
            // RuntimeException and the view prints without an id.
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
