/*
 * Runs on the main thread before and after a background loop that publishes one label at a time
 * and sleeps between them. onProgressUpdate swaps the dialog text on the main thread, and
 * onPostExecute closes the dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.brivotro.soundbooster.SoundBooster;

/**
 * Shows a progress dialog that steps through the given labels, pausing the given number of
 * milliseconds at each, then dismisses it and calls the activity's toggleVolume().
 */
public class VolumeTask extends AsyncTask<Integer, String, Void> {

    private final SoundBooster activity;
    private final String message;
    private final String[] labels;
    private ProgressDialog dialog;

    public VolumeTask(SoundBooster activity, String message, String[] labels) {

        this.activity = activity;
        this.message = message;
        this.labels = labels;
    }

    @Override
    protected void onPreExecute() {

        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.show();
    }

    @Override
    protected Void doInBackground(Integer... pause) {

        for (String label : labels) {

            publishProgress(label);

            try {

                // Only pause[0] is read, and only when labels is not empty.
                Thread.sleep(pause[0]);
            }
            catch (InterruptedException e) {

                // An interrupt skips the remaining labels and returns at once.
                return null;
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... label) {

        dialog.setMessage(label[0]);
    }

    @Override
    protected void onPostExecute(Void result) {

        dialog.dismiss();
        // The volume changes only after the last pause; for example, three labels with a pause of
        // 500 keep the dialog up about 1.5 s before the toggle.
        activity.toggleVolume();
    }
}
