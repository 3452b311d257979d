/*
 * Drives one Robolectric run of the launcher screen. TestEnv supplies the server origin and waits,
 * launch resolves the launcher activity within the app's package, and visibleTexts walks the view
 * tree depth first. The printed texts and the picture are both taken from the decor view after the
 * waits.
 */
package com.solnonix.selfie;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: starts the stand-in server, launches the manifest's launcher activity in
 * Robolectric, prints the texts the first screen shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("server: " + TestEnv.reset().origin());
        Activity activity = launch();
        TestEnv.waitFor(() -> true);
        Thread.sleep(1000);
        TestEnv.waitFor(() -> true);
        System.out.println("first screen (" + activity.getClass().getSimpleName() + ") shows:");
        for (String text : visibleTexts(activity.getWindow().getDecorView())) System.out.println("  " + text);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size the decor view was laid out to; a zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/first-screen.png");
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // If no activity matches, resolveActivity returns null and the next line fails with a
        // NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // views are laid out before they are read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The non-empty texts of the shown TextViews under view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also requires every ancestor to be visible, so a hidden group prunes its whole
        // subtree.
        if (!view.isShown()) return texts;
        // Buttons and EditTexts are TextViews too, so for a layout holding "A", an invisible "B"
        // and a button "C", the result is ["A", "C"].
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
