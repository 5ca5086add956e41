/*
 * Runs the app from the manifest's launcher entry as one test whose console output a person reads.
 * It can log in first from the "login" system property. It then launches each activity the
 * previous one starts, until one starts nothing within three seconds. Finally it prints the
 * visible texts of the last screen and writes that screen to a PNG. waitForNext drives the main
 * looper so that posted work runs, and collect walks the view tree depth first.
 */
package com.talvinor.raychat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the app through the manifest's launcher with the server
 * stand-in running, follows the screens it opens, prints what the last one shows and saves a
 * screenshot under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The property is read as user:password. With the empty default, or any value without a
        // colon, no login happens. For "a:b:c" only "a" and "b" are used, so a password containing
        // a colon is cut at that colon.
        String login = System.getProperty("login", "");
        if (login.contains(":")) {
            logIn(login.split(":")[0], login.split(":")[1]);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        System.out.println("started " + intent.getComponent().getClassName());
        // Each screen gets up to three seconds to start the next one. The chain ends at the first
        // screen that starts nothing in that time, and that screen is the one printed and drawn.
        for (Intent next = waitForNext(activity); next != null; next = waitForNext(activity)) {
            activity = launch(next);
            System.out.println("opened " + next.getComponent().getClassName());
        }
        StringBuilder texts = new StringBuilder();
        // Texts are appended in tree order, each in brackets with a leading space, e.g. "
        // [Password] [Log in]". Buttons and edit fields count too, since they are TextViews.
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen shows:" + texts);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Real pixels come from drawing into it
        // under the NATIVE graphics mode declared on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file lands in target/ under the working directory.
        // FileOutputStream throws if that folder does not exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static Intent waitForNext(Activity activity) throws Exception {
        // Polls every 20 ms for at most 3000 ms. Each round first runs whatever the main looper
        // has queued, so delayed starts get their chance, and then takes the next started intent
        // from the activity's shadow. It returns null when the time runs out.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view returns before its children are visited, so its whole subtree
        // is left out.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextViews with empty text are skipped, so no "[]" entries appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
