/*
 * Draws a circular status mark: while loading, a spinning arc that grows and shrinks; on success
 * or failure, a circle traced out and then a check or a two-bar cross. The show methods clear old
 * progress, set the status and start an AnimatorSet. Its ValueAnimators write 0-to-1 fractions
 * into fields and invalidate, and onDraw uses a PathMeasure to cut partial segments of the paths
 * by those fractions. startAnimator always traces the circle, so each mark's animator is ordered
 * after it.
 */
package com.ixtafen.feedback.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.android.feedback.R;

public class FeedbackAnimView extends View {

    private final RectF arcRect = new RectF();
    private Paint paint;
    private int progressColor = 0xFF0000FF;
    private int successColor = 0xFF00FF00;
    private int failureColor = 0xFFFF0000;
    private float strokeWidth = 6f;
    private float radius = 100f;
    /**
     * Loading-mode state in degrees: startAngle and sweepAngle give the arc drawn each frame,
     * baseAngle marks where the current grow-and-shrink cycle began, and rotation adds a steady
     * spin on top.
     */
    private int startAngle = -90;
    private int baseAngle = -90;
    private int sweepAngle = 120;
    private int rotation = 0;
    private StatusEnum status;
    private Path circlePath;
    private Path segmentPath;
    private Path checkPath;
    private Path secondCrossPath;
    private Path firstCrossPath;
    /**
     * Fractions from 0 to 1 written by the animators, for the circle, the check, and the first and
     * second cross bars.
     */
    private float progress;
    private float checkProgress;
    private float crossProgress;
    private PathMeasure pathMeasure;
    private float secondCrossProgress;
    private ValueAnimator startAnimator;
    private AnimatorSet resultSet;

    public FeedbackAnimView(Context context) {
        this(context, null);
    }

    public FeedbackAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedbackAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.FeedbackAnimView, defStyleAttr, 0);
        progressColor = typedArray.getColor(R.styleable.FeedbackAnimView_feedback_progress_color, progressColor);
        successColor = typedArray.getColor(R.styleable.FeedbackAnimView_feedback_success_color, successColor);
        failureColor = typedArray.getColor(R.styleable.FeedbackAnimView_feedback_failure_color, failureColor);
        strokeWidth = typedArray.getDimension(R.styleable.FeedbackAnimView_feedback_progress_width, strokeWidth);
        radius = typedArray.getDimension(R.styleable.FeedbackAnimView_feedback_progress_radius, radius);
        typedArray.recycle();

        initPaint();

        initPaths();

        initStartAnimator();
    }

    private void updateSecondCrossProgress(ValueAnimator animation) {
        secondCrossProgress = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void updateCheckProgress(ValueAnimator animation) {
        checkProgress = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void initPaths() {
        circlePath = new Path();
        pathMeasure = new PathMeasure();
        segmentPath = new Path();
        checkPath = new Path();

        secondCrossPath = new Path();
        firstCrossPath = new Path();
    }

    private void updateProgress(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void startSuccessAnimation() {
        ValueAnimator check = ValueAnimator.ofFloat(0f, 1f);
        check.addUpdateListener(animation -> updateCheckProgress(animation));

        AnimatorSet set = new AnimatorSet();
        // The check starts only after startAnimator has traced the full circle; setDuration on the
        // set gives each animator 500 ms, so success takes about one second.
        set.play(check).after(startAnimator);
        set.setDuration(500);
        resultSet = set;
        set.start();
    }

    private void setStatus(StatusEnum status) {
        this.status = status;
    }

    private void updateCrossProgress(ValueAnimator animation) {
        crossProgress = (float) animation.getAnimatedValue();
        invalidate();
    }

    public void showFailure() {
        // Clears the fractions and paths left by an earlier result so the circle is traced again
        // from empty.
        resetProgress();
        setStatus(StatusEnum.LoadFailure);
        startFailureAnimation();
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        setStatus(StatusEnum.Loading);
        // Each loading frame advances the arc and posts the next frame, so this one request starts
        // a loop that runs as long as status stays Loading.
        postInvalidateOnAnimation();
    }

    public void stop() {
        setStatus(StatusEnum.Stop);
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float cx = width / 2f;
        if (status == StatusEnum.Loading) {
            paint.setColor(progressColor);
            // 弧线先伸长、再随起始角前移而收缩，形成加载动画
            if (startAngle == baseAngle) {
                // From the start values, sweep grows by 6 per frame from 120 to 300 with
                // startAngle held at -90. Then the two move by 6 per frame in opposite directions,
                // keeping the leading edge at 210 while the tail catches up, until sweep stops at
                // 18.
                sweepAngle += 6;
            }
            if (sweepAngle >= 300 || startAngle > baseAngle) {
                startAngle += 6;
                if (sweepAngle > 20) {
                    sweepAngle -= 6;
                }
            }
            // In the first cycle this fires when startAngle reaches 216; the next cycle starts
            // there with a 20-degree sweep, and the modulo keeps the angle below 360.
            if (startAngle > baseAngle + 300) {
                baseAngle = startAngle = (startAngle % 360);
                sweepAngle = 20;
            }

            rotation += 4;
            canvas.rotate(rotation, cx, cx);
            arcRect.set(cx - radius, cx - radius, cx + radius, cx + radius);
            canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
            postInvalidateOnAnimation();
        } else if (status == StatusEnum.LoadSuccess) {
            paint.setColor(successColor);
            // The circle is cut from 0 to progress of its length; getSegment appends that piece to
            // segmentPath, which is drawn as the partial outline.
            circlePath.addCircle(cx, cx, radius, Path.Direction.CW);
            pathMeasure.setPath(circlePath, false);
            pathMeasure.getSegment(0f, progress * pathMeasure.getLength(), segmentPath, true);
            canvas.drawPath(segmentPath, paint);
            // The check appears only once the circle is complete. For width 200 its points are
            // (75, 100), (100, 120) and (133.3, 80), and checkProgress reveals it starting from
            // the first point.
            if (progress == 1f) {
                checkPath.moveTo(width / 8f * 3, width / 2);
                checkPath.lineTo(width / 2, width / 5f * 3);
                checkPath.lineTo(width / 3f * 2, width / 5f * 2);
                pathMeasure.nextContour();
                pathMeasure.setPath(checkPath, false);
                pathMeasure.getSegment(0f, checkProgress * pathMeasure.getLength(), segmentPath, true);
                canvas.drawPath(segmentPath, paint);
            }
        } else if (status == StatusEnum.LoadFailure) {
            paint.setColor(failureColor);
            circlePath.addCircle(cx, cx, radius, Path.Direction.CW);
            pathMeasure.setPath(circlePath, false);
            pathMeasure.getSegment(0f, progress * pathMeasure.getLength(), segmentPath, true);
            canvas.drawPath(segmentPath, paint);
            // The first bar runs from the top-right third point to the bottom-left one. The second
            // starts only once crossProgress reaches 1 and runs top-left to bottom-right, so the
            // cross is drawn one bar at a time.
            if (progress == 1f) {
                firstCrossPath.moveTo(width / 3f * 2, width / 3f);
                firstCrossPath.lineTo(width / 3f, width / 3f * 2);
                pathMeasure.nextContour();
                pathMeasure.setPath(firstCrossPath, false);
                pathMeasure.getSegment(0f, crossProgress * pathMeasure.getLength(), segmentPath, true);
                canvas.drawPath(segmentPath, paint);
            }

            if (crossProgress == 1f) {
                secondCrossPath.moveTo(width / 3f, width / 3f);
                secondCrossPath.lineTo(width / 3f * 2, width / 3f * 2);
                pathMeasure.nextContour();
                pathMeasure.setPath(secondCrossPath, false);
                pathMeasure.getSegment(0f, secondCrossProgress * pathMeasure.getLength(), segmentPath, true);
                canvas.drawPath(segmentPath, paint);
            }
        }
        canvas.restore();
    }

    private void resetProgress() {
        // Every fraction returns to 0 and every path is emptied, because onDraw appends circle and
        // line geometry to these paths rather than rebuilding them.
        if (resultSet != null) {
            resultSet.cancel();
        }
        checkProgress = progress = secondCrossProgress = crossProgress = 0f;
        circlePath.reset();
        segmentPath.reset();
        secondCrossPath.reset();
        firstCrossPath.reset();
        checkPath.reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            // When the parent does not fix the width, the view asks for the circle's diameter plus
            // one stroke width and padding; with the defaults and no padding that is 6 + 200 = 206
            // pixels.
            width = (int) (strokeWidth + radius * 2 + getPaddingLeft() + getPaddingRight());
        }
        // 精确模式下高度与宽度取相同尺寸
        int height = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = (int) (strokeWidth + radius * 2 + getPaddingTop() + getPaddingBottom());
        }
        setMeasuredDimension(width, height);
    }

    private void initStartAnimator() {
        // Only the range and listener are set here; the duration comes from whichever AnimatorSet
        // plays it, and both the success and failure sequences reuse this animator.
        startAnimator = ValueAnimator.ofFloat(0f, 1f);
        startAnimator.addUpdateListener(animation -> updateProgress(animation));
    }

    private void startFailureAnimation() {
        ValueAnimator first = ValueAnimator.ofFloat(0f, 1f);
        first.addUpdateListener(animation -> updateCrossProgress(animation));

        ValueAnimator second = ValueAnimator.ofFloat(0f, 1f);
        second.addUpdateListener(animation -> updateSecondCrossProgress(animation));

        AnimatorSet set = new AnimatorSet();
        // Plays startAnimator, then the first bar, then the second, each for 500 ms, so a failure
        // takes about 1.5 seconds.
        set.play(first).after(startAnimator).before(second);
        set.setDuration(500);
        resultSet = set;
        set.start();
    }

    public void showSuccess() {
        resetProgress();
        setStatus(StatusEnum.LoadSuccess);
        startSuccessAnimation();
    }

    public enum StatusEnum {
        Loading, LoadSuccess, LoadFailure, Stop
    }

}
