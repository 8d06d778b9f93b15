/*
 * A view tree walker reports a view's rect as JSON and hands its children to a visitor, which
 * receives the tree so it can keep descending.
 */
package view.tree;

import android.view.View;

import org.json.JSONObject;

public interface ViewTree {
    JSONObject getRectInfo(View view);

    void traverse(View view, JSONObject json, ViewVisitor visitor, boolean orderByZ, boolean visitFlag);

    public static interface ViewVisitor {
        void visit(View view, ViewTree tree, JSONObject json, boolean visitFlag);
    }
}
