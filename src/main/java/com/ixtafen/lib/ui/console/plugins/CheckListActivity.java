/*
 * Shows the state of every console check in a scrolling list. onCreate binds a RecyclerView to
 * StatusAdapter, which shares the statuses list created with the activity, and hands loadChecks to
 * SdkExecutor. loadChecks asks each CheckImp from IxtafenConsole for its statuses, sorts a copy
 * per check and collects them in check order, then appends the whole batch to statuses on the UI
 * thread and refreshes. Each row is a CheckListLayout filled with the status name, tag and state
 * code.
 */
package com.ixtafen.lib.ui.console.plugins;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.core.util.SdkExecutor;
import com.ixtafen.lib.ui.console.R;
import com.ixtafen.lib.ui.console.layout.CheckListLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CheckListActivity extends AppCompatActivity {

    private final StatusAdapter adapter;
    private final List<CheckStatus> statuses = new ArrayList<>();

    public CheckListActivity() {
        // The adapter wraps the same list instance that loadChecks later fills, so no new list is
        // ever passed to it.
        adapter = new StatusAdapter(statuses);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ixtafen_plugins_check_list_activity_layout);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.ivBlack).setOnClickListener(this::onBackClick);

        SdkExecutor.execute(this::loadChecks);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void loadChecks() {
        List<CheckImp> checkList = IxtafenConsole.getAllCheckList();
        List<CheckStatus> loaded = new ArrayList<>();
        for (CheckImp check : checkList) {
            List<CheckStatus> statusList = check.onGetStatus();
            // Sorting a copy leaves the check's own list untouched.
            List<CheckStatus> sortStatusList = new ArrayList<>(statusList);

            // Failed entries (2) first, then empty (0) before successful (1)
            Collections.sort(sortStatusList, new Comparator<CheckStatus>() {
                @Override
                public int compare(CheckStatus o1, CheckStatus o2) {
                    // Collections.sort is stable, so ties keep their original order; for example
                    // states 1, 0, 2, 1 sort to 2, 0, 1, 1. Pairs not covered below, such as 1
                    // with 1, or a state other than 0, 1 and 2 paired with any non-2 state,
                    // compare as equal.
                    if (o1.getState() == 2 && o2.getState() != 2) {
                        return -1;
                    } else if (o2.getState() == 2 && o1.getState() != 2) {
                        return 1;
                    } else if (o2.getState() == 2 && o1.getState() == 2) {
                        return 0;
                    }
                    if (o1.getState() == 0 && o2.getState() == 1) {
                        return -1;
                    } else if (o1.getState() == 0 && o2.getState() == 0) {
                        return 0;
                    } else if (o2.getState() == 0 && o1.getState() == 1) {
                        return 1;
                    }
                    return 0;
                }
            });
            // Each check's sorted block is appended after the previous one, so the ordering never
            // mixes statuses across checks.
            loaded.addAll(sortStatusList);
        }

        // The list is filled and the adapter notified via runOnUiThread, since RecyclerView must
        // be updated on the main thread.
        runOnUiThread(() -> {
            statuses.addAll(loaded);
            refresh();
        });
    }

    private void refresh() {
        // A full notify is used because the whole batch arrives at once.
        adapter.notifyDataSetChanged();
    }

    private static class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {

        private final List<CheckStatus> statuses;

        public StatusAdapter(List<CheckStatus> statuses) {
            this.statuses = statuses;
        }

        @NonNull
        @Override
        public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are built in code instead of inflated, so each item view is a CheckListLayout.
            CheckListLayout itemLayout = new CheckListLayout(parent.getContext());
            return new StatusViewHolder(itemLayout);
        }

        @Override
        public void onBindViewHolder(@NonNull StatusViewHolder holder, int position) {
            CheckStatus checkStatus = statuses.get(position);
            holder.itemLayout.setTitle(checkStatus.getName());
            holder.itemLayout.setEventName(checkStatus.getTag());
            holder.itemLayout.setState(checkStatus.getState());
        }

        @Override
        public int getItemCount() {
            return statuses.size();
        }

        private static class StatusViewHolder extends RecyclerView.ViewHolder {

            public CheckListLayout itemLayout;

            public StatusViewHolder(@NonNull View itemView) {
                super(itemView);
                // This cast relies on onCreateViewHolder always passing a CheckListLayout.
                itemLayout = (CheckListLayout) itemView;
            }
        }
    }
}
