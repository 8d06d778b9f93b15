/*
 * Displays the collected events as a two-level expandable list and labels each event against an
 * expected-event map. The collected data is fetched once from EventManager when the activity is
 * built and read by both adapters; onCreate loads the expected map through EventConfig, then
 * attaches the outer adapter. Each event group has exactly one child row, which holds a nested
 * ExpandableListView listing that event's parameters as groups and each parameter's values as
 * children. Group rows show the event's count and a status: listed with all required parameters,
 * listed but missing one, or not listed.
 */
package com.ixtafen.lib.ui.event;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.event.EventManager;
import com.ixtafen.lib.event.info.CollectEventInfo;

import java.util.HashMap;
import java.util.Map;

public class IIxtafenEventActivity extends AppCompatActivity {

    private ExpandableListView eventListView;
    /**
     * A single adapter instance; refreshList reattaches this same object rather than creating a
     * new one.
     */
    private final EventListAdapter eventAdapter = new EventListAdapter();

    /**
     * Keyed by event name; replaced in onCreate by the map from EventConfig, and getGroupView
     * reads it to choose each event's status label.
     */
    private Map<String, CheckedEvent> checkResults = new HashMap<>();

    /**
     * Obtained once when the activity instance is created; both adapters index into its
     * eventInfoList by position.
     */
    private final CollectEventInfo collectedInfo = EventManager.getCollectInfo().copy();


    /**
     * Called from onCreate only after checkResults is assigned, because group views read that map
     * as soon as the adapter is attached.
     */
    private void refreshEventList() {
        eventListView.setAdapter(eventAdapter);
        eventAdapter.notifyDataSetChanged();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 5 dp at density 1.5 gives 7.5 +
     * 0.5 = 8 px rather than 7.
     */
    public int dpToPx(float dp){// 获取手机的像素密度, 密度在数值上等于: 1dp=多少px.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int)(dp * displayMetrics.density + 0.5f);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_event_activity_layout);
        eventListView = findViewById(R.id.lisViewParent);
        // The expected-event map is read only after loadEvents(this) returns and before
        // refreshList attaches the adapter.
        EventConfig.loadEvents(this);
        checkResults = EventConfig.getEventMap();
        refreshEventList();
        findViewById(R.id.ivBlack).setOnClickListener(this::onBackClick);
    }

    /**
     * Outer adapter: one group per collected event in eventInfoList order, and a single child per
     * group that hosts the nested parameter list.
     */
    private class EventListAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null when the event has no parameters, otherwise the parameter at
            // childPosition, which is 0 here because getChildrenCount returns 1.
            return collectedInfo.eventInfoList.get(groupPosition).parameterInfoList.isEmpty()
                    ? null : collectedInfo.eventInfoList.get(groupPosition).parameterInfoList.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // A new row and a new nested adapter bound to this group index are built on every
            // call; convertView is not reused.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_event_item_parameter_layout, parent, false);
            EventParamHolder holder = new EventParamHolder(itemView, groupPosition);
            itemView.setTag(holder);
            CollectEventInfo.ParameterInfo parameterInfo = (CollectEventInfo.ParameterInfo) getChild(groupPosition, childPosition);
            // Sets the nested list's height from the parameter count, one 60 dp slot per parameter
            // plus one: 3 parameters give (3 + 1) * 60 = 240 dp, converted to pixels by dpToPx.
            LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dpToPx((collectedInfo.eventInfoList.get(groupPosition).parameterInfoList.size() + 1) * 60));
            holder.valueList.setLayoutParams(layoutParams);
            holder.valueAdapter.notifyDataSetChanged();
            return itemView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every event has exactly one child row, even with no parameters; that row contains
            // the whole nested list.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return collectedInfo.eventInfoList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return collectedInfo.eventInfoList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, @Nullable View convertView,
                                 ViewGroup parent) {
            View itemView;
            EventViewHolder holder;
            // Reuses a recycled row and its tagged holder when one is passed in, so every view
            // field below is set again on each call.
            if (convertView == null) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_event_item_event_layout, parent, false);
                holder = new EventViewHolder(itemView);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (EventViewHolder) itemView.getTag();
            }
            CollectEventInfo.EventInfo eventInfo = collectedInfo.eventInfoList.get(groupPosition);
            holder.nameView.setText(eventInfo.name);
            holder.countView.setText(String.valueOf(eventInfo.getNum()));

            holder.stateView.setVisibility(View.VISIBLE);

            // An event listed in checkResults starts as passing and switches to failing at the
            // first required parameter missing from its collected parameters; an unlisted event
            // gets the unknown label, and a key mapped to null keeps the passing label. For
            // example required [a, b] against collected parameters [a] fails at b.
            if (checkResults.containsKey(eventInfo.name)) {
                holder.stateView.setText("通过");
                holder.stateView.setTextColor(getResources().getColor(R.color.ixtafen_console_bg_ind_success));


                // 检查配置是否完整
                CheckedEvent checkedEvent = checkResults.get(eventInfo.name);
                if (checkedEvent != null) {
                    for (String param : checkedEvent.requiredParams) {
                        boolean paramFound = false;
                        for (CollectEventInfo.ParameterInfo parameterInfo : eventInfo.parameterInfoList) {
                            if (parameterInfo.name.equals(param)) {
                                // 参数存在
                                paramFound = true;
                                break;
                            }
                        }

                        if (!paramFound) {
                            holder.stateView.setText("不通过");
                            holder.stateView.setTextColor(getResources().getColor(R.color.ixtafen_console_bg_ind_fail));
                            break;
                        }
                    }
                }
            } else {
                holder.stateView.setText("未知埋点");
                holder.stateView.setTextColor(getResources().getColor(R.color.ixtafen_console_bg_ind_empty));
            }

            return itemView;
        }

        @Override
        public boolean hasStableIds() {
            // Group and child ids are their positions.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Holder for an event group row, stored as the row's tag so a recycled row skips the id
         * lookups.
         */
        private class EventViewHolder {
            public TextView nameView;
            public TextView stateView;
            public TextView countView;

            private EventViewHolder(View view) {
                nameView = view.findViewById(R.id.tvName);
                countView = view.findViewById(R.id.tvNum);
                stateView = view.findViewById(R.id.tvState);
            }
        }

        /**
         * Holder for the single child row; its nested adapter is fixed to the group index passed
         * in and reads that event's parameters.
         */
        private class EventParamHolder {
            private ExpandableListView valueList;
            private ValueListAdapter valueAdapter;

            private EventParamHolder(View view, int groupPosition) {
                valueList = view.findViewById(R.id.listView);
                valueAdapter = new ValueListAdapter(groupPosition);
                valueList.setAdapter(valueAdapter);
            }
        }
    }

    /**
     * Nested adapter for one event chosen by eventIndex: groups are the event's parameters and
     * children are each parameter's recorded values, all read from collectedInfo.
     */
    private class ValueListAdapter extends BaseExpandableListAdapter {
        private final int eventIndex;

        public ValueListAdapter(int eventIndex) {
            this.eventIndex = eventIndex;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return collectedInfo.eventInfoList.get(eventIndex).parameterInfoList.get(groupPosition).valueInfoList.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View itemView;
            ValueViewHolder holder;
            if (convertView == null) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_event_item_value_layout, parent, false);
                holder = new ValueViewHolder(itemView);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ValueViewHolder) itemView.getTag();
            }
            CollectEventInfo.ValueInfo valueInfo = collectedInfo.eventInfoList.get(eventIndex).parameterInfoList.get(groupPosition).valueInfoList.get(childPosition);
            holder.nameView.setText(valueInfo.name);
            holder.countView.setText(String.valueOf(valueInfo.getNum()));
            return itemView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Value count of the parameter at groupPosition; the list requests children only below
            // this count.
            return collectedInfo.eventInfoList.get(eventIndex).parameterInfoList.get(groupPosition).valueInfoList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return collectedInfo.eventInfoList.get(eventIndex).parameterInfoList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return collectedInfo.eventInfoList.get(eventIndex).parameterInfoList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View itemView;
            ParameterViewHolder holder;
            if (convertView == null) {
                // Parameter rows reuse the event row layout; only the name and count views are
                // bound here.
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixtafen_event_item_event_layout, parent, false);
                holder = new ParameterViewHolder(itemView);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ParameterViewHolder) itemView.getTag();
            }
            CollectEventInfo.ParameterInfo parameterInfo = collectedInfo.eventInfoList.get(eventIndex).parameterInfoList.get(groupPosition);
            holder.nameView.setText(parameterInfo.name);
            holder.countView.setText(String.valueOf(parameterInfo.getNum()));
            return itemView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        private class ParameterViewHolder {
            public TextView nameView;
            public TextView countView;

            private ParameterViewHolder(View view) {
                nameView = view.findViewById(R.id.tvName);
                countView = view.findViewById(R.id.tvNum);
            }
        }


        private class ValueViewHolder {
            public TextView nameView;
            public TextView countView;

            private ValueViewHolder(View view) {
                nameView = view.findViewById(R.id.tvName);
                countView = view.findViewById(R.id.tvNum);
            }
        }
    }
}
