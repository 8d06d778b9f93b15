/*
 * Each override records its argument and then still draws through Canvas, so views behave as on a
 * normal canvas and tests read the lists afterwards.
 */
package com.zaldelia.lib.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** A canvas that keeps the texts and the bounds of the paths drawn on it. */
public class TextCanvas extends Canvas {
    public final List<String> texts = new ArrayList<>();
    public final List<RectF> paths = new ArrayList<>();

    public TextCanvas() {
        // A 400 by 400 ARGB bitmap backs the canvas so the real drawing calls have a target.
        super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        texts.add(text);
        super.drawText(text, x, y, paint);
    }

    @Override
    public void drawPath(Path path, Paint paint) {
        RectF bounds = new RectF();
        // computeBounds with exact set to true measures the path's points rather than a quick
        // estimate.
        path.computeBounds(bounds, true);
        paths.add(bounds);
        super.drawPath(path, paint);
    }
}
