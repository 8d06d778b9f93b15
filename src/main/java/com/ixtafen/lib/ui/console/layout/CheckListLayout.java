/*
 * Renders one row of a check list: a title, an event name and a state icon, all from an inflated
 * child layout. The two shorter constructors chain into the three-argument one, which inflates the
 * layout into this view and looks up the three child views once. Callers such as
 * CheckListActivity's adapter then push text and a state code through the setters on every bind.
 */
package com.ixtafen.lib.ui.console.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.ui.console.R;

public class CheckListLayout extends LinearLayoutCompat {

    private final TextView titleView;
    private final TextView eventNameView;
    private final ImageView stateIconView;

    public CheckListLayout(@NonNull Context context) {
        this(context, null);
    }

    public CheckListLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckListLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the item views as children, so the findViewById
        // calls below can find them.
        inflate(context, R.layout.ixtafen_console_check_list_item_layout, this);
        titleView = findViewById(R.id.tvTitle);
        eventNameView = findViewById(R.id.tvEventName);
        stateIconView = findViewById(R.id.ivState);

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setEventName(String eventName) {
        eventNameView.setText(eventName);
    }

    // 0: empty, 1: success, anything else: fail
    public void setState(int state) {
        // The state sets the ImageView background, not its image source; for example 5 or -1 both
        // fall to the fail drawable.
        if (state == 0) {
            stateIconView.setBackgroundResource(R.drawable.ixtafen_console_state_indicator_empty);
        } else if (state == 1) {
            stateIconView.setBackgroundResource(R.drawable.ixtafen_console_state_indicator_success);
        } else {
            stateIconView.setBackgroundResource(R.drawable.ixtafen_console_state_indicator_fail);
        }
    }
}
