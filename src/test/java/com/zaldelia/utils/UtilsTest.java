/*
 * Robolectric tests of three utility classes. SpUtils is checked for reading preferences back by
 * the type of the default passed, ColorUtils.withAlpha for replacing and clamping the alpha byte,
 * and AppUtils for version names after init has been given a context.
 */
package com.zaldelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesReadBackByTheTypeOfTheDefault() {
        assertTrue(SpUtils.putPreference(context, "f", "int", 7));
        SpUtils.putPreference(context, "f", "bool", true);
        SpUtils.putPreference(context, "f", "long", 9L);
        // A value of no preference type is stored too, and it reads back as its string "sb" when
        // the default is a String.
        SpUtils.putPreference(context, "f", "other", new StringBuilder("sb"));
        assertEquals(7, SpUtils.getPreference(context, "f", "int", 0));
        assertEquals(true, SpUtils.getPreference(context, "f", "bool", false));
        assertEquals(9L, SpUtils.getPreference(context, "f", "long", 0L));
        assertEquals("sb", SpUtils.getPreference(context, "f", "other", ""));
        assertEquals(1.5f, SpUtils.getPreference(context, "f", "missing", 1.5f));
        // With a null default, the stored int under "int" reads back as null, so the default's
        // type decides the reading.
        assertNull(SpUtils.getPreference(context, "f", "int", null));
    }

    @Test
    public void alphaIsReplacedAndClamped() {
        // 300 clamps to 255, so alpha becomes FF over the same FF0000 colour. -5 clamps to 0,
        // giving 00 over 123456.
        assertEquals(0xFFFF0000, ColorUtils.withAlpha(0x80FF0000, 300));
        assertEquals(0x00123456, ColorUtils.withAlpha(0xFF123456, -5));
    }

    @Test
    public void versionNameComesFromThePackageAndIsEmptyForAnUnknownOne() {
        AppUtils.init(context);
        assertEquals("0.19.6", AppUtils.getVersionName());
        assertEquals("", AppUtils.getVersionNameByPackage("no.such.package"));
    }
}
