/*
 * A section of the main feedback page: a scroll view whose children the subclasses look up.
 */
package section;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import java.util.Objects;

public abstract class FeedbackSectionBase {
    protected final NestedScrollView view;

    protected FeedbackSectionBase(NestedScrollView view) {
        this.view = view;
    }

    /**
     * Throws NullPointerException when the id is not inside this section.
     */
    protected View findView(int id) {
        View child = view.findViewById(id);
        Objects.requireNonNull(child, "View is null");
        return child;
    }
}
