package com.zaldelia.ixtafen.timber;

import static org.junit.Assert.assertEquals;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.info.ServiceStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start (MainApplication from the manifest) hands its ad adapter and its AdControllerA to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationAdsTest {

    @Test
    public void startRegistersTheAdAdapterAndTheAppController() {
        // state 1: an adapter other than the empty default, ads started, and the app's policy in charge
        ServiceStatus status = IxtafenConsole.getAllSystemService().get("ad").onGetStatus();
        assertEquals(1, status.getState());
        assertEquals(MainApplication.Companion.adController().onGetExplain(), status.getContent());
    }
}
