/*
 * launch() starts the server from the stubs/infoserver folder and reuses MainActivityTest.launch
 * to wait for the reply. It then accepts the consent dialog if one is up and moves the main
 * looper's clock on, so that a delayed server dialog can appear. Each screen it finds goes through
 * show, which prints its text with print and then renders the view into a bitmap that is saved as
 * a PNG.
 */
package com.jaldemex.new_cars_mod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import infoserver.InfoServer;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: mvn -q test -Dtest=LaunchApp. Starts the info server stand-in, launches
 * MainActivity as Android does, prints what a person sees and writes it as PNGs under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The path is relative, so it resolves against the working directory, which is the project
        // root when run through mvn.
        InfoServer.start(Paths.get("stubs/infoserver"));
        MainActivity activity = MainActivityTest.launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            show("Consent dialog", consent.getWindow().getDecorView());
            System.out.println("(accepting)");
            consent.findViewById(R.id.okS4bcu4fbBttno).performClick();
        }
        // 300 ms is beyond the 203 ms after which MainActivityTest sees the server's link dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog link = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns the consent dialog when nothing newer has opened, so that
        // same object is skipped here to avoid printing it twice.
        if (link != consent && link != null && link.isShowing()) {
            show("Server dialog", link.getWindow().getDecorView());
        }
        show("Main screen", activity.getWindow().getDecorView());
    }

    static void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        print(root);
        // createBitmap throws for a width or height of 0, so the root must already be laid out, as
        // it is for a set-up activity or a showing dialog.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The spaces become dashes, so "Main screen" is written to target/Main-screen.png. The
        // target folder must exist, or FileOutputStream throws.
        String file = "target/" + name.replace(' ', '-') + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(written to " + file + ")");
    }

    static void print(View view) {
        // Walks the views depth first. A TextView, which includes a button, is printed only when
        // it is shown and has text. An ImageView is printed only when it has a content
        // description, and its visibility is not checked. Any other group is searched through its
        // children.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("  [picture: " + view.getContentDescription() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
