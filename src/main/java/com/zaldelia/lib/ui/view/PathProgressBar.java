/*
 * Draws a path-shaped progress bar: a gray copy of a path, scaled to fit the view, is traced over
 * in pathColor for the first progress percent of its length, with the whole percent shown as
 * centered text. setPath fits the path only once layout has given non-empty bounds, and onLayout
 * refits any stored path. Nothing is drawn until that fit has created pathMeasure.
 */
package com.zaldelia.lib.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class PathProgressBar extends View {
    private boolean hideText = false;
    /**
     * Inset applied on each side of the fitting bounds in onLayout, so set it before layout.
     */
    private float strokeWidth;
    private Path path;
    private Path progressPath;
    private Path scaledPath;
    private PathMeasure pathMeasure;
    private Paint paint;
    private Paint textPaint;
    private RectF bounds;
    private float textHeight;
    private float textWidth;
    private float progress;
    private int pathColor;
    private int textColor;
    private float textSize;

    public PathProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        bounds = new RectF();
        progressPath = new Path();
        paint = new Paint();
        scaledPath = new Path();

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Measured before any text size is set, so the height uses the paint's default size until
        // setTextSize measures it again.
        textHeight = fontMetrics.descent + Math.abs(fontMetrics.ascent);

        //API less than android 5.0 need to disable hardware acceleration.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The negated comparison also rejects NaN, so negative or NaN progress draws nothing.
        if (!(progress >= 0) || pathMeasure == null) {
            return;
        }
        paint.setColor(Color.GRAY);
        canvas.drawPath(scaledPath, paint);
        progressPath.reset();
        // Example: progress 40 on a 500 px path keeps the segment from 0 to 200.
        pathMeasure.getSegment(0, progress / 100f * pathMeasure.getLength(), progressPath, true);
        paint.setColor(pathColor);
        canvas.drawPath(progressPath, paint);

        if (hideText) return;
        // The cast truncates, so 42.9 shows as 42%.
        String str = (int) progress + "%";
        textWidth = textPaint.measureText(str, 0, str.length());
        // y is the baseline, half the text height below the view center, which places the text
        // roughly centered vertically.
        canvas.drawText(str, (this.getWidth() / 2) - textWidth / 2,
                this.getHeight() / 2 + textHeight / 2, textPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Inset by strokeWidth on every side so the stroked outline is not clipped at the view
        // edges.
        bounds.set(strokeWidth, strokeWidth, this.getWidth() - strokeWidth,
                this.getHeight() - strokeWidth);
        if (path != null) {
            setPath(path);
        }
    }

    public void setHideText(boolean flag) {
        this.hideText = flag;
        postInvalidate();
    }

    public void setPath(Path path) {
        this.path = path;
        // Before the first layout the bounds are empty, so the path is only stored and onLayout
        // calls this again.
        if (!bounds.isEmpty()) {
            pathMeasure = new PathMeasure();
            RectF boundsRaw = new RectF();
            this.path.computeBounds(boundsRaw, false);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-boundsRaw.centerX() + this.getWidth() / 2,
                    -boundsRaw.centerY() + this.getHeight() / 2);          //Move to center.
            // Taking the smaller ratio keeps the aspect ratio. Example: a 100x50 path in 180x180
            // bounds gives min(1.8, 3.6) = 1.8, so it is drawn at 180x90.
            float factor = Math.min(bounds.width() / boundsRaw.width(),
                    bounds.height() / boundsRaw.height());      //Calculate scale factor.
            // postScale runs after the translation and pivots on the view center, so the centered
            // path stays centered as it grows.
            matrix.postScale(factor, factor, this.getWidth() / 2, this.getHeight() / 2);
            Path pathScaled = new Path();
            this.path.transform(matrix, pathScaled);               //Set the scaled path registered at center.
            scaledPath.set(pathScaled);
            // forceClosed is false, so the length follows the path as drawn, with no added closing
            // segment.
            pathMeasure.setPath(pathScaled, false);
        }
    }

    public void setPathColor(int color) {
        this.pathColor = color;
        paint.setColor(color);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        paint.setStrokeWidth(width);
    }

    public void setTextColor(int color) {
        this.textColor = color;
        textPaint.setColor(color);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = fontMetrics.descent + Math.abs(fontMetrics.ascent);
    }
}
