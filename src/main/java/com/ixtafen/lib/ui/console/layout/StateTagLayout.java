/*
 * Shows a single coloured tag whose text comes from android:text in XML or from setText, and whose
 * background reflects a state code. It also stores a message string, exposed through
 * StateMessageProvider but not displayed. The constructor inflates the tag view before reading
 * attributes, so tagView exists when the initial text is applied.
 */
package com.ixtafen.lib.ui.console.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.ui.console.R;

public class StateTagLayout extends LinearLayoutCompat implements StateMessageProvider {

    private final TextView tagView;
    private String message;

    public StateTagLayout(@NonNull Context context) {
        this(context, null);
    }

    public StateTagLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateTagLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.ixtafen_console_layout_state_tag_layout, this);

        tagView = findViewById(R.id.tvTag);
        if (attrs != null) {
            // A string resource reference gives a non-zero id and is resolved by setText(int);
            // otherwise the raw attribute string is used as is.
            int titleRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            String title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
            if (titleRes != 0) {
                tagView.setText(titleRes);
            } else {
                // When no text attribute is present title is null, which TextView shows as empty
                // text.
                tagView.setText(title);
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

    public void setText(String tag) {
        tagView.setText(tag);
    }

    // 1: success, 2: fail, 3: empty, 4: warn; other values leave the background unchanged
    public void setState(int state) {
        // Here the empty state is 3, not 0 as in StateItemLayout, so a caller passing 0 leaves the
        // tag's background as it was.
        switch (state) {
            case 4:
                tagView.setBackgroundResource(R.drawable.ixtafen_console_state_tag_warn);
                break;
            case 2:
                tagView.setBackgroundResource(R.drawable.ixtafen_console_state_tag_fail);
                break;
            case 1:
                tagView.setBackgroundResource(R.drawable.ixtafen_console_state_tag_success);
                break;
            case 3:
                tagView.setBackgroundResource(R.drawable.ixtafen_console_state_tag_empty);
                break;
        }
    }

}
