/*
 * Attaches MaskIndicator to a horizontal RecyclerView of three full-width pages and checks that
 * scrolling by half a page stretches the drawn capsule to twice its resting width. The capsule is
 * read as the bounds of the first path drawn on a TextCanvas.
 */
package com.zaldelia.lib.ui.view.indicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldelia.lib.ui.view.TextCanvas;
import com.zaldelia.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaskIndicatorTest {

    @Test
    public void capsuleStretchesWhileTheListScrolls() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ScreenUtils.init(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View page = new View(parent.getContext());
                // -1 is MATCH_PARENT, so each page fills the 300 px list and half a page is 150
                // px.
                page.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                return new RecyclerView.ViewHolder(page) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        MaskIndicator indicator = new MaskIndicator(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_height, "20px").build());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, 300, 200);
        root.addView(indicator, 300, 20);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // The indicator is hooked up after the first layout pass; notifyDataSetChanged and another
        // idle then run a layout with it attached.
        indicator.setupWidthCanScrollView(list);
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();

        // Resting width, before any scroll.
        float dot = capsule(indicator).width();
        list.scrollBy(150, 0);
        // Halfway between pages 0 and 1 the capsule spans twice the resting width, within half a
        // pixel.
        assertEquals(2 * dot, capsule(indicator).width(), 0.5f);
    }

    /**
     * Relies on the capsule being the first path the indicator draws.
     */
    private static RectF capsule(View indicator) {
        TextCanvas canvas = new TextCanvas();
        indicator.draw(canvas);
        return canvas.paths.get(0);
    }
}
