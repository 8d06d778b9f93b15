/*
 * Hosts the main feedback page: a title, an indicator and two scrolling sections, one for choosing
 * a scene and subtype (SelectLayout) and one for entering details, contact and screenshots
 * (SubmitLayout). onFinishInflate finds these views, wraps the two scroll views in their section
 * objects and only then binds the FeedbackPageController created with this page. SubmitLayout
 * keeps typed text in sync with the current FeedbackSession and the manager's contact field, and
 * colors each required label red while its value is empty. ShotCard moves one of four screenshot
 * slots between an add state, a shown state and a hidden state.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackIndicator;

import java.util.Objects;

import section.FeedbackSectionBase;

public class FeedbackMainPage extends RelativeLayout implements FeedbackPage {
    /**
     * Created together with the page, before any child view exists; bind is called only from
     * onFinishInflate, after the section fields are set.
     */
    private final FeedbackPageController controller = new FeedbackPageController(this);
    private TextView title;
    private FeedbackIndicator indicator;
    private SubmitLayout customSubmitLayout;
    private SelectLayout selectLayout;

    public FeedbackMainPage(@NonNull Context context) {
        super(context);
    }

    public FeedbackMainPage(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackMainPage(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Throws NullPointerException when the id is not among this view's inflated children.
     */
    private View findViewOrThrow(int id) {
        View view = findViewById(id);
        Objects.requireNonNull(view, "View is null");
        return view;
    }

    static int mainLayoutId() {
        return R.layout.feedback_page_main;
    }

    @NonNull
    public FeedbackPageController getController() {
        return controller;
    }

    /**
     * These getters throw NullPointerException before onFinishInflate. The two section getters
     * also throw in edit mode, since those fields are never set there.
     */
    @NonNull
    public SelectLayout getSelectLayout() {
        Objects.requireNonNull(selectLayout, "Call must be after onFinishInflate.");
        return selectLayout;
    }

    @NonNull
    public SubmitLayout getCustomSubmitLayout() {
        Objects.requireNonNull(customSubmitLayout, "Call must be after onFinishInflate.");
        return customSubmitLayout;
    }

    @NonNull
    public TextView getTitle() {
        Objects.requireNonNull(title, "Call must be after onFinishInflate.");
        return title;
    }

    @NonNull
    public FeedbackIndicator getIndicator() {
        Objects.requireNonNull(indicator, "Call must be after onFinishInflate.");
        return indicator;
    }

    @Override
    public int getLayoutId() {
        return mainLayoutId();
    }

    @Override
    public FeedbackMainPage getPage() {
        return this;
    }

    @Override
    public void onShow() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        title = (TextView) findViewOrThrow(R.id.feedback_title);
        indicator = (FeedbackIndicator) findViewOrThrow(R.id.feedback_indicator);
        // Skipped in the layout editor because SubmitLayout reads the current session from
        // FeedbackManager and requires it to be non-null.
        if (!isInEditMode()) {
            // supportPrev true keeps the previous button and divider; isCustomJump false means
            // screenshots are not required in this section.
            customSubmitLayout = new SubmitLayout((NestedScrollView) findViewOrThrow(R.id.feedback_custom_layout), true, false);
            selectLayout = new SelectLayout((NestedScrollView) findViewOrThrow(R.id.feedback_select_layout));
            controller.bind();
        }
    }

    /**
     * Section wrapping the scene and subtype chooser. Its fields are filled by findView in field
     * initializers, which Java runs right after the FeedbackSectionBase constructor returns, so
     * they see whatever that constructor set up.
     */
    public static final class SelectLayout extends FeedbackSectionBase {
        public final LinearLayout sceneContainer = (LinearLayout) findView(R.id.feedback_scene);
        public final LinearLayout subtypeContainer = (LinearLayout) findView(R.id.feedback_subtype);
        public final View sceneButton = findView(R.id.feedback_scene_button);
        public final View sceneIndicator = findView(R.id.feedback_scene_indicator);
        public final View subtypeButton = findView(R.id.feedback_subtype_button);
        public final View subtypeIndicator = findView(R.id.feedback_subtype_indicator);

        public SelectLayout(NestedScrollView view) {
            super(view);
        }
    }

    /**
     * Section for the detail text, the contact and four screenshot cards; it is also the focus
     * listener for both inputs so it can recolor them.
     */
    public static final class SubmitLayout extends FeedbackSectionBase implements View.OnFocusChangeListener {
        public final ShotCard[] shotCards;
        public final Button prevButton;
        public final TextView shotCardText;
        public final TextView userInputText;
        public final EditText userInput;
        public final TextView contactInputText;
        public final EditText contactInput;
        public final Button submitButton;
        public final int primaryColor;
        public final int secondaryColor;
        /**
         * True only when screenshots are required; validate checks shot paths only in that case.
         */
        public final boolean showShotCard;
        public final View divider;

        SubmitLayout(NestedScrollView view, boolean supportPrev, boolean isCustomJump) {
            super(view);
            userInputText = (TextView) findView(R.id.feedback_user_input_text);
            contactInputText = (TextView) findView(R.id.feedback_contact_input_text);
            userInput = (EditText) findView(R.id.feedback_user_input);
            contactInput = (EditText) findView(R.id.feedback_contact);
            submitButton = (Button) findView(R.id.feedback_submit);
            // Without previous-button support, both prevButton and divider stay null, which
            // hidePrev checks before touching either.
            prevButton = supportPrev ? (Button) findView(R.id.feedback_prev) : null;
            divider = supportPrev ? findView(R.id.feedback_division) : null;
            shotCardText = (TextView) findView(R.id.feedback_shot_card_text);
            showShotCard = isCustomJump;
            // Array order fixes the slot index, so the first entry is card 1.
            shotCards = new ShotCard[]{
                    new ShotCard((ViewGroup) findView(R.id.feedback_shot_card_1)),
                    new ShotCard((ViewGroup) findView(R.id.feedback_shot_card_2)),
                    new ShotCard((ViewGroup) findView(R.id.feedback_shot_card_3)),
                    new ShotCard((ViewGroup) findView(R.id.feedback_shot_card_4))
            };

            // Both colors come from theme attributes, with white passed as the fallback.
            primaryColor = FeedbackUtils.resolveColor(view.getContext(), R.attr.feedbackTextPrimaryColor, Color.WHITE);
            secondaryColor = FeedbackUtils.resolveColor(view.getContext(), R.attr.feedbackTextSecondaryColor, Color.WHITE);

            // Prefills both inputs from shared state, so text already stored in the session input
            // and the contact kept on the manager reappear when the section is built. The session
            // must already exist or requireNonNull throws here.
            FeedbackManager manager = FeedbackManager.getInstance();
            FeedbackSession session = manager.getSession();
            Objects.requireNonNull(session);
            userInput.setText(session.state.input.getText());
            contactInput.setText(manager.contact);

            userInput.setOnFocusChangeListener(this);
            contactInput.setOnFocusChangeListener(this);
            // Mark required fields
            userInputText.setText(userInputText.getText() + "*");
            contactInputText.setText(contactInputText.getText() + "*");
            // The screenshot label gets its asterisk only when shots are required, matching the
            // check in validate.
            if (isCustomJump) {
                shotCardText.setText(shotCardText.getText() + "*");
            }
            // Every edit writes the full text back to the session input, so validate reads the
            // session rather than the EditText.
            userInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String usi = s.toString();
                    session.state.input.setText(usi);
                    // The label turns red as soon as the field is emptied; for example, deleting
                    // the last character recolors it immediately.
                    userInputText.setTextColor(usi.isEmpty() ? Color.RED : primaryColor);
                }
            });
            contactInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String contact = s.toString();
                    // The contact is stored on the manager, not on the session.
                    manager.contact = contact;
                    contactInputText.setTextColor(contact.isEmpty() ? Color.RED : primaryColor);
                }
            });
        }

        /**
         * Does nothing on a section built without previous-button support.
         */
        public void hidePrev() {
            if (prevButton == null) {
                return;
            }

            prevButton.setVisibility(GONE);
            divider.setVisibility(GONE);
        }

        /**
         * Recolors every required label (red when its value is empty) and returns true only when
         * nothing is missing. The non-short-circuit | makes no difference because all three flags
         * are already computed. Example: detail "crash", empty contact and showShotCard false give
         * needContact true and a false result.
         */
        public boolean validate() {
            FeedbackManager manager = FeedbackManager.getInstance();
            FeedbackSession session = manager.getSession();
            Objects.requireNonNull(session);
            boolean needDetail = TextUtils.isEmpty(session.state.input.getText());
            userInputText.setTextColor(needDetail ? Color.RED : primaryColor);

            boolean needContact = TextUtils.isEmpty(manager.contact);
            contactInputText.setTextColor(needContact ? Color.RED : primaryColor);

            boolean needShots = false;
            if (showShotCard) {
                // Only in screenshot-required mode does an empty shot path list block submission.
                needShots = session.state.input.getShotPaths().isEmpty();
                shotCardText.setTextColor(needShots ? Color.RED : primaryColor);
            }

            return !(needDetail | needContact | needShots);
        }

        /**
         * A focused input uses the primary color and an unfocused one the secondary color. The
         * matching label is also recolored from the field's current length, so leaving an empty
         * field marks its label red.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!(v instanceof EditText)) {
                return;
            }

            EditText editText = (EditText) v;
            editText.setTextColor(hasFocus ? primaryColor : secondaryColor);
            if (editText == userInput) {
                userInputText.setTextColor(editText.getText().length() != 0 ? primaryColor : Color.RED);
            } else if (editText == contactInput) {
                contactInputText.setTextColor(editText.getText().length() != 0 ? primaryColor : Color.RED);
            }
        }
    }

    /**
     * One screenshot slot inside a container view; reset, show and hide move it between its
     * states.
     */
    public static final class ShotCard {
        public final ViewGroup container;
        public final ImageView shotImage;
        public final ImageView shotClose;

        public ShotCard(ViewGroup container) {
            this.container = container;
            shotImage = container.findViewById(R.id.feedback_shot_image);
            shotClose = container.findViewById(R.id.feedback_shot_close);
        }

        /**
         * Add state: the container takes taps, the close icon is hidden and inert, and the add
         * icon is drawn centered with the theme primary tint.
         */
        public void reset() {
            container.setVisibility(VISIBLE);
            container.setClickable(true);
            shotClose.setClickable(false);
            shotClose.setVisibility(INVISIBLE);
            shotClose.setOnClickListener(null);
            shotImage.setScaleType(ImageView.ScaleType.CENTER);
            shotImage.setImageResource(R.drawable.feedback_add);
            ImageViewCompat.setImageTintList(shotImage, ColorStateList.valueOf(FeedbackUtils.resolveColor(shotImage.getContext(), R.attr.feedbackPrimaryColor, Color.WHITE)));
        }

        /**
         * Does nothing for a null or recycled bitmap, leaving the card in its previous state.
         * Otherwise the container stops taking taps so only the close icon reacts, and the tint is
         * cleared so the screenshot shows in its own colors.
         */
        public void show(Bitmap bitmap, View.OnClickListener click) {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            container.setClickable(false);
            shotClose.setClickable(true);
            shotClose.setVisibility(VISIBLE);
            shotClose.setOnClickListener(click);
            shotImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageViewCompat.setImageTintList(shotImage, null);
            shotImage.setImageBitmap(bitmap);
        }

        /**
         * INVISIBLE rather than GONE keeps the slot's space in the layout; the close listener is
         * dropped but the image stays set.
         */
        public void hide() {
            container.setVisibility(INVISIBLE);
            shotClose.setOnClickListener(null);
        }
    }
}
