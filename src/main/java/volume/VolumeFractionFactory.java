/*
 * Hands out a new VolumeFraction on each call, with no caching.
 */
package volume;

public class VolumeFractionFactory {
    public VolumeFraction createFraction() {
        return new VolumeFraction();
    }
}
