/*
 * Base FragmentActivity with the same transition handling, redirect check and fast-click filter as
 * BaseActivity, but a different hook order. After parseIntent it runs initData, initViews,
 * loadData and then initListeners, so listeners are attached last. Here loadData receives the
 * saved-state bundle instead of initData. setClickListenerById binds this activity as the click
 * listener of a view found by id, so its clicks go through onClick.
 */
package com.zaldelia.lib.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zaldelia.utils.ClickUtils;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    protected Context context;
    protected final String className = getClass().getName();

    protected int[] getEnterAnimation() {
        return new int[]{-1, -1};
    }

    protected int[] getExitAnimation() {
        return new int[]{-1, -1};
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    protected void initViews() {
    }

    protected void loadData(@Nullable Bundle bundle) {
    }

    protected void onViewClick(View view) {
    }

    protected void parseIntent(@Nullable Bundle bundle) {
    }

    protected void setClickListener(View view) {
        view.setOnClickListener(this);
    }

    /**
     * If no view has this id, findViewById returns null and setOnClickListener throws
     * NullPointerException.
     */
    protected void setClickListenerById(int resId) {
        setClickListener(findViewById(resId));
    }

    @Override
    public void finish() {
        super.finish();
        int[] exitAnimation = getExitAnimation();
        // The override is applied if either id is not -1, with both ids passed as they are.
        if (exitAnimation[0] != -1 || exitAnimation[1] != -1) {
            overridePendingTransition(exitAnimation[0], exitAnimation[1]);
        }
    }

    @Override
    public void onClick(View view) {
        if (!ClickUtils.isFastClick(view.getId())) {
            onViewClick(view);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        int[] enterAnimation = getEnterAnimation();
        if (enterAnimation[0] != -1 || enterAnimation[1] != -1) {
            overridePendingTransition(enterAnimation[0], enterAnimation[1]);
        }
        super.onCreate(bundle);
        this.context = this;
        // When this returns true, finish runs with its exit transition and none of the setup hooks
        // run.
        if (checkRedirect()) {
            finish();
            return;
        }
        parseIntent(bundle);
        initData();
        initViews();
        loadData(bundle);
        initListeners();
    }

    protected boolean checkRedirect() {
        return false;
    }
}
