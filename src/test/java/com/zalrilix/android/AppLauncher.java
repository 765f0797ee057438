package com.zalrilix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrilix.android.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the backend stand-in on a loopback port, then SplashActivity as Android would,
 * following the activities it starts. Not part of the test run (its name doesn't end in Test):
 *   mvn -q test -Dtest=AppLauncher [-Dactivity=com.zalrilix.android.activities.MainActivity]
 *       [-Dphone=501234567] [-Dscreenshot=target/screen.png]
 * -Dphone signs that number in first; -Dactivity starts that activity instead of the splash.
 * Prints the visible texts of the screen it reaches and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /**
     * Prints the visible texts of the screen the app settles on and saves its picture; the backend
     * is shut down only if every step before succeeds.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        AppRunner app = new AppRunner();
        String phone = System.getProperty("phone");
        if (phone != null) {
            app.signIn(phone);
        }
        String name = System.getProperty("activity", SplashActivity.class.getName());
        // The class named by -Dactivity is cast unchecked, so it must be an Activity subclass on
        // the test classpath.
        Activity activity = AppRunner.launch((Class<? extends Activity>) Class.forName(name), null);
        Intent started;
        // The app is followed until it has started nothing for 3 seconds; each newly started
        // activity restarts that 3-second window.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            // Runs the main looper once so posted work and network answers can start the next
            // activity.
            AppRunner.waitUntil(() -> true);
            // peek leaves the intent in place, so next() can still take it.
            if ((started = shadowOf(activity).peekNextStartedActivity()) != null) {
                System.out.println("=== started " + started.getComponent().getClassName());
                activity = AppRunner.next(activity);
                end = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(50);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getName() + " visible texts ===");
        dump(root, "");
        // Made absolute so getParentFile() is not null for a bare file name.
        File out = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        // The NATIVE graphics mode on the class is what makes the drawn pixels real.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("=== screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + out + " ===");
        app.backend.shutdown();
    }

    private static void dump(View v, String indent) {
        // A view that is hidden, or that lies wholly off the screen, is skipped together with all
        // its children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
