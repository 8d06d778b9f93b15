/*
 * Reports the music stream's volume to a listener as a fraction from 0 to 1. register takes a
 * first reading, sends it once, then watches every system setting. Each onChange rereads the
 * volume and notifies only when the fraction differs from the last one sent. unregister stops the
 * watching.
 */
package volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public final class VolumeObserver extends ContentObserver {
    private final Context context;
    private final AudioManager audioManager;
    private final VolumeFraction fraction;
    private final VolumeListener listener;
    /**
     * Fraction last sent to the listener; onChange compares new readings against it.
     */
    private float lastVolume;

    public VolumeObserver(Handler handler,
                          Context context,
                          VolumeFraction fraction,
                          VolumeListener listener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.fraction = fraction;
        this.listener = listener;
    }

    private float currentVolume() {
        final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For example, 7 of 15 gives about 0.467, and a max of 0 gives 0.
        return fraction.volumeRatio(volume, maxVolume);
    }

    private void notifyListener() {
        listener.onVolumeChanged(lastVolume);
    }

    private boolean hasChanged(float currentVolume) {
        return (currentVolume != lastVolume);
    }

    public void register() {
        // Reading before the observer is attached means the first onChange compares against a real
        // value.
        lastVolume = currentVolume();
        notifyListener();
        // Volume changes are reported as changes to the system settings.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        final float currentVolume = currentVolume();
        // Any settings change calls onChange, so an unchanged volume is filtered out here.
        if (hasChanged(currentVolume)) {
            lastVolume = currentVolume;
            notifyListener();
        }
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }
}
