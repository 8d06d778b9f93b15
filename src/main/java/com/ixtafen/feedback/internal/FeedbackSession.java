/*
 * One run of the feedback flow inside a container view: it shows the start page, the form or the
 * thanks page in the container, keeps what the user entered, and hands the report with its
 * screenshots to a mail app on submit.
 */
package com.ixtafen.feedback.internal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.FileProvider;

import com.ixtafen.android.feedback.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Constructing a session registers it as the manager's current session and shows the start page at
 * once. close() clears that registration, so getSession() returns null between runs.
 */
public final class FeedbackSession {
    public final State state = new State();
    public final Context context;
    private final ViewGroup container;

    public FeedbackSession(ViewGroup container) {
        this.container = container;
        // Pages are inflated with this themed context, so their attributes resolve against
        // state.style rather than the host's theme. The state field initializer has already run at
        // this point, so state.style is set.
        context = new ContextThemeWrapper(container.getContext(), state.style);
        FeedbackManager manager = FeedbackManager.getInstance();
        // The session is registered before any page is shown, because FeedbackPageController.bind
        // reads it back with requireNonNull.
        manager.session = this;
        // refresh only fills empty lists, so a second session does not duplicate the reasons or
        // the tips.
        manager.refresh();
        showStart();
    }

    /**
     * The layout's root view must implement FeedbackPage, or the cast throws ClassCastException.
     * Inflating without attaching lets the page choose, through getPage(), which view goes into
     * the container.
     */
    private FeedbackPage show(int layoutId) {
        container.removeAllViews();
        FeedbackPage page = (FeedbackPage) LayoutInflater.from(context).inflate(layoutId, container, false);
        container.addView(page.getPage());
        // onShow runs after the view is in the container.
        page.onShow();
        return page;
    }

    void showStart() {
        show(FeedbackStartPage.startLayoutId());
    }

    /**
     * Starts a new input, for a newly picked reason.
     */
    public void prepare() {
        state.input = new Input();
    }

    public void onReasonSelected(FeedbackReason reason, String detail, String title) {
        // A new pick drops the text and screenshots of an earlier pick. It records the detail
        // passed in, not the reason's own detail. title is set before the page is shown because
        // the controller's bind reads state.title.
        prepare();
        state.input.setReason(reason.getCategory(), detail);
        state.title = title;
        show(FeedbackMainPage.mainLayoutId());
    }

    public void showThanks() {
        thanks();
    }

    private FeedbackFinishPage thanks() {
        // The finish button is wired after show, since show returns the freshly inflated page.
        FeedbackFinishPage page = (FeedbackFinishPage) show(FeedbackFinishPage.finishLayoutId());
        page.getFinishButton().setOnClickListener(v -> close());
        return page;
    }

    void close() {
        container.removeAllViews();
        FeedbackManager.getInstance().session = null;
    }

    /**
     * Labels the tips dialog's choices with the manager's tips; a picked tip becomes the reason,
     * and submit sends the typed text.
     */
    public void bindTips(FeedbackTipsPage page, DialogInterface dialog) {
        // The tips are copied into a list so they can be read by index.
        List<FeedbackReason> tips = new ArrayList<>(FeedbackManager.getInstance().getTips());
        for (int i = 0; i < page.reasonButtons.length; i++) {
            AppCompatRadioButton button = page.reasonButtons[i];
            // Buttons beyond the tip count are hidden; for example, four tips and five buttons
            // leave the fifth button gone.
            if (i >= tips.size()) {
                button.setVisibility(View.GONE);
                continue;
            }
            FeedbackReason tip = tips.get(i);
            button.setText(FeedbackUtils.getReasonText(context, tip.getLabelResId()));
            // A picked tip overwrites the category and detail set by onReasonSelected, for example
            // with "ads" and "Ad does not close".
            button.setOnClickListener(v -> state.input.setReason(tip.getCategory(), tip.getDetail()));
        }
        if (!tips.isEmpty()) {
            page.animView.stop();
        }
        // The text is stored before submit reads it, and the dialog is dismissed before the thanks
        // page replaces the form.
        page.submitButton.setOnClickListener(v -> {
            state.input.setText(page.userInput.getText().toString());
            dialog.dismiss();
            submit();
        });
    }

    /**
     * Saves a picture of the screen under the feedback pages as the next screenshot.
     */
    void addShot() {
        View root = container.getRootView();
        // Before layout the root has no size; nothing is saved and shotPaths is left unchanged.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The container is hidden while drawing, so the picture shows what lies beneath the
        // feedback pages; it is made visible again right after.
        container.setVisibility(View.INVISIBLE);
        root.draw(new Canvas(shot));
        container.setVisibility(View.VISIBLE);
        File dir = new File(context.getCacheDir(), "feedback");
        File file = new File(dir, "shot_" + System.currentTimeMillis() + ".png");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The path is recorded only when no IOException was thrown.
            state.input.shotPaths.add(file.getPath());
        } catch (IOException ignored) {
            // no screenshot is added
        }
        // The bitmap is recycled on both paths once it has been written.
        shot.recycle();
    }

    /**
     * Hands the report to a mail app and shows the thanks page, whose animation tells whether one
     * took it.
     */
    void submit() {
        Input input = state.input;
        ArrayList<Uri> shots = new ArrayList<>();
        for (String path : input.shotPaths) {
            // The authority, the package name plus ".feedback", must match a FileProvider declared
            // by the app; otherwise getUriForFile throws IllegalArgumentException.
            shots.add(FileProvider.getUriForFile(context, context.getPackageName() + ".feedback", new File(path)));
        }
        // For the "ads" reason the subject becomes "ads: Too many ads". The body is the typed
        // text, a blank line, then the contact kept by the manager.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.feedback_email)})
                .putExtra(Intent.EXTRA_SUBJECT, input.category + ": " + input.detail)
                .putExtra(Intent.EXTRA_TEXT, input.text + "\n\n" + FeedbackManager.getInstance().contact)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, shots)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The thanks page is shown before the mail app is started, so its animation can report
        // whether any app took the intent.
        FeedbackFinishPage page = thanks();
        try {
            context.startActivity(send);
            page.getAnimView().showSuccess();
        } catch (ActivityNotFoundException e) {
            page.getAnimView().showFailure();
        }
    }

    /**
     * style is fixed, while input is replaced by prepare() for each new reason.
     */
    public static final class State {
        public final int style = R.style.FeedbackTheme;
        public Input input = new Input();
        String title;
    }

    public static final class Input {
        private final List<String> shotPaths = new ArrayList<>();
        private String category;
        private String detail;
        private String text = "";

        public void setReason(String category, String detail) {
            this.category = category;
            this.detail = detail;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * This returns the live list: FeedbackPageController removes entries from it directly, and
         * addShot appends to it.
         */
        public List<String> getShotPaths() {
            return shotPaths;
        }
    }
}
