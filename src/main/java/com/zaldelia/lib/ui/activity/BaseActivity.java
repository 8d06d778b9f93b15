/*
 * Base AppCompat activity that runs its setup hooks in a fixed order inside onCreate and can
 * override the enter and exit transitions. If checkRedirect returns true, the activity finishes
 * before any hook runs. Otherwise parseIntent, initViews, initListeners, initData and loadData run
 * in that order, so listeners can rely on views already existing. onClick drops clicks that
 * ClickUtils reports as fast for the view id and passes the rest to onViewClick.
 */
package com.zaldelia.lib.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldelia.utils.ClickUtils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected Context context;
    protected final String className = getClass().getName();

    /**
     * Returns an (enter, exit) pair of animation resource ids, where -1 in both slots means no
     * override; callers read index 0 and 1, so the array needs at least two elements.
     */
    protected int[] getEnterAnimation() {
        return new int[]{-1, -1};
    }

    protected int[] getExitAnimation() {
        return new int[]{-1, -1};
    }

    protected void initData(@Nullable Bundle bundle) {
    }

    protected void initListeners() {
    }

    protected void initViews() {
    }

    protected void loadData() {
    }

    protected void onViewClick(View view) {
    }

    protected void parseIntent(@Nullable Bundle bundle) {
    }

    @Override
    public void finish() {
        super.finish();
        int[] exitAnimation = getExitAnimation();
        // The override is applied if either id is set, and a -1 in the other slot is passed
        // through unchanged.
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
    protected void onCreate(Bundle bundle) {
        int[] enterAnimation = getEnterAnimation();
        if (enterAnimation[0] != -1 || enterAnimation[1] != -1) {
            overridePendingTransition(enterAnimation[0], enterAnimation[1]);
        }
        super.onCreate(bundle);
        // Gives subclasses a Context reference that is this activity.
        this.context = this;
        if (checkRedirect()) {
            // finish also applies the exit transition, so a redirect still animates out.
            finish();
            return;
        }
        parseIntent(bundle);
        initViews();
        initListeners();
        initData(bundle);
        loadData();
    }

    protected boolean checkRedirect() {
        return false;
    }
}
