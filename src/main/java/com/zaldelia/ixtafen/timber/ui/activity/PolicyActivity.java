/*
 * Shows a title bar and a web view that loads either a bundled policy page or an address the
 * caller supplies. Callers use start to pass a title and URL as extras, while a launch that
 * carries a data URI picks one of two asset pages from its path instead. Views are looked up in
 * initData before loadData fills them. The close button registered in initListeners finishes the
 * activity through onViewClick, and onDestroy detaches and tears down the web view.
 */
package com.zaldelia.ixtafen.timber.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zaldelia.ixtafen.timber.util.SystemUiHelper;
import com.zaldelia.lib.ixtafen.IxtafenApplication;
import com.zaldelia.lib.ixtafen.ads2.DebugButtons;
import com.zaldelia.lib.ixtafen.ui.EWDefaultActivity;
import com.wood.lumber.out.R;

public class PolicyActivity extends EWDefaultActivity {

    private WebView webView;

    private AppCompatTextView titleView;

    /**
     * The keys "title" and "url" are the ones loadData reads when the launch intent has no data
     * URI.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, PolicyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onViewClick(View view) {
        if (view.getId() == R.id.aiv_web_close) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        SystemUiHelper.INSTANCE.setStatusBarStyle(getWindow(), Color.TRANSPARENT, true);
        return R.layout.activity_web_view;
    }

    @Override
    protected void initData() {
        titleView = findViewById(R.id.web_title);
        webView = findViewById(R.id.cwb);
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        super.loadData(savedInstanceState);
        String title, url;
        // A data URI takes precedence over extras and only its path is used, with the first slash
        // removed: "/private" becomes "private" and selects the privacy title and page, while any
        // other path, such as "/terms", selects the terms title and page.
        if (getIntent().getData() != null && getIntent().getData().getPath() != null) {
            String type = getIntent().getData().getPath().replaceFirst("/", "");
            title = getString("private".equals(type)
                    ? R.string.cc_privacy
                    : R.string.cc_terms);
            url = "private".equals(type)
                    ? "file:///android_asset/policy_html/privacypolicy.html"
                    : "file:///android_asset/policy_html/termsofservice.html";
        } else {
            title = getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
        }
        titleView.setText(title);
        webView.loadUrl(url);

        if (IxtafenApplication.Companion.isLoggingEnabled()) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            DebugButtons.INSTANCE.addDebugButton(decorView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is removed from its parent first, then loading stops and its history and
        // child views are cleared before destroy releases it.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    protected void initListeners() {
        setClickListenerById(R.id.aiv_web_close);
    }
}
