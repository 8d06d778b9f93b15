/*
 * Shows a scrollable list of SDK names grouped under headers, each row pairing two version strings
 * from SdkVersions and coloured as a warning when they differ. onCreate attaches the adapter to an
 * empty list and hands loadVersionItems to SdkExecutor. That method fills pendingItems in display
 * order, then posts refreshList to the UI thread, which copies the pending rows into the list the
 * adapter reads and redraws it. The adapter picks one of two row layouts from each item's itemType
 * and binds version rows and header rows differently.
 */
package com.ixtafen.lib.ui.console.plugins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.console.SdkVersions;
import com.ixtafen.lib.core.detect.SdkDetector;
import com.ixtafen.lib.core.util.SdkExecutor;
import com.ixtafen.lib.ui.console.R;

import java.util.ArrayList;
import java.util.List;

public class SdkVersionActivity extends AppCompatActivity {

    /**
     * The adapter holds this same list, so rows reach the screen only when refreshList appends to
     * it on the UI thread.
     */
    private final List<VersionItem> versionItems = new ArrayList<>();
    /**
     * Filled by loadVersionItems and its helpers on the SdkExecutor thread; refreshList copies it
     * into versionItems once building is done.
     */
    private final List<VersionItem> pendingItems = new ArrayList<>();
    private final SdkVersionAdapter adapter = new SdkVersionAdapter(versionItems);

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Adds a version row for sdkKey; for example value 1.2.0 and version 1.3.0 give the text
     * "1.2.0 -> 1.3.0" with highlighted true, while equal strings leave highlighted false.
     */
    private void addVersionItem(String sdkKey) {
        VersionItem item = new VersionItem();
        item.itemType = 0;
        item.name = sdkKey;
        String value = String.valueOf(SdkVersions.getValue(sdkKey));
        String version = String.valueOf(SdkVersions.getVersion(sdkKey));
        item.versionText = value + " -> " + version;
        item.highlighted = !value.equals(version);
        pendingItems.add(item);
    }

    /**
     * Builds every row in display order, each header followed by the rows under it. The middle
     * group is added only when SdkDetector.hasApplovinUnityAdapter() returns true, so its header
     * and rows appear or vanish together. Runs off the UI thread, so it touches only pendingItems.
     */
    private void loadVersionItems() {
        addHeader("风眼系列");
        addVersionItem("IxtafenAdCard");
        addVersionItem("IxtafenSdk");
        addVersionItem("IxtafenCore");
        addVersionItem("IxtafenEvent");
        addVersionItem("IxtafenConfig");
        addVersionItem("IxtafenAd");
        addVersionItem("IxtafenLog");
        addVersionItem("IxtafenUnionConfig");
        addVersionItem("IxtafenConsole");
        addVersionItem("IxtafenRate");

        addVersionItem("IxtafenBilling");
        addVersionItem("IxtafenBilling-Google");
        addVersionItem("IxtafenBilling-Huawei");

        if (SdkDetector.hasApplovinUnityAdapter()) {
            addHeader("Max广告系列");
            addVersionItem("Applovin");
            addVersionItem("Bytedance");
            addVersionItem("Chartboost");
            addVersionItem("Facebook");
            addVersionItem("Fyber");
            addVersionItem("GoogleAdManager");
            addVersionItem("Google");
            addVersionItem("Inmobi");
            addVersionItem("Ironsource");
            addVersionItem("Mintegral");
            addVersionItem("Smooto");
            addVersionItem("Tapjoy");
            addVersionItem("UnityAds");
            addVersionItem("Vungle");
        }

        addHeader("分析系列");
        addVersionItem("Adjust");
        addVersionItem("Umeng-Analytics");
        addVersionItem("Firebase-Analytics");
        addVersionItem("Umeng-Config");
        addVersionItem("Firebase-Config");
        addVersionItem("YF-Analytics");

        // The adapter's list is changed only on the UI thread, so the copy and redraw are posted
        // there.
        runOnUiThread(this::refreshList);
    }

    /**
     * Header rows use itemType 1 and carry only a name; versionText stays null and is not read for
     * them.
     */
    private void addHeader(String name) {
        VersionItem item = new VersionItem();
        item.itemType = 1;
        item.name = name;
        pendingItems.add(item);
    }

    /**
     * Appends rather than replaces, and notifies a full data change because the whole set arrives
     * in one step.
     */
    private void refreshList() {
        versionItems.addAll(pendingItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_plugins_sdk_version_activity_layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.ivBlack).setOnClickListener(this::onBackClick);

        // The items are built through SdkExecutor, after the adapter is attached, and refreshList
        // adds them to the list and shows them when building is done.
        SdkExecutor.execute(this::loadVersionItems);
    }

    /**
     * One list row: itemType 0 is a version row using name and versionText, 1 is a header using
     * only name, and highlighted marks a version row whose two strings differ.
     */
    private static class VersionItem {
        public int itemType; // 0: 版本, 1: 标题
        public String name;
        public String versionText;
        public boolean highlighted = false;
    }

    /**
     * Reads the activity's versionItems list by reference, so its count is zero until refreshList
     * adds rows and notifies.
     */
    private static class SdkVersionAdapter extends RecyclerView.Adapter<SdkVersionAdapter.SdkVersionViewHolder> {

        private final List<VersionItem> items;

        public SdkVersionAdapter(List<VersionItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull SdkVersionViewHolder holder, int position) {
            VersionItem versionItem = items.get(position);
            if (versionItem.itemType == 0) {
                holder.titleView.setText(versionItem.name);
                holder.versionView.setText(versionItem.versionText);
                // Holders are recycled across rows, so the colour is set in both branches; leaving
                // one out would let the warning colour carry over to a row whose versions match.
                if (versionItem.highlighted) {
                    holder.versionView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.ixtafen_console_bg_ind_warn));
                } else {
                    holder.versionView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.ixtafen_sdk_black));
                }
            } else {
                holder.titleView.setText(versionItem.name);
                // Only the header at position 0 hides its top line; any other header sets it
                // visible again, since a recycled holder may have had it hidden.
                if (position == 0) {
                    // 第一个Item不显示顶部分割线
                    holder.topLine.setVisibility(View.GONE);
                } else {
                    holder.topLine.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // itemType is the view type, which onCreateViewHolder maps to a layout: 0 inflates the
            // version item layout and any other value the space layout used for headers.
            return items.get(position).itemType;
        }

        @NonNull
        @Override
        public SdkVersionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == 0) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_plugins_sdk_version_item_layout, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_plugins_sdk_version_space_layout, parent, false);
            }
            return new SdkVersionViewHolder(itemView);
        }

        private static class SdkVersionViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView versionView;

            public View topLine;

            /**
             * All three ids are looked up for both layouts; binding uses titleView and versionView
             * for version rows and titleView and topLine for header rows.
             */
            public SdkVersionViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvTitle);
                versionView = itemView.findViewById(R.id.tvVersion);
                topLine = itemView.findViewById(R.id.viewLineTop);
            }
        }
    }
}
