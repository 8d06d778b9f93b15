/*
 * Checks the round trip of a purchase-history query: UnityBridge.getBuyProductHistory is called
 * with MainActivity set up, and once the main looper drains, the last message sent to UnityPlayer
 * carries the tag, the requested product type and an empty list.
 */
package com.zaldelia.ixtafen.timber.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zaldelia.ixtafen.timber.ui.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    /**
     * Reads the newest entry of UnityPlayer.sentMessages, whose three strings are the target
     * object, the method name and a JSON payload, and checks the first two.
     */
    private JSONObject lastMessage() throws Exception {
        String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("NativeBridgeManager", sent[0]);
        assertEquals("OnReceiveMessage", sent[1]);
        return new JSONObject(sent[2]);
    }

    @Test
    public void purchaseHistoryQueryReachesBillingAndAnswersUnity() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityBridge.getBuyProductHistory(3);
        // Idling the main looper lets posted work finish before the sent message is read.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject answer = lastMessage();
        assertEquals("key_buy_history", answer.getString("onlyTag"));
        assertEquals(3, answer.getInt("key_product_type"));
        // the billing stand-in answers unpaid: nothing was bought
        assertEquals("[]", answer.getString("info"));
    }
}
