package volume;

/**
 * Hears the music volume as a ratio of its maximum, from VolumeObserver.
 */
public interface VolumeListener {
    void onVolumeChanged(float volume);
}
