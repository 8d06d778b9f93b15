package com.wood.lumber.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void appStringAndLoadingLayoutComeFromTheAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.app_name), context.getPackageManager()
                .getApplicationLabel(context.getApplicationInfo()).toString());

        View loading = LayoutInflater.from(context).inflate(R.layout.view_loading, new FrameLayout(context), false);
        View logoLayout = loading.findViewById(R.id.fl_logo);
        assertNotNull(logoLayout.findViewById(R.id.iv_logo));
        assertNotNull(loading.findViewById(R.id.view));
    }
}
