/*
 * Binds the main page's form to the session: the title of the picked reason, the indicator on the
 * form step, previous back to the reasons, submit once the form is complete, and the screenshot
 * cards.
 */
package com.ixtafen.feedback.internal;

import android.graphics.BitmapFactory;

import java.util.List;
import java.util.Objects;

public final class FeedbackPageController {
    private final FeedbackMainPage page;

    FeedbackPageController(FeedbackMainPage page) {
        this.page = page;
    }

    void bind() {
        FeedbackSession session = Objects.requireNonNull(FeedbackManager.getInstance().getSession());
        FeedbackMainPage.SubmitLayout form = page.getCustomSubmitLayout();
        page.getTitle().setText(session.state.title);
        page.getIndicator().setCurrentState(2);
        form.prevButton.setOnClickListener(v -> session.showStart());
        form.submitButton.setOnClickListener(v -> {
            if (form.validate()) {
                session.submit();
            }
        });
        bindShots(session, form);
    }

    /**
     * Shows the saved screenshots, each with its close, then one card to add the next; the cards
     * after it are hidden.
     */
    private void bindShots(FeedbackSession session, FeedbackMainPage.SubmitLayout form) {
        List<String> paths = session.state.input.getShotPaths();
        for (int i = 0; i < form.shotCards.length; i++) {
            FeedbackMainPage.ShotCard card = form.shotCards[i];
            if (i < paths.size()) {
                String path = paths.get(i);
                card.show(BitmapFactory.decodeFile(path), v -> {
                    paths.remove(path);
                    bindShots(session, form);
                });
            } else if (i == paths.size()) {
                card.container.setOnClickListener(v -> {
                    session.addShot();
                    bindShots(session, form);
                });
                card.reset();
            } else {
                card.hide();
            }
        }
    }
}
