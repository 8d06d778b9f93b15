package com.zaldelia.utils.bitmap;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    @Test
    public void resourceBitmapIsDecodedOnceAndSharedFromTheCache() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap first = BitmapLoader.Companion.create(context).setPath(android.R.drawable.ic_menu_add).load();
        assertNotNull(first);
        assertSame(first, BitmapLoader.Companion.create(context).setPath(android.R.drawable.ic_menu_add).load());
    }
}
