/*
 * Lists the keys and ids that the app's integrated SDKs are configured with, each row with a
 * checkbox whose state is saved in shared preferences. onCreate wires the RecyclerView to an
 * adapter that shares the items list, opens the preferences, and hands collectKeys to SdkExecutor.
 * collectKeys asks SdkDetector which SDKs are present and reads each key from manifest meta-data,
 * the local config or AdUnitHelper, passing every one to addItem. addItem masks non-empty values,
 * restores the saved checkbox state and posts the row to the UI thread, where it is appended and
 * announced to the adapter.
 */
package com.ixtafen.lib.ui.console.plugins;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.detect.SdkDetector;
import com.ixtafen.lib.core.util.SdkExecutor;
import com.ixtafen.lib.core.util.SharedPrefs;
import com.ixtafen.lib.ui.console.R;
import com.ixtafen.lib.ui.console.mediation.AdUnitHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class BaseInfoActivity extends AppCompatActivity {

    /**
     * Rows are appended to this list only inside runOnUiThread blocks, and the adapter reads the
     * same instance.
     */
    private final List<KeyItem> items = new ArrayList<>();
    private final KeyAdapter adapter = new KeyAdapter(items);

    /**
     * Set in onCreate before collectKeys is scheduled, because addItem reads it for every row.
     */
    private SharedPrefs settings;

    /**
     * Returns Unit.INSTANCE so the method reference fits the Kotlin function type the AdUnitHelper
     * iterators take; each call adds its own row, so several codes give several rows with the same
     * title.
     */
    private Unit onVideoKey(String key) {
        addItem("max_video_key", key);
        return Unit.INSTANCE;
    }

    private Unit onInterstitialKey(String key) {
        addItem("max_interstitial_key", key);
        return Unit.INSTANCE;
    }

    private Unit onBannerKey(String key) {
        addItem("max_banner_key", key);
        return Unit.INSTANCE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_plugins_base_info_activity_layout);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.ivBlack).setOnClickListener(this::onBackClick);

        settings = SharedPrefs.getAppPrefs(this);

        SdkExecutor.execute(this::collectKeys);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void collectKeys() {
        // The max rows appear only when both SDKs are detected; otherwise none are added, unlike
        // the rows below, which are always added, with a null value when their SDK is missing.
        if (SdkDetector.hasApplovinUnityAdapter() && SdkDetector.hasIxtafenEasy()) {
            addItem("max_key", readMetaData("applovin.sdk.key"));

            AdUnitHelper.forEachVideoCode(this::onVideoKey);
            AdUnitHelper.forEachInterstitialCode(this::onInterstitialKey);
            AdUnitHelper.forEachBannerCode(this::onBannerKey);
        }

        if (SdkDetector.hasUmengAnalytics()) {
            addItem("umeng_key", IxtafenSdk2.getLocalConfig().getUmengKey());
        } else {
            addItem("umeng_key", null);
        }

        if (SdkDetector.hasZenratraDataAgent()) {
            addItem("yifan_key", readMetaData("EAS_APP_ID"));
        } else {
            addItem("yifan_key", null);
        }

        if (SdkDetector.hasAdjust()) {
            addItem("adjust_key", IxtafenSdk2.getLocalConfig().getAdjustKey());
        } else {
            addItem("adjust_key", null);
        }

        addItem("ixtafen_app_id", IxtafenSdk2.getLocalConfig().getIxtafenAppId());
        // Posted after every addItem call, so it follows the individual inserts.
        runOnUiThread(adapter::notifyDataSetChanged);
    }

    @Nullable
    private String readMetaData(String key) {
        try {
            // GET_META_DATA is required for the returned ApplicationInfo to carry its metaData
            // bundle.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                return info.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the package lookup fails or no meta-data is declared.
        return null;
    }

    private void addItem(String logTitle, String applovinSdkKey) {
        // The preference key is the row title plus _checked, the same key the checkbox listener
        // writes, so a tick persists across visits.
        boolean checked = settings.readBoolean(logTitle + "_checked", false);
        KeyItem keyItem = new KeyItem();
        keyItem.key = logTitle;
        if (applovinSdkKey == null || applovinSdkKey.isEmpty()) {
            // Concatenating with an empty string turns a null value into the text null, while an
            // empty value stays empty; neither is masked.
            keyItem.value = applovinSdkKey + "";
        } else {
            keyItem.value = maskKey(applovinSdkKey);
        }
        keyItem.checked = checked;
        // The row object is built on the calling thread, but it is added to the list and announced
        // to the adapter together on the UI thread.
        runOnUiThread(() -> {
            items.add(keyItem);
            adapter.notifyItemInserted(items.size() - 1);
        });
    }

    // Hides the middle part of the key behind asterisks
    private String maskKey(String sourceKey) {
        if (sourceKey == null || sourceKey.isEmpty()) {
            return sourceKey;
        } else if (sourceKey.length() >= 2) {
            // Example: a 10-char key gives 5 asterisks and a slice from index 2 up to, but not
            // including, index 7.
            int numsNeedReplaceLength = sourceKey.length() / 2;
            StringBuilder replaceBuilder = new StringBuilder();
            // For a 7-character key the loop adds 3 asterisks, the prefix is (7 - 3) / 2 = 2
            // characters and the suffix starts at 3 + 2 = 5, so abcdefg becomes ab***fg; the
            // length is kept and any odd leftover lands in the suffix.
            for (int i = 0; i < numsNeedReplaceLength; i++) {
                replaceBuilder.append("*");
            }
            // The slice at its position in the key is replaced by the asterisks.
            return sourceKey.substring(0, (sourceKey.length() - numsNeedReplaceLength) / 2) + replaceBuilder + sourceKey.substring(numsNeedReplaceLength + (sourceKey.length() - numsNeedReplaceLength) / 2);
        }
        // Reached only for one-character keys, which are returned unmasked.
        return sourceKey;
    }

    /**
     * One display row: the title, the possibly masked value and the checkbox state loaded from
     * preferences.
     */
    private static class KeyItem {
        public String key;
        public String value;
        public boolean checked = false;
    }

    /**
     * Non-static so the holder's click listener can reach the activity's settings and adapter
     * fields.
     */
    private class KeyAdapter extends RecyclerView.Adapter<KeyAdapter.KeyViewHolder> {

        private final List<KeyItem> items;

        public KeyAdapter(List<KeyItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public KeyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_console_base_info_item_layout, null);
            return new KeyViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull KeyViewHolder holder, int position) {
            KeyItem keyItem = items.get(position);
            holder.titleView.setText(keyItem.key);
            holder.contentView.setText(keyItem.value);
            holder.checkBox.setChecked(keyItem.checked);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class KeyViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView contentView;
            public CheckBox checkBox;

            public KeyViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvTitle);
                contentView = itemView.findViewById(R.id.tvContent);
                checkBox = itemView.findViewById(R.id.checkbox);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up when clicked, since a holder is reused for
                        // different rows.
                        int adapterPosition = getAdapterPosition();
                        KeyItem keyItem = items.get(adapterPosition);
                        keyItem.checked = checkBox.isChecked();
                        // Saved under the same key addItem reads, then the row is rebound to show
                        // the new state.
                        settings.setBoolean(keyItem.key + "_checked", keyItem.checked);
                        adapter.notifyItemChanged(adapterPosition);
                    }
                });
            }
        }
    }
}
