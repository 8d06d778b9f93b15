/*
 * The dialog of a reason that asks for a tip: it holds the tips page, bound to the session.
 */
package dialog;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatDialog;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackSession;
import com.ixtafen.feedback.internal.FeedbackTipsPage;

public class FeedbackDialog extends AppCompatDialog {
    public FeedbackDialog(Context context, FeedbackSession session, int style) {
        super(context, style);
        FeedbackTipsPage page = (FeedbackTipsPage) LayoutInflater.from(getContext()).inflate(R.layout.feedback_page_tips, null);
        setContentView(page);
        session.bindTips(page, this);
    }
}
