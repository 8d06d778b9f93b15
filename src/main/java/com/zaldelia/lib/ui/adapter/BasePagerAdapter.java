package com.zaldelia.lib.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Fragment pager adapter whose pages and titles come from the tab at each position.
 */
public abstract class BasePagerAdapter extends FragmentPagerAdapter {

    public BasePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public abstract FragmentTab<? extends Fragment> getTab(int i);

    @Override
    public Fragment getItem(int i) {
        return getTab(i).getFragment();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return getTab(i).getTitle();
    }
}
