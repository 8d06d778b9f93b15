/*
 * Robolectric tests of BitmapLoader, built through its Companion. Loading the same drawable
 * resource twice yields the identical Bitmap object, and a text file loads as null.
 */
package com.zaldelia.utils.bitmap;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    @Test
    public void resourceBitmapIsDecodedOnceAndSharedFromTheCache() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap first = BitmapLoader.Companion.create(context).setPath(android.R.drawable.ic_menu_add).load();
        assertNotNull(first);
        // assertSame compares identity, so a second decode would fail here even with equal pixels.
        assertSame(first, BitmapLoader.Companion.create(context).setPath(android.R.drawable.ic_menu_add).load());
    }

    @Test
    public void aFileThatIsNoImageLoadsAsNull() throws Exception {
        File text = File.createTempFile("note", ".txt");
        Files.write(text.toPath(), "not an image".getBytes());
        // By default Robolectric decodes any bytes into a bitmap. Turning that off makes the text
        // file decode to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(BitmapLoader.Companion.create(RuntimeEnvironment.getApplication()).setPath(text.getPath()).load());
    }
}
