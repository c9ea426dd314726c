/*
 * Shows a home screen widget whose button sends an explicit broadcast with no action back to this
 * provider. onReceive treats an intent with no action as a tap and opens SoundBooster. Every other
 * broadcast goes to the standard AppWidgetProvider dispatch.
 */
package com.brivotro.soundbooster;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class SoundBoosterWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        Intent intent;
        PendingIntent pendingIntent;

        intent = new Intent(context, SoundBoosterWidget.class);

        // Request code 0 and the same intent give every widget instance the same PendingIntent.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.sound_booster_widget);

        remoteViews.setOnClickPendingIntent(R.id.btn_widget, pendingIntent);

        // One RemoteViews is applied to all given widget ids at once.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The tap intent built in onUpdate has no action, so a null action identifies a tap.
        if (intent.getAction() == null) {

            Intent i = new Intent(context, SoundBooster.class);
            // NEW_TASK is needed because the receiver's context is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        else {

            super.onReceive(context, intent);
        }
    }
}
