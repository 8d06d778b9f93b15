/*
 * Draws a three-step progress bar: three nodes spread across the width, each with a label from
 * string resources, joined by two horizontal connectors. currentState picks the current node,
 * drawn as a ring with larger text. Nodes before it are filled circles with a white check, and
 * nodes after it are plain pale circles. The three paints are shared by every draw helper, so each
 * helper sets the color, width and size it needs before drawing.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;

public class FeedbackIndicator extends View {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PointF center = new PointF();
    private final Path checkPath = new Path();
    private float lineWidth;
    private float strokeWidth;
    private float selectedRadius;
    private float textSize;
    /**
     * Default colors, replaced in loadStyle by the FeedbackStyle attributes on the view when they
     * are set.
     */
    private int primaryColor = 0xFF3F79FF;
    private int darkColor = 0xFF3532D3;
    private int secondaryColor = 0xFFEEEEFD;
    private int textSecondaryColor = 0xFF8789A8;
    private int textHintColor = 0xFFB8BBD1;
    private float margin;
    private String[] labels;
    /**
     * Index into labels of the current step, 0 to 2; it starts at the middle node.
     */
    private int currentState = 1;

    public FeedbackIndicator(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public FeedbackIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FeedbackIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 加载style属性
     */
    private void loadStyle(Context context, @Nullable AttributeSet attrs) {
        // Views created from code have no attributes, so the defaults above are kept.
        if (attrs == null) return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FeedbackStyle);
        primaryColor = typedArray.getColor(R.styleable.FeedbackStyle_feedbackPrimaryColor, primaryColor);
        secondaryColor = typedArray.getColor(R.styleable.FeedbackStyle_feedbackSecondaryColor, secondaryColor);
        darkColor = typedArray.getColor(R.styleable.FeedbackStyle_feedbackDarkColor, darkColor);
        textSecondaryColor = typedArray.getColor(R.styleable.FeedbackStyle_feedbackTextSecondaryColor, textSecondaryColor);
        textHintColor = typedArray.getColor(R.styleable.FeedbackStyle_feedbackTextHintColor, textHintColor);
        typedArray.recycle();
    }

    /**
     * 初始化paint style
     */
    private void initPaintStyles() {
        strokePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 初始化-对勾路径
     */
    private void initCheckPath() {
        // The check is laid out in a box of side selectedRadius whose center is (R/2, R/2); with
        // selectedRadius 28 the points are (7, 14), (11.2, 18.9) and (21, 11.2).
        PointF checkPoint = new PointF(selectedRadius / 2f, selectedRadius / 2f);
        checkPath.moveTo(checkPoint.x * 0.5f, checkPoint.y);
        checkPath.lineTo(checkPoint.x * 0.8f, checkPoint.y * 1.35f);
        checkPath.lineTo(checkPoint.x * 1.5f, checkPoint.y * 0.8f);
    }

    /**
     * 初始化
     */
    private void init(Context context, AttributeSet attrs) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Sizes are given in dp and converted to pixels once; initCheckPath reads selectedRadius,
        // so it must run after this.
        lineWidth = 3f * displayMetrics.density;
        strokeWidth = 2.5f * displayMetrics.density;
        selectedRadius = 14f * displayMetrics.density;
        textSize = 9f * displayMetrics.density;
        margin = 24f * displayMetrics.density;
        labels = new String[]{
                context.getString(R.string.feedback_option_general),
                context.getString(R.string.feedback_option_select),
                context.getString(R.string.feedback_option_submit)
        };

        loadStyle(context, attrs);

        initPaintStyles();
        initCheckPath();
    }

    /**
     * 绘制单条连接线
     *
     * @param canvas      画布
     * @param isAvailable 是否已经过该连接线 true:深色
     * @param startX      开始x坐标
     * @param endX        结束x坐标
     */
    private void drawConnector(Canvas canvas, boolean isAvailable, float startX, float endX) {
        int color = isAvailable ? darkColor : secondaryColor;
        strokePaint.setColor(color);
        canvas.drawLine(startX, center.y, endX, center.y, strokePaint);
    }

    /**
     * 绘制所有连接线
     */
    private void drawConnectors(Canvas canvas) {
        strokePaint.setStrokeWidth(lineWidth);
        // At a filled node a line ends under the circle: at the center for the outer nodes, and
        // 0.35 of selectedRadius from the middle one. At the current node it ends 0.5 or 0.6 of
        // selectedRadius from the center, near the ring. For width 400, margin 48, selectedRadius
        // 28 and state 1, the first line runs from 62 to 183.2 in the dark color and the second
        // from 216.8 to 338 in the pale color.
        drawConnector(canvas, currentState > 0,
                margin + (currentState == 0 ? 1f : 0.5f) * selectedRadius,
                center.x - (currentState == 1 ? 0.6f : 0.35f) * selectedRadius);

        drawConnector(canvas, currentState > 1,
                center.x + (currentState == 1 ? 0.6f : 0.35f) * selectedRadius,
                (center.x * 2) - (currentState == 2 ? 1f : 0.5f) * selectedRadius - margin);
    }

    /**
     * 绘制单个未选择点
     */
    private void drawPendingItem(Canvas canvas, float x, float y, String label) {
        circlePaint.setColor(secondaryColor);

        textPaint.setColor(textHintColor);
        textPaint.setTextSize(textSize);

        canvas.drawCircle(x, y, selectedRadius / 2f, circlePaint);

        canvas.drawText(label, x, y + selectedRadius + textSize * 0.5F, textPaint);
    }

    /**
     * 绘制单个选择点
     */
    private void drawCurrentItem(Canvas canvas, float x, float y, String label) {
        strokePaint.setColor(primaryColor);
        // strokePaint is shared with the connectors and checks, so its color and width are set
        // again before the ring is drawn.
        strokePaint.setStrokeWidth(lineWidth * 1.3f);

        textPaint.setColor(textSecondaryColor);
        textPaint.setTextSize(textSize * 1.2f);

        canvas.drawCircle(x, y, selectedRadius * 0.54f, strokePaint);
        // The label sits lower than on other nodes (1.2 times selectedRadius) and in 1.2 times
        // larger text, matching the bigger ring.
        canvas.drawText(label, x, y + selectedRadius * 1.2f + textSize * 0.5F, textPaint);
    }

    /**
     * 绘制单个到达过的节点-对勾样式
     */
    private void drawCheckedItem(Canvas canvas, float x, float y, String label) {
        circlePaint.setColor(primaryColor);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(strokeWidth);
        textPaint.setColor(textHintColor);
        textPaint.setTextSize(textSize);

        canvas.drawCircle(x, y, selectedRadius / 2f, circlePaint);
        canvas.save();
        // Moves the origin to the top-left corner of the check's box so the path from
        // initCheckPath centers on (x, y).
        canvas.translate(x - selectedRadius / 2f, y - selectedRadius / 2f);
        canvas.drawPath(checkPath, strokePaint);
        canvas.restore();

        canvas.drawText(label, x, y + selectedRadius + textSize * 0.5F, textPaint);
    }

    /**
     * 绘制单个Item
     */
    private void drawItem(Canvas canvas, float x, float y, String label, int index) {
        // Comparing the index with currentState picks the style: equal is current, lower is
        // already passed, higher is still pending.
        if (index == currentState) {
            drawCurrentItem(canvas, x, y, label);
        } else if (index < currentState) {
            drawCheckedItem(canvas, x, y, label);
        } else {
            drawPendingItem(canvas, x, y, label);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        // Positions are recomputed from the current size on every draw, so a size change needs no
        // extra handling.
        center.set(width / 2f, height / 2f);

        // Connectors are drawn first so the node circles paint over their ends.
        drawConnectors(canvas);

        drawItem(canvas, 0f + margin + selectedRadius / 2f, center.y, labels[0], 0);
        drawItem(canvas, center.x, center.y, labels[1], 1);
        drawItem(canvas, width - selectedRadius / 2f - margin, center.y, labels[2], 2);
    }

    @State
    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(@State int currentState) {
        this.currentState = currentState;
        // Redraws on the next animation frame; a value outside 0 to 2 leaves no node current, so
        // every node shows as either passed or pending.
        postInvalidateOnAnimation();
    }
}
