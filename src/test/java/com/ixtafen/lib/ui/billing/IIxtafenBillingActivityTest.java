/*
 * Opens the billing screen over a BillingManager connected to a store that owns one gem purchase.
 * It checks that the list shows that purchase and that tapping consume removes it from both the
 * store and the list.
 */
package com.ixtafen.lib.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestStore;
import com.ixtafen.lib.billing.BillingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IIxtafenBillingActivityTest {

    @Test
    public void listsTheOwnedPurchasesAndConsumesOne() throws Exception {
        TestStore.clear();
        TestStore.own("inapp", "t1", "gem");
        // Auto-consume is off so the owned gem survives the connection and reaches the screen.
        BillingManager.setAutoConsume(false);
        BillingManager.addProducts("inapp-consumable", "gem");
        BillingManager.initialize(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();

        IIxtafenBillingActivity activity = Robolectric.buildActivity(IIxtafenBillingActivity.class).setup().get();
        // The screen loads purchases through posted work, so the looper is drained before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // RecyclerView binds no rows until it is measured and laid out; an exact 1000 by 2000 size
        // gives room for the row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("gem", ((TextView) row.findViewById(R.id.tvSku)).getText().toString());

        assertNotNull(TestStore.find("t1"));
        // After idle, the token is gone from the store and the adapter has dropped the row.
        row.findViewById(R.id.tvConsume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestStore.find("t1"));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
