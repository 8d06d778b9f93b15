/*
 * Screen that lists the config entries returned by ConfigManager.getReporter().getAll(), showing
 * each key, a display name and its value. A row's value area stays hidden until the row is tapped.
 * At most one row is open at a time, tracked by the adapter's selectedPosition. Display names come
 * from a fixed table for known keys and fall back to ConfigManager.getOverrides() for the rest.
 * Tapping the dark background closes the screen.
 */
package com.ixtafen.lib.ui.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.config.ConfigManager;
import com.ixtafen.lib.config.cache.ConfigCache;

import java.util.List;

public class IIxtafenConfigActivity extends AppCompatActivity {

    private static class ConfigAdapter extends RecyclerView.Adapter<ConfigAdapter.ConfigViewHolder> {

        /**
         * -1 means no row is expanded. Each adapter instance keeps its own value.
         */
        private int selectedPosition = -1;
        private final List<ConfigCache.Entry> items;

        public ConfigAdapter(List<ConfigCache.Entry> items) {
            this.items = items;
        }

        /**
         * Known keys map to fixed Chinese labels. Any other key returns whatever
         * ConfigManager.getOverrides() holds under that name, cast to String.
         */
        private String getDisplayName(String name){
            switch (name){
                case "ABTest":
                    return "AB测试配置";
                case "IxtafenEventConfig":
                    return "通用埋点开关配置";
                case "native_ads":
                    return "原生列表广告配置";
                case "native_switch":
                    return "原生列表广告开关";
                case "upload_stats":
                    return "原生列表广告-上报数据开关";
                case "no_ad_version_name":
                    return "原生列表广告-无广告版本";
                case "nativeAdCard":
                    return "原生卡片广告配置";
                case "holidayConfig":
                    return "通用节日开关配置";
                case "IxtafenAdConfigA":
                    return "通用广告策略控制(A方案)";
                case "adControllerConfigA":
                    return "新通用广告策略控制(A方案)";
                default:
                    return (String) ConfigManager.getOverrides().get(name);
            }
        }



        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ConfigViewHolder holder, int position) {
            ConfigCache.Entry entry = items.get(position);
            holder.keyView.setText(entry.key);
            holder.value1View.setText(getDisplayName(entry.key));
            holder.value2View.setText(entry.value);
            // Visibility is set in both branches because holders are recycled. Without that, a
            // holder reused from the open row would stay open.
            if (position == selectedPosition) {
                holder.valueContainer.setVisibility(View.VISIBLE);
            } else {
                holder.valueContainer.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public ConfigViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent and attachToRoot false gives the row the RecyclerView's
            // layout params without adding it; RecyclerView attaches it later.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ixtafen_config_activity_item_layout, parent, false);
            return new ConfigViewHolder(view);
        }

        /**
         * Non-static inner class of the adapter, so it reads and writes selectedPosition and calls
         * notifyItemChanged directly.
         */
        private class ConfigViewHolder extends RecyclerView.ViewHolder {

            public final TextView keyView;
            public final TextView value1View;
            public final TextView value2View;
            public final LinearLayoutCompat valueContainer;

            public ConfigViewHolder(View itemView) {
                super(itemView);
                keyView = itemView.findViewById(R.id.tvKey);
                value1View = itemView.findViewById(R.id.tvValue1);
                value2View = itemView.findViewById(R.id.tvValue2);
                valueContainer = itemView.findViewById(R.id.llValue);
                itemView.setOnClickListener(this::onItemClicked);
            }

            /**
             * Example: with row 2 open, tapping row 5 refreshes row 2 to collapse it, then sets 5
             * and refreshes row 5 to expand it. Tapping row 5 again sets -1 and refreshes only row
             * 5.
             */
            private void onItemClicked(View view) {
                int pos = getAdapterPosition();
                if (pos == selectedPosition) {
                    selectedPosition = -1;
                    notifyItemChanged(pos);
                    return;
                }

                // The check avoids notifying position -1 when no row was open before.
                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = pos;
                notifyItemChanged(selectedPosition);
            }
        }
    }

    private void onCloseClicked(View v) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_config_activity_layout);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this list as returned, and nothing here reloads it while the screen is
        // open.
        List<ConfigCache.Entry> disk = ConfigManager.getReporter().getAll();
        ConfigAdapter adapter = new ConfigAdapter(disk);
        recyclerView.setAdapter(adapter);

        // 黑色背景点击关闭按钮
        findViewById(R.id.ivBlack).setOnClickListener(this::onCloseClicked);
    }
}
