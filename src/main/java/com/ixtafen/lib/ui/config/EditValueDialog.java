/*
 * Dialog with a text field and a confirm button, used to edit one value. Confirming passes the
 * field's text to the current OnConfirmListener, if one is set, and closes the dialog. Each show
 * replays a scale-up animation on the card.
 */
package com.ixtafen.lib.ui.config;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

class EditValueDialog extends Dialog {

    private final CardView cardView;
    private final EditText editText;
    private OnConfirmListener listener;

    public EditValueDialog(@NonNull Context context) {
        super(context, R.style.ABTest_Dialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.abtest_edit_dialog_layout, null);
        setContentView(dialogView);
        cardView = findViewById(R.id.cardView);
        editText = findViewById(R.id.etData);
        findViewById(R.id.btConfirm).setOnClickListener(this::onConfirmClicked);
    }

    /**
     * The dialog is dismissed even when no listener is set, so confirm always closes it.
     */
    private void onConfirmClicked(View v) {
        if (listener != null) {
            listener.onConfirm(editText.getText().toString());
        }
        dismiss();
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * The text is set after show() and replaces whatever the field held from an earlier use of the
     * same dialog.
     */
    public void showWithText(String text) {
        show();
        editText.setText(text);
    }

    @Override
    public void show() {
        super.show();
        // Starting at 0.8 scale each time makes the card grow to full size with an overshoot on
        // every show, not only the first.
        cardView.setScaleX(0.8f);
        cardView.setScaleY(0.8f);
        cardView.animate().scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator());
    }

    public interface OnConfirmListener {
        void onConfirm(String text);
    }
}
