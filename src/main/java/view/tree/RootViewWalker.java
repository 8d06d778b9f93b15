/*
 * Visits the distinct root views of every visible view held by an active session in
 * SessionRegistry. Roots are visited in ascending Z order, and each is passed to the visitor
 * together with the delegate tree, so any descent below a root goes through the delegate rather
 * than this walker.
 */
package view.tree;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

import viewability.SessionRegistry;
import viewutil.JsonUtils;
import viewutil.ViewUtils;

public class RootViewWalker implements ViewTree {
    private final ViewTree delegate;

    public RootViewWalker(ViewTree delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject getRectInfo(View view) {
        // The view argument is ignored; this walker always reports a zero rect.
        return JsonUtils.createRect(0, 0, 0, 0);
    }

    @Override
    public void traverse(View view, JSONObject json, ViewTree.ViewVisitor visitor, boolean orderByZ, boolean visitFlag) {
        // The view and orderByZ arguments are unused, because the roots are recomputed from the
        // sessions on each call.
        for (View rootView : collectRootViews())
            visitor.visit(rootView, this.delegate, json, visitFlag);
    }

    @NonNull
    ArrayList<View> collectRootViews() {
        ArrayList<View> arrayList = new ArrayList<>();
        SessionRegistry sessionRegistry = SessionRegistry.getInstance();
        // With no registry the list stays empty and nothing is visited.
        if (sessionRegistry != null) {
            Collection<com.iab.omid.library.smaato.adsession.a_2> collection = sessionRegistry.getActiveSessions();
            // Root views are compared by reference, so a root shared by several sessions is added
            // only once.
            IdentityHashMap identityHashMap = new IdentityHashMap<>(collection.size() * 2 + 3);
            for (com.iab.omid.library.smaato.adsession.a_2 session : collection) {
                View view = session.c();
                if (view != null && ViewUtils.isVisible(view)) {
                    View rootView = view.getRootView();
                    if (rootView != null && 
                        !identityHashMap.containsKey(rootView)) {
                        identityHashMap.put(rootView, rootView);
                        float rootZ = ViewUtils.getZ(rootView);
                        // keep root views ordered by ascending Z
                        int i = arrayList.size();
                        // Only roots with strictly greater Z are stepped past, so equal Z values
                        // keep session order; for Z values [0, 2] a new root with Z 1 stops at i =
                        // 1, giving [0, 1, 2].
                        while (i > 0 && ViewUtils.getZ(arrayList.get(i - 1)) > rootZ)
                            i--;
                        arrayList.add(i, rootView);
                    }
                }
            }
        }
        return arrayList;
    }
}
