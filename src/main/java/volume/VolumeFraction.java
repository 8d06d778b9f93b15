package volume;

public class VolumeFraction {
    // Returns current/max clamped to [0, 1]; non-positive inputs yield 0.
    public float volumeRatio(int current, int max) {
        if (max <= 0 || current <= 0)
            return 0.0f;
        // Float division, so 7 of 15 gives about 0.467 rather than integer 0.
        float ratio = (float)current/max;
        // A current above max is capped at 1.0.
        return (ratio > 1.0f) ? 1.0f : ratio;
    }
}
