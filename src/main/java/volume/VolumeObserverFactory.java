/*
 * Builds VolumeObserver instances from the given handler, context, fraction and listener, passing
 * each argument straight through.
 */
package volume;

import android.content.Context;
import android.os.Handler;

public class VolumeObserverFactory {
    public VolumeObserver createObserver(Handler handler,
                                         Context context,
                                         VolumeFraction fraction,
                                         VolumeListener listener) {
        return new VolumeObserver(handler, context, fraction, listener);
    }
}
