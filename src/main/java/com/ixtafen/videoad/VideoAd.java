/*
 * Shows a full-screen dialog with a centered placeholder label and a close button at the top end.
 * Taps on the label call onClick, possibly many times; the close button dismisses the dialog, and
 * the dismiss listener then calls onClose.
 */
package com.ixtafen.videoad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The in-house video shown when no network video is loaded: a full-screen page. Tapping the video
 * reports a click; the close button ends it, and closing counts as watched.
 */
public class VideoAd {

    public interface Listener {
        void onClick();

        void onClose();
    }

    public static void show(Activity activity, Listener listener) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Back presses and outside taps do not close it, so the close button is the user's way out
        // and the way to onClose.
        dialog.setCancelable(false);
        FrameLayout page = new FrameLayout(activity);
        TextView video = new TextView(activity);
        video.setText("Video");
        video.setTextColor(Color.WHITE);
        video.setGravity(Gravity.CENTER);
        video.setOnClickListener(v -> listener.onClick());
        page.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        page.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Hooking onClose to the dismissal rather than to the button means it fires however the
        // dialog is dismissed.
        dialog.setOnDismissListener(d -> listener.onClose());
        dialog.setContentView(page);
        dialog.show();
    }
}
