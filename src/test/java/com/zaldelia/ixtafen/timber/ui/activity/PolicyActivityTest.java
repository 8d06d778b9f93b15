/*
 * Opens PolicyActivity through custom-scheme deep links and checks which bundled HTML page its
 * WebView loads, the title it shows and that the close icon finishes it. The helper first checks
 * that the manifest routes the link to this activity.
 */
package com.zaldelia.ixtafen.timber.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.wood.lumber.out.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {

    /**
     * Resolving the intent before building the activity makes the test fail if the intent filter
     * for the scheme or host stops matching, instead of testing an activity the system would not
     * open.
     */
    private PolicyActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(PolicyActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
    }

    @Test
    public void deepLinkOpensThePrivacyPage() {
        PolicyActivity activity = open("ew://com.wood.lumber.out/private");
        assertEquals("Privacy Policy", ((TextView) activity.findViewById(R.id.web_title)).getText().toString());
        assertEquals("file:///android_asset/policy_html/privacypolicy.html",
                shadowOf((WebView) activity.findViewById(R.id.cwb)).getLastLoadedUrl());
    }

    @Test
    public void otherPathsOpenTheTermsAndCloseFinishes() {
        // The path "terms" loads the terms page rather than the privacy page.
        PolicyActivity activity = open("ew://com.wood.lumber.out/terms");
        assertEquals("file:///android_asset/policy_html/termsofservice.html",
                shadowOf((WebView) activity.findViewById(R.id.cwb)).getLastLoadedUrl());
        // A click on the close icon must finish the activity.
        activity.findViewById(R.id.aiv_web_close).performClick();
        assertEquals(true, activity.isFinishing());
    }
}
