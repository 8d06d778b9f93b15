/*
 * Builds a tab strip over a TabPager, backs the pager with a fragment adapter over its own list,
 * and links the two so that swipes and tab taps stay in step. Construction follows a fixed order:
 * inflate and attach the layout, create the lists, wire the pager and tabs, then register
 * listeners. Each selection change updates the tab's custom view and is passed on to an optional
 * TabSelectionListener.
 */
package com.zaldelia.lib.ui.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.adapter.FragmentTab;
import com.zaldelia.lib.ui.adapter.FragmentTabAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ViewTabPager extends LinearLayout {

    /**
     * -1 means unset; text colors are applied only once both this and normalColor are set.
     */
    private int selectedColor = -1;
    private int normalColor = -1;
    private float fontSize = 0;
    private int itemWidth = -1;
    private int itemHeight = -1;
    private Context context;

    private View rootView;
    private TabPager viewPager;
    private TabLayout tabLayout;
    private List<FragmentTab<Fragment>> fragments;
    private List<String> titles;
    private List<Integer> tabIds;
    private FragmentManager fragmentManager;
    private FragmentTabAdapter<Fragment> pagerAdapter;
    private TabSelectionListener tabListener;
    private List<View> tabViews;
    private int msgResId = -1;
    private Map<Integer, Boolean> msgStates;

    public ViewTabPager(Context context) {
        this(context, null);
    }

    public ViewTabPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewTabPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void initLists() {
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        tabIds = new ArrayList<>();
        msgStates = new Hashtable<>();
        tabViews = new ArrayList<>();
    }

    private void addListeners() {
        viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabViews.size() == 0) {
                    updateTabColor(tab, true);
                }
                if (tabListener != null) {
                    // The listener receives the tab's custom view, which is null for a tab that
                    // has none.
                    tabListener.tabSelected(tab.getCustomView());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tabViews.size() == 0) {
                    updateTabColor(tab, false);
                }
                if (tabListener != null) {
                    tabListener.tabUnselected(tab.getCustomView());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tabListener != null) {
                    tabListener.tabReselected(tab.getCustomView());
                }
            }
        });
    }

    private void bindViews() {
        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        // The adapter receives the fragments list created in initLists, so initLists must run
        // before this.
        pagerAdapter = new FragmentTabAdapter<>(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void updateTabColor(TabLayout.Tab tab, boolean select) {
        // Tabs without a custom view are left untouched; a custom view is expected to contain
        // tv_tab and iv_tab.
        View view = tab.getCustomView();
        if (view != null) {
            TextView textView = view.findViewById(R.id.tv_tab);
            ImageView imageView = view.findViewById(R.id.iv_tab);
            imageView.setSelected(select);
            // Example: after only setFontColor(resId), selectedColor is still -1, so the icon's
            // selected state changes but the text color is not touched.
            if (selectedColor != -1 && normalColor != -1) {
                textView.setTextColor(select ? selectedColor : normalColor);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        this.context = context;
        // The context must be a FragmentActivity, whose support FragmentManager backs the adapter.
        fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        // Inflated without a parent, so the params below (MATCH_PARENT, -1, on both axes) are the
        // ones that apply.
        rootView = LayoutInflater.from(this.context)
                .inflate(R.layout.view_tab_pager, null, false);
        LinearLayout.LayoutParams params = new LayoutParams(-1, -1);
        addView(rootView, params);
        initLists();
        bindViews();
        // The listeners use the views found in bindViews, so this step comes last.
        addListeners();
    }

    public int getCurrentItem() {
        return this.viewPager.getCurrentItem();
    }

    public void setFontColor(int resId) {
        // Sets only the unselected color; tab text colors stay unchanged until a selected color is
        // also given.
        this.normalColor = ContextCompat.getColor(context, resId);
    }

    public void setFontColor(int normalResId, int selectedResId) {
        this.normalColor = ContextCompat.getColor(context, normalResId);
        this.selectedColor = ContextCompat.getColor(context, selectedResId);
    }

    public void setFontDipSize(float dipSize) {
        this.fontSize = dipSize;
    }

    public void setIsScroll(boolean scroll) {
        // Forwards to the inner TabPager, which then ignores swipe gestures.
        viewPager.setIsScroll(scroll);
    }

    public void setItemImageSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    public void setLineBackground(int colorId) {
        // colorId is a color resource id, resolved against the view's context.
        rootView.findViewById(R.id.view_line).setBackgroundColor(
                ContextCompat.getColor(context, colorId));
    }

    public void setMsgResId(int resId) {
        this.msgResId = resId;
    }

    /**
     * Set message sign visibility state.
     *
     * @param index   Specify which tab item icon need to be change.
     * @param visible View.VISIBLE-true; View.GONE-false.
     */
    public void setMsgState(int index, boolean visible) {
        // Skips work when the index already holds this value. Example: calling setMsgState(2,
        // true) twice shows the dot once, and the second call returns here. The value is cached
        // before the tab lookup, so it is kept even when no tab or custom view exists at that
        // index.
        if (!msgStates.containsKey(index) || msgStates.get(index) != visible) {
            msgStates.put(index, visible);
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                View view = tab.getCustomView();
                if (view != null) {
                    view.findViewById(R.id.iv_msg).setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    public void setOnTabSelectedListener(TabSelectionListener listener) {
        this.tabListener = listener;
    }

    public void setTabItemHeight(int height) {
        // Width stays MATCH_PARENT (-1); the height is in pixels and replaces any earlier params
        // of the tab strip.
        LinearLayout.LayoutParams params = new LayoutParams(-1, height);
        tabLayout.setLayoutParams(params);
    }

    public void setTabLayoutBgColor(int color) {
        tabLayout.setBackgroundColor(ContextCompat.getColor(context, color));
    }
}
