/*
 * Reads two values for each of seven audio streams, once, in the constructor: its maximum as the
 * boost volume and its current volume as the one to return to. restore() writes the saved volumes
 * back in the same stream order, so it returns to the volumes from construction time, not to any
 * volumes set later.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * The seven audio streams with their boost volumes. The volumes the streams have when the
 * controller is created are kept, and restore() puts them back.
 */
public class VolumeController {

    public AudioManager audioManager;

    public int alarmStream = AudioManager.STREAM_ALARM;
    public int dtmfStream = AudioManager.STREAM_DTMF;
    public int musicStream = AudioManager.STREAM_MUSIC;
    public int notificationStream = AudioManager.STREAM_NOTIFICATION;
    public int ringStream = AudioManager.STREAM_RING;
    public int systemStream = AudioManager.STREAM_SYSTEM;
    public int voiceCallStream = AudioManager.STREAM_VOICE_CALL;

    public int alarmBoostVolume;
    public int dtmfBoostVolume;
    public int musicBoostVolume;
    public int notificationBoostVolume;
    public int ringBoostVolume;
    public int systemBoostVolume;
    public int voiceCallBoostVolume;

    /**
     * Built from the stream fields above when the instance is created, which works only because
     * they are declared first; later changes to those fields never reach this array. Its order
     * pairs each stream with the same index in savedVolumes.
     */
    private final int[] streams = {

            alarmStream, dtmfStream, musicStream, notificationStream, ringStream, systemStream, voiceCallStream
    };
    private final int[] savedVolumes = new int[streams.length];

    public VolumeController(Context context) {

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Each boost volume is the maximum index the device reports for that stream; a boosted
        // stream is expected to sit at exactly this value.
        alarmBoostVolume = audioManager.getStreamMaxVolume(alarmStream);
        dtmfBoostVolume = audioManager.getStreamMaxVolume(dtmfStream);
        musicBoostVolume = audioManager.getStreamMaxVolume(musicStream);
        notificationBoostVolume = audioManager.getStreamMaxVolume(notificationStream);
        ringBoostVolume = audioManager.getStreamMaxVolume(ringStream);
        systemBoostVolume = audioManager.getStreamMaxVolume(systemStream);
        voiceCallBoostVolume = audioManager.getStreamMaxVolume(voiceCallStream);

        for (int i = 0; i < streams.length; i++) {

            savedVolumes[i] = audioManager.getStreamVolume(streams[i]);
        }
    }

    /**
     * Puts every stream back to the volume it had when this controller was created.
     */
    public void restore() {

        for (int i = 0; i < streams.length; i++) {

            // Flag 0 sets the volume without showing the system volume panel or playing a sound.
            audioManager.setStreamVolume(streams[i], savedVolumes[i], 0);
        }
    }
}
