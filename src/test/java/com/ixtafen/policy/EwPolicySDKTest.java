/*
 * Tests the policy runtime EwPolicySDK in four areas: restoring stored consent flags and region at
 * start, keeping the trusted clock when a time sync fails, building policy text from its template,
 * and the play-time rules for minors. Flags are written straight into the ew_policy preferences
 * before PolicyTestSupport.startOffline runs start2 with no network. The clock and the user's age
 * are set through the same support class.
 */
package com.ixtafen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ixtafen.policy.exception.EwPolicyException;
import com.ixtafen.policy.util.PolicyHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EwPolicySDKTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void storeFlags(long flags) {
        // commit writes synchronously, so the flags are in place before start2 reads them.
        app.getSharedPreferences("ew_policy", Context.MODE_PRIVATE).edit().putLong("policy_state", flags).commit();
    }

    @Test
    public void startRestoresStoredFlagsAndRegion() {
        // Flags 1 and 8 together (9) restore as accepted, while 8 alone does not, so acceptance
        // rests on the 1 bit.
        storeFlags(1L | 8L);
        PolicyTestSupport.startOffline(app, 1);
        assertTrue(EwPolicySDK.isPolicyAccepted());
        assertEquals(1, EwPolicySDK.INSTANCE.getRegion());
    }

    @Test
    public void storedFlagsCountOnlyWithTheConsentBit() {
        storeFlags(8L);
        PolicyTestSupport.startOffline(app, 2);
        assertFalse(EwPolicySDK.isPolicyAccepted());
    }

    @Test
    public void failedTimeSyncKeepsTheLocalTrustedClock() {
        long before = EwPolicySDK.getServerTime();
        // The sync to this local endpoint fails and returns false, and getServerTime stays as it
        // was.
        assertFalse(PolicyHttpUtil.INSTANCE.syncServerTime("http://127.0.0.1:9/", 1, app));
        assertEquals(before, EwPolicySDK.getServerTime());
    }

    @Test
    public void policyTextIsBuiltFromTheTemplateWithItsValues() {
        String cn = EwPolicySDK.createPolicyViewBuilder(app).setPolicyAccount(EwPolicySDK.PolicyAccount.MAINLAND_CHINA)
                .setRegionCode(1).setForegroundColor(0x123456).build();
        assertTrue(cn.contains(EwPolicySDK.PolicyAccount.MAINLAND_CHINA.getAccountName()));
        // The foreground color 0x123456 appears as #123456 next to a white background in the built
        // text.
        assertTrue(cn.contains("color:#123456;background-color:#ffffff"));
        // No bracket left in the text means every bracket placeholder of the template was filled
        // in.
        assertFalse(cn.contains("["));

        String terms = EwPolicySDK.createPolicyViewBuilder(app).setRegionCode(2)
                .setAccountAndEmail("Acme Games", "help@acme.test").build();
        assertTrue(terms.contains("Terms of Service") && terms.contains("Acme Games") && terms.contains("help@acme.test"));
        assertFalse(terms.contains("Privacy@ixtafen.cc"));

        // A builder with nothing set throws instead of returning text.
        assertThrows(EwPolicyException.class, () -> EwPolicySDK.createPolicyViewBuilder(app).build());
    }

    @Test
    public void minorsMayPlayOnlyFromEightToNineOnWeekendsAdultsAlways() {
        // Month 0 is January in Calendar, and setTrustedTime reads the hour in GMT+8.
        PolicyTestSupport.setTrustedTime(app, 2024, 0, 13, 20, 30); // Saturday
        assertFalse(EwPolicySDK.isMinor(app));
        assertTrue(EwPolicySDK.isPolicyDeniedNow(app));

        // makeMinor stores a birthday ten years back, after which isMinor reports true.
        PolicyTestSupport.makeMinor(app);
        assertTrue(EwPolicySDK.isMinor(app));
        assertTrue(EwPolicySDK.isPolicyDeniedNow(app));
        PolicyTestSupport.setTrustedTime(app, 2024, 0, 13, 19, 59);
        assertFalse(EwPolicySDK.isPolicyDeniedNow(app));
        PolicyTestSupport.setTrustedTime(app, 2024, 0, 8, 20, 30); // Monday
        assertFalse(EwPolicySDK.isPolicyDeniedNow(app));
    }
}
