/*
 * Builds anonymous AdControllerA instances with a chosen interstitial step, banner reopen delay
 * and optional remote JSON, feeds them show and close events through typed AdInfo objects, and
 * checks the canShow and canClose answers the pacing rules give.
 */
package com.ixtafen.lib.ad.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtafen.lib.ad.info.AdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pacing rules that the ad policy rests on. */
@RunWith(RobolectricTestRunner.class)
public class AdControllerATest {

    private static AdControllerA controller(int step, int cdTimeOnClose) {
        return controller(step, cdTimeOnClose, null);
    }

    private static AdControllerA controller(int step, int cdTimeOnClose, String remoteJson) {
        return new AdControllerA() {
            @Override
            public int onGetLevelNum() {
                // A fixed level of -1; the first interstitial check still passes with it, so step
                // and cooldowns alone shape the results.
                return -1;
            }

            @Override
            public CtrlConfig onGetDefConfig() {
                CtrlConfig config = new CtrlConfig();
                // Both cooldowns are 0 so that only step decides the interstitial answers.
                config.insCtrl.firstCdTime = 0;
                config.insCtrl.cdTime = 0;
                config.insCtrl.step = step;
                config.bannerCtrl.cdTimeOnClose = cdTimeOnClose;
                return config;
            }

            @Override
            public String onGetConfigJson() {
                return remoteJson;
            }
        };
    }

    private static AdInfo ad(String type) {
        AdInfo info = new AdInfo();
        info.setType(type);
        return info;
    }

    @Test
    public void aShownInterstitialSkipsTheNextStepCalls() {
        AdControllerA controller = controller(2, 0);
        assertTrue(controller.canShowInterstitial());
        // With step 2, a show makes the next two checks refuse and the third allow: false, false,
        // true.
        controller.onAdShow(ad("interstitial"));
        assertFalse(controller.canShowInterstitial());
        assertFalse(controller.canShowInterstitial());
        assertTrue(controller.canShowInterstitial());
    }

    @Test
    public void aClosedBannerWaitsOnlyWhenAReopenDelayIsSet() {
        AdControllerA noDelay = controller(0, 0);
        // With cdTimeOnClose 0 the banner cannot be closed, and a close event leaves it showable
        // at once.
        assertFalse(noDelay.canCloseBanner());
        noDelay.onAdClose(ad("banner"));
        assertTrue(noDelay.canShowBanner());

        AdControllerA delayed = controller(0, 30);
        // A 30 s delay makes the banner closable and blocks showing it again right after the
        // close.
        assertTrue(delayed.canCloseBanner());
        delayed.onAdClose(ad("banner"));
        assertFalse(delayed.canShowBanner());
    }

    @Test
    public void aMalformedRemoteConfigFallsBackToTheDefault() {
        // The JSON stops mid-object; the answers match the default config with its 30 s delay:
        // closable, and showable since no close has happened.
        AdControllerA controller = controller(0, 30, "{\"bannerCtrl\":");
        assertTrue(controller.canCloseBanner());
        assertTrue(controller.canShowBanner());
    }
}
