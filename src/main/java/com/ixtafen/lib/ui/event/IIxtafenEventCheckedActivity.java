/*
 * Checks the events an app is expected to report against the events actually collected, and lists
 * each expected event with a pass or fail label. onCreate attaches an empty adapter;
 * loadCheckedEvents then reads an app id from manifest metadata, parses the matching JSON asset
 * into CheckedEvent objects, and marks each one by comparing its name and required parameters with
 * EventManager's collected events. The adapter is then told about the inserted rows. readAllBytes
 * and readString are static helpers that read the asset as UTF-8 text.
 */
package com.ixtafen.lib.ui.event;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.event.info.CollectEventInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IIxtafenEventCheckedActivity extends AppCompatActivity {

    private final List<CheckedEvent> checkedEvents = new ArrayList<CheckedEvent>();

    private final CheckedAdapter adapter = new CheckedAdapter();


    /**
     * Copies the stream to a byte array in 4 KB reads until read returns -1, and returns null if
     * any read fails. Only the output buffer is closed here; inputStream is left for the caller to
     * close.
     */
    @Nullable
    public static byte[] readAllBytes(@NonNull InputStream inputStream) {
        final int bufLen = 4 * 0x400; // 4KB
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            byte[] buf = new byte[bufLen];
            int readLen;
            while ((readLen = inputStream.read(buf, 0, bufLen)) != -1)
                outputStream.write(buf, 0, readLen);

            return outputStream.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the whole stream as UTF-8, or returns null when readAllBytes failed.
     */
    @Nullable
    public static String readString(@NonNull InputStream inputStream){
        byte[] bytes = readAllBytes(inputStream);
        if (bytes != null) return new String(bytes, StandardCharsets.UTF_8);
        return null;
    }

    /**
     * Without an app id it returns before clearing, leaving the list as it was. Expected shape:
     * data.custom_event is an array of event names, and data.custom_prop maps a name to an array
     * of objects whose f_en field is a required parameter. For example custom_event ["login"] with
     * custom_prop {"login": [{"f_en": "uid"}, {"f_en": ""}]} yields one event requiring only uid,
     * since empty names are skipped.
     */
    private void loadCheckedEvents() {
        String appId = readAppId();
        if (appId == null || appId.isEmpty()) return;

        checkedEvents.clear();

        try (InputStream inputStream = getAssets().open(appId + ".json")) {
            String json = readString(inputStream);
            if (json == null || json.isEmpty()) return;
            JSONObject root = new JSONObject(json);
            // These get calls throw JSONException when a key is absent, which is caught below
            // before any event has been added.
            String version = root.getString("version");
            long createTime = root.getLong("create_time");
            String appId1 = root.getString("app_id");
            JSONObject data = root.getJSONObject("data");
            JSONObject userCustomProp = data.optJSONObject("user_custom_prop");
            JSONArray customEvent = data.optJSONArray("custom_event");
            if (customEvent == null) return;
            JSONObject customProp = data.optJSONObject("custom_prop");
            // Without custom_prop no events are added at all, even if custom_event lists names.
            if (customProp != null) {
                for (int i = 0; i < customEvent.length(); i++) {
                    String eventName = customEvent.getString(i);
                    CheckedEvent checkedEvent = new CheckedEvent();
                    checkedEvent.eventName = eventName;
                    // A name in custom_event with no entry in custom_prop is still added, with no
                    // required parameters.
                    if (customProp.has(eventName)) {
                        JSONArray params = customProp.optJSONArray(eventName);
                        if (params != null) {
                            for (int j = 0; j < params.length(); j++) {
                                JSONObject paramObj = params.optJSONObject(j);
                                if (paramObj == null) continue;
                                String paramName = paramObj.optString("f_en");
                                if (!paramName.isEmpty()) {
                                    checkedEvent.requiredParams.add(paramName);
                                }
                            }
                        }
                    }

                    checkedEvents.add(checkedEvent);
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // An expected event never seen among the collected events stays not passed. On each
        // collected entry with the same name, passed becomes true, then false at the first missing
        // required parameter; continue OUT_LOOP moves on to the next collected entry, so the last
        // matching entry decides the result.
        for (CheckedEvent checkedEvent : checkedEvents) {

            OUT_LOOP:
            for (CollectEventInfo.EventInfo eventInfo : EventManager.getCollectInfo().eventInfoList) {
                if (checkedEvent.eventName.equals(eventInfo.name)) {
                    checkedEvent.passed = true;

                    // 检查参数是否齐全
                    for (String requiredParam : checkedEvent.requiredParams) {

                        boolean paramFound = false;
                        for (CollectEventInfo.ParameterInfo parameterInfo : eventInfo.parameterInfoList) {
                            if (requiredParam.equals(parameterInfo.name)) {
                                paramFound = true;
                                break;
                            }
                        }

                        if (!paramFound) {
                            checkedEvent.passed = false;
                            continue OUT_LOOP;
                        }
                    }
                }
            }
        }
    }

    @Nullable
    private String readAppId() {
        try {
            // GET_META_DATA is needed for metaData to be filled in; the method returns null when
            // the key is absent or the package lookup fails.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle data = info.metaData;
                if (data != null && data.containsKey("EAS_APP_ID")) {
                    return data.getString("EAS_APP_ID");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_event_checked_activity_layout);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.ivBlack).setOnClickListener(this::onBackClick);

        // Runs on the main thread after the adapter is attached to an empty list, so the loaded
        // rows are announced as an insertion starting at position 0.
        loadCheckedEvents();
        adapter.notifyItemRangeInserted(0, checkedEvents.size());
    }

    private class CheckedAdapter extends RecyclerView.Adapter<CheckedAdapter.CheckedViewHolder> {

        /**
         * Every bind sets both the label and its colour, so a recycled holder never keeps the
         * previous row's state.
         */
        @Override
        public void onBindViewHolder(@NonNull final CheckedViewHolder holder, final int position) {
            CheckedEvent checkedEvent = checkedEvents.get(position);
            holder.nameView.setText(checkedEvent.eventName);
            if (checkedEvent.passed) {
                holder.stateView.setText("通过");
                holder.stateView.setTextColor(getResources().getColor(R.color.ixtafen_console_bg_ind_success));
            } else {
                holder.stateView.setText("不通过");
                holder.stateView.setTextColor(getResources().getColor(R.color.ixtafen_console_bg_ind_fail));
            }
        }

        @Override
        public int getItemCount() {
            return checkedEvents.size();
        }

        @NonNull
        @Override
        public CheckedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CheckedViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.ixtafen_event_checked_item_layout, parent, false));
        }

        private class CheckedViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView stateView;

            public CheckedViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tvTitle);
                stateView = itemView.findViewById(R.id.tvState);
            }
        }
    }
}
