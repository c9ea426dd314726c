/*
 * Creates one instance of the app widget through Robolectric's AppWidgetManager shadow, clicks its
 * button and expects SoundBooster to start as a new task. It then sends an update broadcast for
 * the same id and expects no further activity start.
 */
package com.brivotro.soundbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundBoosterWidgetTest {

    @Test
    public void buttonOpensSoundBoosterAndUpdatesStartNothing() {

        Application app = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SoundBoosterWidget.class, R.layout.sound_booster_widget);
        View button = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.btn_widget);

        button.performClick();
        // Idling lets the click's pending intent deliver its activity start.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SoundBooster.class.getName(), started.getComponent().getClassName());
        // Masks the flags, so other bits may also be set; only NEW_TASK is required.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        app.sendBroadcast(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .setPackage(app.getPackageName())
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId})
        );
        shadowOf(Looper.getMainLooper()).idle();

        // The earlier start was already consumed by getNextStartedActivity, so null means the
        // update started nothing new.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
