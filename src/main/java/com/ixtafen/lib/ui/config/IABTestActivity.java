/*
 * Screen that lists every A/B test value and lets the user edit a parameter. The values list is
 * shared with AbTestHistoryAdapter from construction and filled in onCreate from
 * IxtafenABTest.getAllTest(). A parameter tap opens one reused EditValueDialog. Confirming saves
 * the value through AbTestFacade.putConfig and refreshes that row.
 */
package com.ixtafen.lib.ui.config;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.lib.config.AbTestFacade;
import com.ixtafen.lib.config.IxtafenABTest;
import com.ixtafen.lib.config.abtest.info.ABParameterInfo;
import com.ixtafen.lib.config.abtest.info.ABValueInfo;

import java.util.ArrayList;
import java.util.List;

public class IABTestActivity extends AppCompatActivity {

    private final List<ABValueInfo> values = new ArrayList<>();
    private final AbTestHistoryAdapter historyAdapter;
    private EditValueDialog editDialog;

    public IABTestActivity() {
        historyAdapter = new AbTestHistoryAdapter(values);
    }

    /**
     * The dialog is created lazily and then reused. Its listener is replaced on every call, so
     * confirm acts on the most recently tapped value and parameter.
     */
    private synchronized void showEditDialog(int position, ABValueInfo item, ABParameterInfo parameter) {
        if (editDialog == null) {
            editDialog = new EditValueDialog(this);
        }
        editDialog.setListener(text -> saveValue(
                item,
                parameter,
                position,
                text
        ));
        editDialog.showWithText(parameter.value);
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void saveValue(ABValueInfo item, ABParameterInfo parameter, int position, String text) {
        // Example: editing key k on row 3 to x stores (item.name, k, x) and sets
        // values[3].parameterMap[k] to x. It then rebinds row 3, whose bind rebuilds the nested
        // list from that map, so the new value shows.
        AbTestFacade.putConfig(item.name, parameter.key, text);

        // 更新到列表中
        ABValueInfo item1 = values.get(position);
        item1.parameterMap.put(parameter.key, text);
        historyAdapter.notifyItemChanged(position);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abtest_main_layout);

        // 初始化recyclerview
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(historyAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter.setValueClickListener((position, item, parameter) -> showEditDialog(
                position,
                item,
                parameter
        ));
        values.addAll(IxtafenABTest.getAllTest());
        // The list was empty before addAll, so the inserted range starts at 0 and spans the full
        // size.
        historyAdapter.notifyItemRangeInserted(0, values.size());

        // 黑色背景点击关闭按钮
        findViewById(R.id.ivBlack).setOnClickListener(this::onCloseClicked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps its window from outliving the activity.
        if (editDialog != null) {
            editDialog.dismiss();
        }
        editDialog = null;
    }

}
