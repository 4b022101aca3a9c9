package com.gallavel.anime.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavel.anime.widget.view.activity.main.MainActivity;
import com.gallavel.anime.widget.view.activity.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host, as a launcher would: the stub server, the real App,
 * SplashActivity, time passing until the splash goes on, then the screen it opens. Each screen's
 * visible texts are printed and its picture written to target/screens/. Not a test: run it with
 * `mvn test -Dtest=StartApp` (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(BuildConfig.APPLICATION_ID, SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        show(splash, "splash");
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing(), 15000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("The splash opened no screen (redirect: " + splash.isFinishing() + ")");
            return;
        }
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> false, 2000);
        show(main, "main");
    }

    /** Lets real and looper time pass, 100 ms a step, until done says so or timeout ms ran out. */
    public static void waitFor(Callable<Boolean> done, long timeout) throws Exception {
        for (long t = 0; t < timeout && !done.call(); t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Prints the texts of the screen's visible views and writes its picture. */
    public static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getPath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
