/*
 * Base activity that starts ad setup in onCreate when the logging flag is on and shouldShowAd
 * allows it. preloadAd runs first, then AdManager2.init. Completion reaches onAdsReady through
 * ActivityInitCallback and onAdInitComplete.
 */
package com.zaldelia.lib.ixtafen.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zaldelia.lib.ixtafen.IxtafenApplication;
import com.zaldelia.lib.ixtafen.ads2.AdManager2;

public abstract class EWBaseAdActivity extends EWDefaultActivity {
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        if (IxtafenApplication.Companion.isLoggingEnabled() && shouldShowAd()) {
            initAds();
        }
    }

    protected void initAds() {
        preloadAd();
        // If AdManager2 is already initialized, init returns without calling back, so onAdsReady
        // is not called for this activity.
        AdManager2.init(this, new ActivityInitCallback(this));
    }

    public boolean shouldShowAd() {
        return true;
    }

    public void preloadAd() {
    }

    private Void dispatchAdsReady() {
        onAdsReady();
        return null;
    }

    public Void onAdInitComplete() {
        dispatchAdsReady();
        return null;
    }

    public void onAdsReady() {
    }
}
