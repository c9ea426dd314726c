/*
 * Shows the single screen that boosts or restores the phone's audio streams, and adds rate, share
 * and exit prompts backed by an ad SDK. A click on the volume button starts a fresh VolumeTask
 * with a wait message and the label set that matches the boosted flag. toggleVolume applies the
 * change, shows a dialog and flips boosted. The dialog's OK handler reads the flipped flag to
 * choose between showing an ad and showing the rate and share prompts. Prompt state lives in
 * SharedPreferences through prefsHelper, under four keys that toggleVolume and the Rate and Share
 * listeners share. onDestroy calls restore on the volume controller.
 */
package com.brivotro.soundbooster;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.util.ArrayList;
import java.util.List;

import unnamed.Constants;
import unnamed.PrefsHelper;
import unnamed.VolumeController;
import unnamed.VolumeTask;

public class SoundBooster extends Activity {

    /**
     * Created during field initialization with this activity, before onCreate runs. The lifecycle
     * overrides forward onPause and onResume to it, and the dialog handlers show and reload ads
     * through it.
     */
    StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Assigned in onCreate. The dialog handlers read and write its prefs and editor fields
     * directly.
     */
    PrefsHelper prefsHelper;

    /**
     * False until the first toggle, and only toggleVolume flips it. The touch listener reads it to
     * pick the icon, and the click listener reads it to pick the label set.
     */
    boolean boosted;
    /**
     * Eight labels in the order alarm, DTMF, music, notification, ring, system, voice call, then a
     * closing entry. restoreLabels keeps the same order.
     */
    String[] boostLabels;
    String[] restoreLabels;

    /**
     * Holds the AudioManager, the stream ids and their boost volumes, which toggleVolume reads
     * directly.
     */
    private VolumeController volumeController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The SDK is initialized before the interstitial and splash settings below are applied.
        StartAppSDK.init(this, Constants.appId, true);
        StartAppAd.disableAutoInterstitial();

        StartAppAd.showSplash(this, savedInstanceState,
                new SplashConfig().setTheme(SplashConfig.Theme.BLAZE)
        );

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.sound_booster);

        // Both helpers take this activity as context. They are created before any listener that
        // uses them is attached, so no click can reach them while they are still null.
        volumeController = new VolumeController(this);
        prefsHelper = new PrefsHelper(this);

        ((ImageButton) findViewById(R.id.btn_volume)).setImageResource(R.drawable.vol_down);

        //Init strings
        List<String> strings = new ArrayList<String>();

        // The order is fixed so that each entry lines up by index with the matching entry in
        // restoreLabels.
        strings.add(getString(R.string.boost_dialog_alarm));
        strings.add(getString(R.string.boost_dialog_dtmf));
        strings.add(getString(R.string.boost_dialog_music));
        strings.add(getString(R.string.boost_dialog_notification));
        strings.add(getString(R.string.boost_dialog_ring));
        strings.add(getString(R.string.boost_dialog_system));
        strings.add(getString(R.string.boost_dialog_voice_call));
        strings.add(getString(R.string.boost_dialog_finish_optimizations));
        boostLabels = strings.toArray(new String[strings.size()]);

        // The same list is reused. Clearing it keeps the boost labels out of the restore array,
        // which would otherwise hold sixteen entries.
        strings.clear();
        strings.add(getString(R.string.restore_dialog_alarm));
        strings.add(getString(R.string.restore_dialog_dtmf));
        strings.add(getString(R.string.restore_dialog_music));
        strings.add(getString(R.string.restore_dialog_notification));
        strings.add(getString(R.string.restore_dialog_ring));
        strings.add(getString(R.string.restore_dialog_system));
        strings.add(getString(R.string.restore_dialog_voice_call));
        strings.add(getString(R.string.restore_dialog_finish_optimizations));
        restoreLabels = strings.toArray(new String[strings.size()]);

        // Press feedback is drawn by hand. On press, the press drawable is layered over the
        // current icon; on release, the icon is rebuilt from the boosted flag rather than taken
        // from a saved drawable.
        findViewById(R.id.btn_volume).setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public final boolean onTouch(View v, MotionEvent e) {

                        switch (e.getAction()) {

                            case MotionEvent.ACTION_DOWN:

                                // Wrapping the current drawable in a LayerDrawable keeps the base
                                // icon visible under the press overlay.
                                Drawable[] layers = {
                                        ((ImageButton) v).getDrawable(),
                                        getResources().getDrawable(R.drawable.press)
                                };

                                ((ImageButton) v).setImageDrawable(
                                        new LayerDrawable(layers)
                                );

                                break;

                            // Only DOWN and UP change the icon; other actions leave it as it is.
                            case MotionEvent.ACTION_UP:

                                // Setting a fresh resource drops the LayerDrawable, so the overlay
                                // disappears and the icon matches the state.
                                if(boosted)
                                    ((ImageButton) v).setImageResource(R.drawable.vol_up);
                                else
                                    ((ImageButton) v).setImageResource(R.drawable.vol_down);

                                break;
                        }

                        // Returning false here allows other detectors to fire.
                        return false;
                    }
                }
        );

        // Each click builds a new VolumeTask from the activity, a wait message and the label array
        // for the current state.
        findViewById(R.id.btn_volume).setOnClickListener(
                new View.OnClickListener() {

                    // These are fields of the listener that every click overwrites, so they only
                    // ever hold the values from the latest click.
                    String message = null;
                    String[] labels = null;

                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public final void onClick(View v) {

                        // Both branches use the same wait message; only the label array depends on
                        // boosted.
                        if(boosted) {

                            message = getString(R.string.please_wait);
                            labels = restoreLabels;

                        } else {

                            message = getString(R.string.please_wait);
                            labels = boostLabels;
                        }

                        // From Honeycomb on, plain execute runs AsyncTasks one at a time on a
                        // single background thread. The thread pool executor is requested so this
                        // task does not wait behind other tasks.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

                            new VolumeTask(SoundBooster.this, message, labels).execute(30);

                        } else {

                            new VolumeTask(SoundBooster.this, message, labels).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 30);
                        }
                    }
                }
        );

        // Opens the store listing for this package. The resolveActivity check skips the launch
        // when no app handles market URIs, where startActivity would otherwise throw
        // ActivityNotFoundException.
        findViewById(R.id.btn_rate).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {

                        Intent intent =
                                new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + SoundBooster.this.getPackageName())
                                );

                        if (intent.resolveActivity(SoundBooster.this.getPackageManager()) != null){
                            startActivity(intent);
                        }
                    }
                }
        );

        // Sends plain text through a chooser. The text is the share body, two newlines, then
        // Constants.shareUrl followed by the package name.
        findViewById(R.id.btn_share).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {

                        String shareURL = Constants.shareUrl + SoundBooster.this.getPackageName();


                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");

                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body) + "\n\n" +  shareURL);

                        startActivity(Intent.createChooser(intent, getString(R.string.share)));
                    }
                }
        );
    }

    /**
     * Boosts or restores all streams depending on boosted, swaps the button icon and shows a
     * modal dialog about the change. It then flips boosted. The message is picked from the state
     * before the flip, but the OK handler runs later and reads the state after it.
     */
    public final void toggleVolume() {

        // A restore is delegated to VolumeController, while a boost sets each stream here. Each
        // branch sets the icon to match the state the flag takes at the end of the method.
        if(boosted) {

            volumeController.restore();
            ((ImageButton) findViewById(R.id.btn_volume)).setImageResource(R.drawable.vol_down);

        } else {

            // Flags 0 sets each volume quietly, without the system volume panel or a feedback
            // sound. The seven calls follow the same stream order as the label arrays.
            volumeController.audioManager.setStreamVolume(volumeController.alarmStream, volumeController.alarmBoostVolume, 0);
            volumeController.audioManager.setStreamVolume(volumeController.dtmfStream, volumeController.dtmfBoostVolume, 0);
            volumeController.audioManager.setStreamVolume(volumeController.musicStream, volumeController.musicBoostVolume, 0);
            volumeController.audioManager.setStreamVolume(volumeController.notificationStream, volumeController.notificationBoostVolume, 0);
            volumeController.audioManager.setStreamVolume(volumeController.ringStream, volumeController.ringBoostVolume, 0);
            volumeController.audioManager.setStreamVolume(volumeController.systemStream, volumeController.systemBoostVolume, 0);
            volumeController.audioManager.setStreamVolume(volumeController.voiceCallStream, volumeController.voiceCallBoostVolume, 0);
            ((ImageButton) findViewById(R.id.btn_volume)).setImageResource(R.drawable.vol_up);
        }

        String message = null;

        // Checked before the flip at the end of the method, so true here means a restore has just
        // run.
        if(boosted) {

            message =
                    getString(R.string.restore_dialog_msg) + "\n\n" +
                            getString(R.string.restore_dialog_msg1);

        } else {

            message =
                    getString(R.string.boost_dialog_msg) + "\n\n" +
                            getString(R.string.boost_dialog_msg1) + "\n\n" +
                            getString(R.string.boost_dialog_msg2);
        }

        // Not cancelable, so a back press cannot dismiss the dialog; only the OK button closes it
        // and runs its handler.
        AlertDialog alertDialog =
                new AlertDialog.Builder(
                        new ContextThemeWrapper(
                                SoundBooster.this,
                                android.R.style.Theme_Dialog
                        )
                ).setIcon(
                        android.R.drawable.ic_dialog_info
                ).setTitle(
                        getResources().getString(R.string.change_vol_dialog_title)
                ).setMessage(
                        message
                ).setCancelable(
                        false
                ).setNegativeButton(
                        getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int id) {

                                // Dismisses this dialog before any ad or follow-up prompt appears.
                                dialog.cancel();

                                // boosted was already flipped when OK is pressed. True means a
                                // boost just happened and an ad is shown. False means a restore
                                // just happened and the rate and share prompts are considered.
                                if(boosted) {

                                    // If showing the ad fails, it is retried once after a 15 ms
                                    // sleep on the UI thread. A second failure is only logged, and
                                    // the volume change has already been applied either way.
                                    try {

                                        startAppAd.showAd();
                                        // loadAd right after showAd prepares the next ad for a
                                        // later call.
                                        startAppAd.loadAd();
                                    }
                                    catch (Exception e) {

                                        //One last attempt
                                        try {
                                            Thread.sleep(15L);

                                            // show ad
                                            startAppAd.showAd();
                                            startAppAd.loadAd();
                                        }
                                        catch(Exception ex) {

                                            Log.e("Error @show ad: ", ex.getMessage());
                                        }
                                    }
                                }
                                else {

                                    // Only the Yes button of the rate dialog sets appWasRated, and
                                    // nothing here clears it, so once it is set this block is
                                    // skipped on every later restore.
                                    if(!prefsHelper.prefs.getBoolean("appWasRated", false)) {

                                        // The countdown defaults to 0, so the first restore shows
                                        // the prompt. After Later stores 5, restores one to five
                                        // lower it step by step to 0, and the sixth restore shows
                                        // the prompt again.
                                        if(prefsHelper.prefs.getInt("showRateCountdown", 0) > 0) {

                                            //simple countdown decrementation

                                            prefsHelper.editor = prefsHelper.prefs.edit();

                                            // The count is re-read from prefs rather than cached,
                                            // so each decrement starts from the last committed
                                            // value.
                                            prefsHelper.editor.putInt(
                                                    "showRateCountdown",
                                                    prefsHelper.prefs.getInt("showRateCountdown", 0) - 1
                                            );

                                            // commit writes synchronously before the handler moves
                                            // on to the share check.
                                            prefsHelper.editor.commit();
                                        }
                                        else {

                                            //rate dialog is needed
                                            RateListener rateListener = new RateListener();

                                            // The positive slot carries the "no" label and the
                                            // negative slot carries "yes". RateListener switches
                                            // on these slot constants, so the labels and the
                                            // listener cases must be changed together.
                                            AlertDialog rateDialog =
                                                    new AlertDialog.Builder(
                                                            new ContextThemeWrapper(
                                                                    SoundBooster.this,
                                                                    android.R.style.Theme_Dialog
                                                            )
                                                    ).setIcon(
                                                            R.drawable.ic_launcher
                                                    ).setTitle(
                                                            getString(R.string.rate)
                                                    ).setMessage(
                                                            getString(R.string.ask_for_rating)
                                                    ).setCancelable(
                                                            false
                                                    ).setPositiveButton(
                                                            getString(R.string.no),
                                                            rateListener
                                                    ).setNeutralButton(
                                                            getString(R.string.later),
                                                            rateListener
                                                    ).setNegativeButton(
                                                            getString(R.string.yes),
                                                            rateListener
                                                    ).create();

                                            // getButton returns null until the dialog is shown, so
                                            // the button lookups must come after this call.
                                            rateDialog.show();

                                            // With the swapped labels, the positive button is
                                            // captioned "no", so "no" is red, "later" light gray
                                            // and "yes" green.
                                            Button
                                                    noButton = rateDialog.getButton(DialogInterface.BUTTON_POSITIVE),
                                                    laterButton = rateDialog.getButton(DialogInterface.BUTTON_NEUTRAL),
                                                    yesButton = rateDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                                            noButton.setBackgroundColor(Color.RED);
                                            laterButton.setBackgroundColor(Color.LTGRAY);
                                            yesButton.setBackgroundColor(Color.GREEN);
                                        }
                                    }

                                    //show share dialog
                                    if(!prefsHelper.prefs.getBoolean("appWasShared", false)) {

                                        // This runs independently of the rate block, so one OK
                                        // press can lower both counters, or stack the share dialog
                                        // on top of the rate dialog when both are due. Later in
                                        // the share dialog resets this counter to 5.
                                        if(prefsHelper.prefs.getInt("showShareCountdown", 0) > 0) {

                                            //simple countdown decrementation

                                            prefsHelper.editor = prefsHelper.prefs.edit();

                                            prefsHelper.editor.putInt(
                                                    "showShareCountdown",
                                                    prefsHelper.prefs.getInt("showShareCountdown", 0) - 1
                                            );

                                            prefsHelper.editor.commit();
                                        }
                                        else {

                                            //share dialog is needed
                                            ShareListener shareListener = new ShareListener();

                                            // Uses the same slot layout as the rate dialog:
                                            // ShareListener treats the positive slot as No and the
                                            // negative slot as Yes.
                                            AlertDialog shareDialog =
                                                    new AlertDialog.Builder(
                                                            new ContextThemeWrapper(
                                                                    SoundBooster.this,
                                                                    android.R.style.Theme_Dialog
                                                            )
                                                    ).setIcon(
                                                            R.drawable.ic_launcher
                                                    ).setTitle(
                                                            getString(R.string.share)
                                                    ).setMessage(
                                                            getString(R.string.ask_for_sharing)
                                                    ).setCancelable(
                                                            false
                                                    ).setPositiveButton(
                                                            getString(R.string.no),
                                                            shareListener
                                                    ).setNeutralButton(
                                                            getString(R.string.later),
                                                            shareListener
                                                    ).setNegativeButton(
                                                            getString(R.string.yes),
                                                            shareListener
                                                    ).create();

                                            // Must come before the getButton calls, which return
                                            // null until the dialog is shown.
                                            shareDialog.show();

                                            Button
                                                    noButton = shareDialog.getButton(DialogInterface.BUTTON_POSITIVE),
                                                    laterButton = shareDialog.getButton(DialogInterface.BUTTON_NEUTRAL),
                                                    yesButton = shareDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                                            noButton.setBackgroundColor(Color.RED);
                                            laterButton.setBackgroundColor(Color.LTGRAY);
                                            yesButton.setBackgroundColor(Color.GREEN);
                                        }
                                    }
                                }
                            }
                        }
                ).create();

        // show returns at once without waiting for OK, so the flip below happens before the user
        // can press the button.
        alertDialog.show();

        //Toggle status.
        boosted = !boosted;
    }

    /**
     * Handles the rate dialog buttons by slot. No leaves prefs untouched, so the prompt returns at
     * the next restore. Later restarts the countdown at 5. Yes opens the store listing when an app
     * can handle it.
     */
    final class RateListener implements DialogInterface.OnClickListener {

        @Override
        public final void onClick(DialogInterface dialog, int which) {

            dialog.cancel();

            SharedPreferences.Editor editor;

            switch (which) {

                case DialogInterface.BUTTON_POSITIVE: //No

                    break;

                case DialogInterface.BUTTON_NEUTRAL: //Later

                    editor = prefsHelper.prefs.edit();
                    editor.putInt("showRateCountdown", 5);
                    editor.commit();

                    break;

                case DialogInterface.BUTTON_NEGATIVE: //Yes

                    Intent intent =
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + SoundBooster.this.getPackageName())
                            );

                    if (intent.resolveActivity(SoundBooster.this.getPackageManager()) != null){
                        startActivity(intent);
                    }

                    // The app is marked as rated after the launch attempt, even when no store app
                    // resolved, which stops all later rate prompts.
                    editor = prefsHelper.prefs.edit();
                    editor.putBoolean("appWasRated", true);
                    editor.commit();

                    break;
            }

        }
    }

    /**
     * Mirrors RateListener for the share prompt, using showShareCountdown and appWasShared. Yes
     * opens the chooser with the same text as the share button, then marks the app as shared.
     */
    final class ShareListener implements DialogInterface.OnClickListener {

        @Override
        public final void onClick(DialogInterface dialog, int which) {

            dialog.cancel();

            SharedPreferences.Editor editor;

            switch (which) {

                case DialogInterface.BUTTON_POSITIVE: //No

                    break;

                case DialogInterface.BUTTON_NEUTRAL: //Later

                    editor = prefsHelper.prefs.edit();
                    editor.putInt("showShareCountdown", 5);
                    editor.commit();

                    break;

                case DialogInterface.BUTTON_NEGATIVE: //Yes

                    String shareURL = Constants.shareUrl + SoundBooster.this.getPackageName();

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body) + "\n\n" +  shareURL);

                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));

                    editor = prefsHelper.prefs.edit();
                    editor.putBoolean("appWasShared", true);
                    editor.commit();

                    break;
            }

        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Forwarded after the superclass call so the ad object follows the activity's pause and
        // resume.
        startAppAd.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        startAppAd.onResume();
    }

    @Override
    protected void onDestroy() {

        // Streams are restored while the controller is still in place, before the superclass
        // teardown runs.
        volumeController.restore();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back is intercepted. Instead of finishing, a non-cancelable dialog offers exit, more
        // apps and minimize, and the real back handling only runs from ExitListener.
        ExitListener listener = new ExitListener();

        String
                msg1 = getString(R.string.exit_dialog_msg),
                msg2 = getString(R.string.exit_dialog_msg1);

        AlertDialog exitDialog =
                new AlertDialog.Builder(
                        new ContextThemeWrapper(
                                SoundBooster.this,
                                android.R.style.Theme_Dialog
                        )
                ).setIcon(
                        android.R.drawable.ic_dialog_info
                ).setTitle(
                        getString(R.string.exit_dialog_title)
                ).setMessage(
                        msg1 + "\n\n" + msg2
                ).setCancelable(
                        false
                ).setPositiveButton(
                        getString(R.string.exit),
                        listener
                ).setNeutralButton(
                        getString(R.string.more_apps),
                        listener
                ).setNegativeButton(
                        getString(R.string.minimize),
                        listener
                ).create();

        // Shown before the getButton calls, which return null until then.
        exitDialog.show();

        Button
                buttonExit = exitDialog.getButton(DialogInterface.BUTTON_POSITIVE),
                buttonMoreApps = exitDialog.getButton(DialogInterface.BUTTON_NEUTRAL),
                buttonMinimize = exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        // Exit is red, more apps light gray and minimize green.
        buttonExit.setBackgroundColor(Color.RED);
        buttonMoreApps.setBackgroundColor(Color.LTGRAY);
        buttonMinimize.setBackgroundColor(Color.GREEN);
    }

    /**
     * Exit and More apps run the same steps: the ad SDK's back handling, then the activity's own
     * back handling. Minimize shows an ad and then opens the home screen, leaving this activity in
     * the background without finishing it.
     */
    final class ExitListener implements DialogInterface.OnClickListener {

        @Override
        public final void onClick(DialogInterface dialog, int which) {

            dialog.cancel();

            switch(which) {

                case DialogInterface.BUTTON_POSITIVE: // Exit

                    try {

                        startAppAd.onBackPressed();
                        // Calling SoundBooster.super skips this class's override, so the exit
                        // dialog does not open again.
                        SoundBooster.super.onBackPressed();
                    }
                    catch (Exception e) {

                        Log.e(toString() + ": ", e.getMessage());
                    }

                    break;

                case DialogInterface.BUTTON_NEUTRAL: // More apps

                    try {

                        startAppAd.onBackPressed();
                        SoundBooster.super.onBackPressed();
                    }
                    catch (Exception e) {

                        Log.e(toString() + ": ", e.getMessage());
                    }

                    break;

                case DialogInterface.BUTTON_NEGATIVE: // Minimize
                    
                    try {

                        // Create the intent.
                        Intent intent = new Intent(Intent.ACTION_MAIN);

                        // Setup the intent as the phone's launcher.
                        intent.addCategory(Intent.CATEGORY_HOME);
                        // An ACTION_MAIN intent with the HOME category and NEW_TASK brings the
                        // launcher to the front as its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {

                            startAppAd.showAd();
                            startAppAd.loadAd();
                        }
                        catch (Exception e) {

                            //One last attempt
                            try {

                                // Blocks the UI thread for 15 ms before the single retry.
                                Thread.sleep(15L);

                                // show ad
                                startAppAd.showAd();
                                startAppAd.loadAd();
                            }
                            catch(Exception ex) {

                                Log.e("Error @show ad: ", ex.getMessage());
                            }
                        }

                        // The home screen is started after the ad attempt, whether or not the ad
                        // succeeded.
                        startActivity(intent);
                    }
                    catch (Exception e) {

                        Log.e(toString() + ": ", e.getMessage());
                    }

                    break;

                // Any other button id is ignored.
                default:
                    break;
            }
        }
    }
}
