/*
 * Finds the launcher activity through the package manager rather than a fixed class, so it follows
 * whatever the manifest declares. It then drives that activity through setup (create, start,
 * resume, visible) before reading its decor view. The screen is walked depth-first for texts and
 * then drawn into a bitmap, and NATIVE graphics mode is what makes that drawing produce real
 * pixels.
 */
package com.brivotro.soundbooster;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as a home screen would: finds the MAIN/LAUNCHER activity in the
 * manifest, starts it, prints the texts its screen shows and writes a PNG of it under target/.
 * Kept out of the default test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) takes the first match and throws if the manifest declares no launcher activity
        // for this package.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        // Makes the intent explicit, so the started activity's getIntent() names its own class.
        intent.setClassName(app, launcher.activityInfo.name);

        Activity activity = Robolectric
                .buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent)
                .setup()
                .get();

        System.out.println("Started " + launcher.activityInfo.name);
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);

        // Uses the decor view's laid-out size; a width or height of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // This path is relative to the working directory, so target/ must already exist or
        // FileOutputStream throws.
        File png = new File("target/soundbooster.png");
        try (FileOutputStream out = new FileOutputStream(png)) {

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {

        // isShown skips views that are hidden, whether themselves or through a parent, and the
        // length test skips empty texts.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {

            System.out.println("Shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
