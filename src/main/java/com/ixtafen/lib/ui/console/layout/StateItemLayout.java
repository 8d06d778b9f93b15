/*
 * Shows a titled row with a content text and a state icon, and carries an extra message string
 * that other code can read through StateMessageProvider. The constructor inflates the row, then
 * seeds the title from the android:text attribute given in XML. Afterwards setTitle, setContent
 * and setState update the views, while setMsg and getMsg only hold the message and never show it.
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

public class StateItemLayout extends LinearLayoutCompat implements StateMessageProvider {

    private final TextView titleView;
    private final TextView keyView;
    private final ImageView stateIconView;
    private String message;


    public StateItemLayout(@NonNull Context context) {
        this(context, null);
    }

    public StateItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.ixtafen_console_layout_state_item_layout, this);

        titleView = findViewById(R.id.tvTitle);
        keyView = findViewById(R.id.tvKey);
        stateIconView = findViewById(R.id.ivState);

        if (attrs != null) {
            // A text attribute that refers to a string resource yields its id; a literal or absent
            // text yields 0, which falls back to the raw value below.
            int titleRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            String title = titleRes != 0 ? context.getString(titleRes)
                    : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
            // With no android:text at all the title keeps whatever the inflated layout set.
            if (title != null) {
                titleView.setText(title);
            }
        }
    }

    @Override
    public String getMsg() {
        return message;
    }

    public void setMsg(String msg) {
        this.message = msg;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        keyView.setText(content);
    }

    // 0: empty, 1: success, 2: fail, 4: warn; other values leave the icon unchanged
    public void setState(int state) {
        // Unlike CheckListLayout.setState, the icon is set as the image source rather than the
        // background.
        switch (state) {
            case 4:
                stateIconView.setImageResource(R.drawable.ixtafen_console_state_indicator_warn);
                break;
            case 2:
                stateIconView.setImageResource(R.drawable.ixtafen_console_state_indicator_fail);
                break;
            case 1:
                stateIconView.setImageResource(R.drawable.ixtafen_console_state_indicator_success);
                break;
            case 0:
                stateIconView.setImageResource(R.drawable.ixtafen_console_state_indicator_empty);
                break;
        }
    }
}
