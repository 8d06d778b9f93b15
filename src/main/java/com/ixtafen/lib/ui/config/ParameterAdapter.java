/*
 * Adapter for the key/value rows of one A/B test value's parameters, built on BaseItemAdapter.
 * Each row shows a key and a value. A tap on the row's container sends that ABParameterInfo to the
 * item-click listener set on the base class.
 */
package com.ixtafen.lib.ui.config;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.config.abtest.info.ABParameterInfo;

import java.util.List;

class ParameterAdapter extends BaseItemAdapter<ParameterAdapter.ParameterViewHolder, ABParameterInfo> {

    public ParameterAdapter(List<ABParameterInfo> items) {
        super(items);
    }

    @NonNull
    @Override
    public ParameterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.abtest_ab_history_parameter_item_layout, parent, false);
        return new ParameterViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ParameterViewHolder holder, int position) {
        ABParameterInfo bean = items.get(position);
        holder.keyView.setText(bean.key);
        holder.valueView.setText(bean.value);
    }

    class ParameterViewHolder extends RecyclerView.ViewHolder {

        public TextView keyView;
        public TextView valueView;
        public LinearLayout container;

        public ParameterViewHolder(View itemView) {
            super(itemView);
            keyView = itemView.findViewById(R.id.tvKey);
            valueView = itemView.findViewById(R.id.tvValue);
            container = itemView.findViewById(R.id.llParameter);
            // The click is bound to the llParameter container, not the whole item view, so only
            // that area responds.
            container.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View v) {
            if (itemClickListener != null) {
                // A pending or removed holder reports -1, so the position is range-checked before
                // it indexes items.
                int pos = getAdapterPosition();
                if (pos >= 0 && pos < items.size()) {
                    itemClickListener.onItemClick(items.get(pos));
                }
            }
        }
    }
}
