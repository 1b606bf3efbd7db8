/*
 * Boots the app inside Robolectric for a one-off look at its first screen. main runs the single
 * test method through JUnitCore and turns its outcome into an exit status. launch starts the local
 * API server and resolves the launcher activity from the package manager. It then lets the main
 * looper run, lays the window out at a fixed phone size, prints the visible view tree and saves a
 * PNG.
 */
package com.zendania.naadanchords;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.api.ApiServer;

/**
 * Starts the app with Robolectric as its host: the API server stand-in, then the launcher
 * activity; prints the screen's view tree with its visible texts and writes target/screen.png.
 * Run: mvn -q test-compile exec:java (see README). Surefire does not pick this class up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        // Runs only the launch method, so the class's Robolectric runner annotation still sets up
        // the Android environment for it.
        Result result = new JUnitCore().run(Request.method(AppLauncher.class, "launch"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.println("LAUNCH " + (result.wasSuccessful() ? "OK" : "FAILED"));
        // Exit code 0 on success and 1 otherwise, so a calling script can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        ApiServer.startDefault();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is read from the manifest's launch intent rather than named here, so
        // changing the main activity needs no edit in this file.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().visible().get();
        TestSupport.idleFor(3000);
        View root = activity.getWindow().getDecorView();
        // Measured EXACTLY at 1080 by 1920 pixels, so the dump and the picture do not depend on
        // Robolectric's default display size.
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        System.out.println("Screen: " + launcher.getSimpleName());
        dump(root, "");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    private static void dump(View view, String indent) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are turned into resource entry names; a view without an id (NO_ID is
        // -1) prints no id.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Shown text wins; the hint is printed, in brackets, only when the field is empty.
            if (textView.getText().length() > 0) {
                text = " \"" + textView.getText() + "\"";
            } else if (textView.getHint() != null) {
                text = " [" + textView.getHint() + "]";
            }
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
