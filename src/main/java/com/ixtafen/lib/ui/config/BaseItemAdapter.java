/*
 * Base RecyclerView adapter that keeps the caller's list by reference, plus an optional item-click
 * listener for subclasses to call. The item count reads the list live, so the owner must notify
 * the adapter after changing the list.
 */
package com.ixtafen.lib.ui.config;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

abstract class BaseItemAdapter<VH extends RecyclerView.ViewHolder, Info> extends RecyclerView.Adapter<VH> {

    protected final List<Info> items;
    protected ItemClickListener<Info> itemClickListener;

    public BaseItemAdapter(List<Info> items) {
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener<Info> listener) {
        this.itemClickListener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
