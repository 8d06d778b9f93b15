/*
 * Pairs a label with a switch whose value lives outside the view, behind a SwitchCallback. The
 * constructor inflates the row and takes the label from android:text, preferring a string resource
 * over a literal. setSwitchCallback first reads the current value through onGet, then forwards
 * every later toggle to onChange.
 */
package com.ixtafen.lib.ui.console.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.ui.console.R;

public class SwitchLayout extends LinearLayoutCompat {

    private final TextView nameView;
    private final SwitchCompat switchView;

    public SwitchLayout(@NonNull Context context) {
        this(context, null);
    }

    public SwitchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.ixtafen_console_switch_layout, this);

        nameView = findViewById(R.id.tvName);
        switchView = findViewById(R.id.switchCompat);

        if (attrs != null) {
            int nameRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            String name = nameRes != 0 ? context.getString(nameRes)
                    : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
            // Unlike StateItemLayout, a missing text attribute still reaches setText, with null,
            // clearing any label the layout had.
            nameView.setText(name);
        }
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setSwitchCallback(SwitchCallback callback) {
        boolean checked = callback.onGet();
        // The value is applied before the listener is attached, so this initial setChecked does
        // not call the new callback's onChange; a second call replaces the earlier listener.
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            callback.onChange(isChecked);
        });
    }
}
