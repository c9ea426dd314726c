/*
 * Drives the SoundBooster activity under Robolectric through its volume button, dialogs, back key
 * and rate and share buttons. It checks stream volumes, button images, started intents and stored
 * preferences. launch() gives the seven streams known volumes before setup, so the volumes present
 * when the activity is created are 0 to 6, which assertStartingVolumes relies on. Dialog answers
 * go through click(), which idles the main looper so the listener's effects land before the next
 * assertion. boostAndRestore() isolates the dialogs that a restore opens, so dialogTitled can look
 * only among those for the rate or share prompt.
 */
package com.brivotro.soundbooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SoundBoosterTest {

    private static final int[] STREAMS = {

            AudioManager.STREAM_ALARM, AudioManager.STREAM_DTMF, AudioManager.STREAM_MUSIC,
            AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM,
            AudioManager.STREAM_VOICE_CALL
    };

    private ActivityController<SoundBooster> controller;
    private SoundBooster activity;
    private AudioManager audioManager;

    @Before
    public void launch() {

        // VolumeTask's background part runs inline; its progress and result still go through
        // the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Context app = RuntimeEnvironment.getApplication();
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(SoundBooster.class, launchIntent);
        // get() only constructs the activity and runs no lifecycle, which leaves room to set
        // volumes before onCreate.
        activity = controller.get();
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Distinct starting volumes, below every maximum.
        for (int i = 0; i < STREAMS.length; i++) {

            // Stream i gets volume i; for example music, third in STREAMS, gets 2.
            audioManager.setStreamVolume(STREAMS[i], i, 0);
        }

        // setup runs create, start and resume and makes the activity visible, with the volumes
        // above already in place.
        controller.setup();
    }

    @Test
    public void startShowsVolumeRateAndShareButtons() {

        assertEquals(R.drawable.vol_down, imageOf(volumeButton()));
        assertEquals(activity.getString(R.string.rate), ((Button) activity.findViewById(R.id.btn_rate)).getText());
        assertEquals(activity.getString(R.string.share), ((Button) activity.findViewById(R.id.btn_share)).getText());
    }

    @Test
    public void boostThenRestoreThroughVolumeButton() {

        volumeButton().performClick();
        List<CharSequence> messages = progressMessages();
        assertEquals(activity.getString(R.string.please_wait), messages.get(0));
        // progressMessages records a message only when it differs from the one before, so this
        // holds only while no label equals its neighbour.
        assertArrayEquals(activity.boostLabels, messages.subList(1, messages.size()).toArray());

        for (int i = 0; i < STREAMS.length; i++) {

            assertEquals(audioManager.getStreamMaxVolume(STREAMS[i]), audioManager.getStreamVolume(STREAMS[i]));
        }
        assertEquals(R.drawable.vol_up, imageOf(volumeButton()));
        assertEquals(
                activity.getString(R.string.boost_dialog_msg) + "\n\n" +
                        activity.getString(R.string.boost_dialog_msg1) + "\n\n" +
                        activity.getString(R.string.boost_dialog_msg2),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
        );
        // The negative button acknowledges the boost dialog; the second click below then restores.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        volumeButton().performClick();
        messages = progressMessages();
        assertArrayEquals(activity.restoreLabels, messages.subList(1, messages.size()).toArray());

        assertStartingVolumes();
        assertEquals(R.drawable.vol_down, imageOf(volumeButton()));
        // The restore dialog is looked up by its title among all shown dialogs because a rate or
        // share prompt may open after it and become the latest one.
        assertEquals(
                activity.getString(R.string.restore_dialog_msg) + "\n\n" + activity.getString(R.string.restore_dialog_msg1),
                shadowOf(dialogTitled(ShadowDialog.getShownDialogs(), R.string.change_vol_dialog_title)).getMessage()
        );
    }

    @Test
    public void destroyWhileBoostedPutsStreamsBack() {

        // Calling toggleVolume directly skips the button and the progress task, so the boost
        // happens at once.
        activity.toggleVolume();
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Destroying the activity while it is boosted must leave every stream back at 0 to 6.
        controller.pause().stop().destroy();

        assertStartingVolumes();
    }

    @Test
    public void touchLaysPressOverImageAndReleaseShowsState() {

        ImageButton button = volumeButton();

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // While pressed, the button shows two layers: the state image at index 0 and the press
        // overlay at index 1.
        LayerDrawable layers = (LayerDrawable) button.getDrawable();
        assertEquals(R.drawable.vol_down, shadowOf(layers.getDrawable(0)).getCreatedFromResId());
        assertEquals(R.drawable.press, shadowOf(layers.getDrawable(1)).getCreatedFromResId());

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(R.drawable.vol_down, imageOf(button));

        // After a direct boost, the same press and release must end on vol_up instead.
        activity.toggleVolume();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(R.drawable.vol_up, imageOf(button));
    }

    @Test
    public void backOpensExitDialogWhereMinimizeGoesHomeAndExitCloses() {

        activity.onBackPressed();
        AlertDialog exitDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_dialog_title), shadowOf(exitDialog).getTitle());
        assertFalse(activity.isFinishing());

        // Minimize starts an intent in the HOME category and leaves the activity running.
        click(exitDialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateButtonOpensStoreOnlyWhenSomethingResolvesIt() {

        activity.findViewById(R.id.btn_rate).performClick();
        // With nothing registered for the store intent, the click starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        addStore();
        activity.findViewById(R.id.btn_rate).performClick();
        assertEquals(storeUri(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareButtonStartsChooserWithBodyAndStoreLink() {

        activity.findViewById(R.id.btn_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body, a blank line, then the store address with the package name appended.
        assertEquals(
                activity.getString(R.string.share_body) + "\n\nhttps://play.google.com/store/apps/details?id=com.brivotro.soundbooster",
                share.getStringExtra(Intent.EXTRA_TEXT)
        );
    }

    @Test
    public void ratePromptRules() {

        // First restore: shown. "later" skips the next five restores; the sixth shows it again.
        click(dialogTitled(boostAndRestore(), R.string.rate), DialogInterface.BUTTON_NEUTRAL);
        // Five restores in a row show no rate prompt; the next restore, below, brings it back.
        for (int i = 0; i < 5; i++) {

            assertNull(dialogTitled(boostAndRestore(), R.string.rate));
        }

        // "no" writes nothing, so it comes back on the next restore.
        click(dialogTitled(boostAndRestore(), R.string.rate), DialogInterface.BUTTON_POSITIVE);
        // getInt's default of 0 means this also passes when the key is absent.
        assertEquals(0, activity.prefsHelper.prefs.getInt("showRateCountdown", 0));
        assertFalse(activity.prefsHelper.prefs.contains("appWasRated"));

        // "yes" opens the store page and it never returns.
        addStore();
        click(dialogTitled(boostAndRestore(), R.string.rate), DialogInterface.BUTTON_NEGATIVE);
        // The store intent resolves only because addStore registered it just above.
        assertEquals(storeUri(), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.prefsHelper.prefs.getBoolean("appWasRated", false));
        assertNull(dialogTitled(boostAndRestore(), R.string.rate));
    }

    @Test
    public void sharePromptYesStartsChooserAndNeverReturns() {

        // The share prompt appears after the first restore; the negative button is its yes.
        click(dialogTitled(boostAndRestore(), R.string.share), DialogInterface.BUTTON_NEGATIVE);

        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.prefsHelper.prefs.getBoolean("appWasShared", false));
        assertNull(dialogTitled(boostAndRestore(), R.string.share));
    }

    private ImageButton volumeButton() {

        return activity.findViewById(R.id.btn_volume);
    }

    private static int imageOf(ImageButton button) {

        // Compares images by the resource id Robolectric recorded when the drawable was loaded.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private void assertStartingVolumes() {

        for (int i = 0; i < STREAMS.length; i++) {

            assertEquals(i, audioManager.getStreamVolume(STREAMS[i]));
        }
    }

    /**
     * Runs the main looper one message at a time and collects each message the progress dialog
     * shows, until the task's result has run.
     */
    private List<CharSequence> progressMessages() {

        // This is the progress dialog only when called right after a click that started
        // VolumeTask.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        List<CharSequence> messages = new ArrayList<>();
        messages.add(shadowOf(dialog).getMessage());

        // Running one message at a time lets each label be seen before the next replaces it;
        // idling all at once would leave only the last.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {

            shadowOf(Looper.getMainLooper()).runOneTask();
            CharSequence message = shadowOf(dialog).getMessage();
            if (!message.equals(messages.get(messages.size() - 1))) {

                messages.add(message);
            }
        }

        // The queue empties only after onPostExecute, which must have dismissed the dialog by
        // then.
        assertFalse(dialog.isShowing());
        return messages;
    }

    private static void click(Dialog dialog, int which) {

        ((AlertDialog) dialog).getButton(which).performClick();
        // An AlertDialog button delivers its answer and its dismissal through main-looper
        // messages, so idling runs them before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Boosts and restores, answering OK to both volume dialogs, and returns the dialogs shown
     * after the restore's OK.
     */
    private List<Dialog> boostAndRestore() {

        activity.toggleVolume();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        activity.toggleVolume();
        Dialog restoreDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Counting shown dialogs before the OK lets only those opened by that answer be returned;
        // for example, 12 before and 14 after returns the last two.
        int before = ShadowDialog.getShownDialogs().size();
        click(restoreDialog, DialogInterface.BUTTON_NEGATIVE);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Copies the range because subList is a view of the shadow's list.
        return new ArrayList<>(shown.subList(before, shown.size()));
    }

    private AlertDialog dialogTitled(List<Dialog> dialogs, int title) {

        for (Dialog dialog : dialogs) {

            // Only dialogs still showing count, so a prompt that was answered and dismissed is not
            // found again.
            if (dialog.isShowing() && activity.getString(title).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {

                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private Uri storeUri() {

        return Uri.parse("market://details?id=" + activity.getPackageName());
    }

    private void addStore() {

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Details";
        // Registers this entry for an intent equal to the store intent, so the check for something
        // that resolves it succeeds.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, storeUri()), store);
    }
}
