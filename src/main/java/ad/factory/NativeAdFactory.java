/*
 * Builds a native ad from the same context, model and code id: a ConditionalNativeAd when
 * y.i(context) passes, otherwise a DefaultNativeAd.
 */
package ad.factory;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.model.n;
import com.bytedance.sdk.openadsdk.l.y;

public class NativeAdFactory {

    public static NativeAd create(Context context , n adModel ,String codeId) {
        if (y.i(context)) {
            return new ConditionalNativeAd(context, adModel, codeId);
        } else {
            return new DefaultNativeAd(context, adModel, codeId);
        }
    }
}
