/*
 * RecyclerView adapter that lists A/B test values. Each row shows the plan, a valid/invalid label,
 * the name, the description and a nested list of that value's parameters. Every row holder owns
 * its own ParameterAdapter, which is rebuilt from the value's parameterMap on each bind. A tap on
 * a nested parameter goes from ParameterAdapter's item listener to the holder. The holder finds
 * the outer row and passes the position, value and parameter to the OnValueClickListener.
 */
package com.ixtafen.lib.ui.config;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.config.AbTestFacade;
import com.ixtafen.lib.config.abtest.info.ABParameterInfo;
import com.ixtafen.lib.config.abtest.info.ABValueInfo;

import java.util.ArrayList;
import java.util.List;

class AbTestHistoryAdapter extends BaseItemAdapter<AbTestHistoryAdapter.HistoryViewHolder, ABValueInfo> {

    /**
     * Single optional listener for parameter taps; while it is null, taps are ignored.
     */
    private OnValueClickListener itemClickListener2;

    public AbTestHistoryAdapter(List<ABValueInfo> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        ABValueInfo info = items.get(position);
        // The plan text comes from AbTestFacade.getTestValue, keyed by the value's own position
        // field rather than the adapter position.
        holder.planView.setText(AbTestFacade.getTestValue(info.position));
        // Both branches set the text and the selected state because holders are recycled. Setting
        // only one branch would leave the previous row's label on a reused holder.
        if (info.isValid()) {
            holder.validView.setText("有效");
            holder.validView.setSelected(true);
        } else {
            holder.validView.setText("无效");
            holder.validView.setSelected(false);
        }
        holder.nameView.setText(info.name);
        holder.descView.setText(info.desc);
        holder.bind(info);
    }

    @NonNull
    @Override
    public AbTestHistoryAdapter.HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.abtest_ab_history_item_layout, null);
        return new HistoryViewHolder(itemView);
    }

    public void setValueClickListener(OnValueClickListener listener) {
        itemClickListener2 = listener;
    }

    public interface OnValueClickListener {
        void onValueClick(int position, ABValueInfo item, ABParameterInfo parameter);
    }

    /**
     * Inner rather than static, so it can read the adapter's items and itemClickListener2.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView validView;
        public TextView planView;
        public TextView descView;
        public RecyclerView parameterList;

        /**
         * Per-holder backing list for parameterAdapter. The adapter keeps this same list, so bind
         * edits it in place and then notifies.
         */
        private final List<ABParameterInfo> parameters = new ArrayList<>();
        public ParameterAdapter parameterAdapter;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            validView = itemView.findViewById(R.id.tvValid);
            planView = itemView.findViewById(R.id.tvPlan);
            parameterList = itemView.findViewById(R.id.recyclerView);
            descView = itemView.findViewById(R.id.tvDesc);
            parameterAdapter = new ParameterAdapter(parameters);
            parameterList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            parameterList.setAdapter(parameterAdapter);
            parameterAdapter.setOnItemClickListener(this::onParameterClicked);
        }

        private void onParameterClicked(ABParameterInfo parameter) {
            if (itemClickListener2 != null) {
                // getAdapterPosition can return -1 while a layout is pending, so the position is
                // range-checked before it indexes items.
                int pos = getAdapterPosition();
                if (pos >= 0 && pos < items.size()) {
                    ABValueInfo info = items.get(pos);
                    itemClickListener2.onValueClick(pos, info, parameter);
                }
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        public void bind(ABValueInfo bean) {
            // 遍历参数
            parameters.clear();
            // Rows follow the key order of parameterMap's keySet. The clear() just before drops
            // the entries left from the row this holder showed last.
            for (String key : bean.parameterMap.keySet()) {
                String value = bean.parameterMap.get(key);
                ABParameterInfo bean2 = new ABParameterInfo();
                bean2.key = key;
                bean2.value = value;
                this.parameters.add(bean2);
            }
            // The whole nested list was rebuilt, so a full refresh is used instead of item-level
            // notifications.
            parameterAdapter.notifyDataSetChanged();
        }
    }
}
