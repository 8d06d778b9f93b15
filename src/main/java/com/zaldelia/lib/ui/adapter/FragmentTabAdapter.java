/*
 * Pager adapter over a list of FragmentTab entries: getCount is the list size and getTab returns
 * the entry at a position. The list is held by reference, so later changes to it show through.
 */
package com.zaldelia.lib.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class FragmentTabAdapter<T extends Fragment> extends BasePagerAdapter {
    private List<FragmentTab<T>> items;

    public FragmentTabAdapter(FragmentManager fragmentManager, List<FragmentTab<T>> list) {
        super(fragmentManager);
        this.items = list;
    }

    @Override
    public FragmentTab<T> getTab(int i) {
        // An index outside 0 to getCount minus one throws IndexOutOfBoundsException.
        return this.items.get(i);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }
}
