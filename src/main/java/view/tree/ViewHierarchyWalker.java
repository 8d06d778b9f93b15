/*
 * Visits the direct children of a view group and passes itself as the tree, which lets the visitor
 * recurse into deeper levels. Children are visited in index order, or on API 21 and later
 * optionally grouped by ascending Z. It also reports a view's on-screen position and size as a
 * JSON rect.
 */
package view.tree;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import viewutil.JsonUtils;

public class ViewHierarchyWalker implements ViewTree {
    /**
     * This buffer is shared across getRectInfo calls, and each call overwrites it.
     */
    private final int[] location = new int[2];

    @TargetApi(21)
    private void traverseByZ(ViewGroup viewGroup, JSONObject json, ViewTree.ViewVisitor visitor, boolean visitFlag) {
        // Children are grouped by their Z value, and each group keeps child index order.
        HashMap<Float, ArrayList<View>> viewsByZ = new HashMap<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            Float z = view.getZ();
            ArrayList<View> arrayList = viewsByZ.get(z);
            if (arrayList == null) {
                arrayList = new ArrayList<>();
                viewsByZ.put(z, arrayList);
            }
            arrayList.add(view);
        }
        ArrayList<Float> zValues = new ArrayList<>(viewsByZ.keySet());
        // Groups are visited in ascending Z; for child Z values 4, 0, 4 the order is child 1, then
        // child 0, then child 2.
        Collections.sort(zValues);
        Iterator<Float> iterator = zValues.iterator();
        while (iterator.hasNext()) {
            for (View child : viewsByZ.get(iterator.next()))
                visitor.visit(child, this, json, visitFlag);
        }
    }

    private void traverseChildren(ViewGroup viewGroup, JSONObject json, ViewTree.ViewVisitor visitor, boolean visitFlag) {
        for (int i = 0; i < viewGroup.getChildCount(); i++)
            visitor.visit(viewGroup.getChildAt(i), this, json, visitFlag);
    }

    @Override
    public JSONObject getRectInfo(View view) {
        // A null view gives a zero rect instead of throwing.
        if (view == null)
            return JsonUtils.createRect(0, 0, 0, 0);
        int width = view.getWidth();
        int height = view.getHeight();
        // The coordinates are screen-absolute, while width and height are the view's own size.
        view.getLocationOnScreen(this.location);
        return JsonUtils.createRect(this.location[0], this.location[1], width,
                height);
    }

    @Override
    public void traverse(View view, JSONObject json, ViewTree.ViewVisitor visitor, boolean orderByZ, boolean visitFlag) {
        // A view that is not a group has no children, so nothing is visited.
        if (!(view instanceof ViewGroup))
            return;
        ViewGroup viewGroup = (ViewGroup) view;
        // View.getZ needs API 21, so older devices fall back to index order even when orderByZ is
        // set.
        if (orderByZ && Build.VERSION.SDK_INT >= 21) {
            traverseByZ(viewGroup, json, visitor, visitFlag);
            return;
        }
        traverseChildren(viewGroup, json, visitor, visitFlag);
    }
}
