/*
 * Shows a named entry with an icon that opens an activity when tapped. The constructor inflates
 * the layout and installs a click listener that builds an Intent for whatever class setClass last
 * stored, so setClass must be called before the first tap. setName and setIcon only fill in the
 * inflated views.
 */
package com.ixtafen.lib.ui.console.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixtafen.lib.ui.console.R;

public class PluginLayout extends LinearLayoutCompat {

    private final TextView nameView;
    private final ImageView iconView;
    private Class<?> targetClass;

    public PluginLayout(@NonNull Context context) {
        this(context, null);
    }

    public PluginLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PluginLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ixtafen_console_plugin_layout, this);
        nameView = findViewById(R.id.tvName);
        iconView = findViewById(R.id.ivIcon);

        // The listener reads targetClass at click time, not when it is installed, so a later
        // setClass still takes effect.
        setOnClickListener(v -> startTargetActivity(context, v));
    }

    private void startTargetActivity(Context context, View v) {
        Intent intent = new Intent(context, targetClass);
        context.startActivity(intent);
    }

    public void setClass(Class<?> cls) {
        targetClass = cls;
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setIcon(@DrawableRes int iconId) {
        // A zero id leaves the icon from the inflated layout in place.
        if (iconId != 0) {
            iconView.setImageResource(iconId);
        }
    }
}
