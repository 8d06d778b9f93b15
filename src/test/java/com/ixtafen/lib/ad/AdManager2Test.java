package com.ixtafen.lib.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtafen.lib.ad.adapter.SDKEasyAdapter;
import com.ixtafen.lib.ad.controller.AdControllerA;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.core.IxtafenSdk2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The ad flow as the app joins it: SDKEasy adapter over the MAX stand-in, paced by an AdControllerA. */
@RunWith(RobolectricTestRunner.class)
public class AdManager2Test {

    /** Level 0 until a test sets it; interstitials from level 2 on, 60 s apart, the first at once. */
    static class LevelController extends AdControllerA {
        int level;

        @Override
        public int onGetLevelNum() {
            return level;
        }

        @Override
        public CtrlConfig onGetDefConfig() {
            CtrlConfig config = new CtrlConfig();
            config.insCtrl.offset = 2;
            config.insCtrl.firstCdTime = 0;
            config.insCtrl.cdTime = 60;
            return config;
        }
    }

    /** The SDK keeps its state for the process, so all tests share one start and one activity. */
    private static Application app;
    private static Activity activity;
    private final LevelController controller = new LevelController();

    @Before
    public void setUp() {
        AdManager2.setController(controller);
        if (activity == null) {
            app = RuntimeEnvironment.getApplication();
            AdManager2.setAdProvider2(new SDKEasyAdapter());
            AdManager2.init(app);
            IxtafenSdk2.getLocalConfig().getPluginConfig().setFirebase(true);
            activity = Robolectric.buildActivity(Activity.class).create().get();
            AdManager2.onActivityCreate(activity);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardedVideoCallbacksReachTheListenerInOrder() {
        List<String> calls = new ArrayList<>();
        assertTrue(AdManager2.hasVideo(activity));
        assertTrue(AdManager2.showVideo(activity, "eid", new AdListener2<AdInfo>() {
            @Override
            public void onAdShow(@NonNull AdInfo info) {
                calls.add("show");
            }

            @Override
            public void onAdPaid(@NonNull AdInfo info) {
                calls.add("paid");
            }

            @Override
            public void onAdFinish(@NonNull AdInfo info) {
                calls.add("finish");
            }

            @Override
            public void onAdClick(@NonNull AdInfo info) {
                calls.add("click");
            }

            @Override
            public void onAdClose(@NonNull AdInfo info, boolean hasReward) {
                calls.add("close:" + hasReward);
            }

            @Override
            public void onAdError(@NonNull AdInfo info, String error) {
                calls.add("error");
            }

            @Override
            public void onAdLoad(@NonNull AdInfo info) {
            }

            @Override
            public void onAdLoadFail(@NonNull AdInfo info, String error) {
            }

            @Override
            public void onAdLoadStart(@NonNull AdInfo info) {
            }
        }));
        idle();
        assertEquals(List.of("show", "paid", "finish", "close:true"), calls);
    }

    @Test
    public void interstitialsArePacedByLevelAndCooldown() {
        assertFalse(AdManager2.showInterstitial(activity));
        controller.level = 2;
        assertTrue(AdManager2.showInterstitial(activity));
        idle();
        assertFalse(AdManager2.showInterstitial(activity));
    }

    @Test
    public void bannerShowsInItsContainerAndHides() {
        FrameLayout container = new FrameLayout(activity);
        assertTrue(AdManager2.showBanner(activity, container));
        idle();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof MaxAdView);
        AdManager2.hideBanner(activity);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void revenueOfAShownAdReachesTheImpressionTracker() throws InterruptedException {
        List<String> events = FirebaseAnalytics.getInstance(app).events;
        events.clear();
        controller.level = 2;
        AdManager2.showInterstitial(activity, true);
        idle();
        for (int i = 0; i < 100 && !events.contains("ad_impression"); i++) {
            Thread.sleep(20);
        }
        assertTrue(events.toString(), events.contains("ad_impression"));
    }
}
