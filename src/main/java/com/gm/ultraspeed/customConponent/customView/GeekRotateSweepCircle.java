/*
 * Draws an animated arc spinner: a stroked arc keeps rotating while its sweep grows and shrinks
 * between a minimum and maximum angle, and it settles into a full ring once stopped. Styled
 * attributes set colour, radius, ring width, speeds and angles at construction. onSizeChanged
 * centres the arc bounds. Each onDraw draws the current arc, moves the angles forward in drawSweep
 * and calls invalidate for the next frame until the view is stopped and the sweep reaches 360.
 * start and stop only change the sweep range and running flag.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gm.ultraspeed.AppAttrs;

public class GeekRotateSweepCircle extends View
{

    /** 圆心x坐标 */
    private float centerX;
    /** 圆心y坐标 */
    private float centerY;
    /** 半径 */
    private float innerCircleRadius;
    private int circleColor;
    private float annulusWidth;
    /** 弧形矩阵的范围 */
    private RectF arcBounds;
    /**
     * Together with sweepAngle this decides whether onDraw schedules another frame.
     */
    private boolean isRunning;
    private int minSweepAngle;
    /** 最大扫过角度 */
    private int maxSweepAngle;
    /** 当前扫过角度 */
    private int sweepAngle;
    /** 起始角度 */
    private int startAngle;
    /**
     * Degrees added to or removed from sweepAngle each frame.
     */
    private int sweepSpeed;
    /**
     * Degrees added to rotateAngle each frame, which spins the whole arc.
     */
    private int rotateSpeed;
    /**
     * Offset added to startAngle when drawing; it wraps back to 0 once it reaches 360.
     */
    private float rotateAngle;
    /** 角度方向 */
    private int sweepDirection;

    public GeekRotateSweepCircle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Attributes are read by index, so the order of
        // AppAttrs.StyleableAttrs.GeekRotateSweepCircle must match indices 0 to 7: colour, radius,
        // ring width, sweep speed, rotate speed, start angle, max sweep, min sweep.
        TypedArray t =
                context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.GeekRotateSweepCircle);
        setCircleColor(t.getColor(0, Color.BLACK));
        setInnerCircleRadius(t.getDimension(1, 100));
        setAnnulusWidth(t.getDimension(2, 10));
        setSweepSpeed(t.getInt(3, 5));
        setRotateSpeed(t.getInt(4, 5));
        setStartAngle(t.getInt(5, 0));
        setMaxSweepAngle(t.getInt(6, 360));
        setMinSweepAngle(t.getInt(7, 270));
        t.recycle();
        isRunning = true;
        sweepAngle = 0;
        rotateAngle = 0;
        sweepDirection = 1;
    }

    private int measureWidth(int widthMeasureSpec)
    {
        int measureMode = MeasureSpec.getMode(widthMeasureSpec);
        int measureSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0; // 产品最终计算出的宽度。
        switch (measureMode)
        {
            case MeasureSpec.EXACTLY:
            { // 精确模式：布局指定的属性为精确值或者MATCH_PARENT，一般对应为精确大小
                width = measureSize;
                break;
            }
            case MeasureSpec.AT_MOST:
            { // 最大值模式：布局指定的属性值为WARP_CONTENT，一般对应为最大值
                // The wrap_content size is the arc's outer diameter plus one ring width on each
                // side, e.g. radius 100 and ring 10 give 2*110 + 20 = 240; UNSPECIFIED falls to
                // default and yields 0.
                width = (int) (2 * (innerCircleRadius + annulusWidth) + 2 * annulusWidth);
                break;
            }
            default:
                break;
        }

        return width;
    }


    private void drawSweep(Canvas canvas)
    {
        // 画笔
        Paint circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(annulusWidth);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(arcBounds, ((startAngle + rotateAngle)), sweepAngle, false, circlePaint);
        // The wrap resets to 0 rather than subtracting 360, so 355 + 10 gives 365, then 0 + 10 on
        // the next frame.
        if (rotateAngle >= 360)
            rotateAngle = 0;
        rotateAngle += rotateSpeed;
        // Direction flips at the limits; with min 0, max 270 and speed 5 the sweep climbs 0 to
        // 270, then shrinks by 5 while startAngle gains 5, so the arc's far end holds still and
        // its tail catches up.
        if (sweepAngle >= maxSweepAngle)
            sweepDirection = -1;
        else if (sweepAngle <= minSweepAngle)
            sweepDirection = 1;
        sweepAngle += sweepSpeed * sweepDirection;
        if (sweepDirection == -1)
            startAngle += sweepSpeed;

    }

    private int measureHeight(int heightMeasureSpec)
    {
        int measureMode = MeasureSpec.getMode(heightMeasureSpec);
        int measureSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = 0; // 产品最终计算出的高度。

        switch (measureMode)
        {
            case MeasureSpec.EXACTLY:
            { // 精确模式：布局指定的属性为精确值或者MATCH_PARENT，一般对应为精确大小
                height = measureSize;
                break;
            }
            case MeasureSpec.AT_MOST:
            { // 最大值模式：布局指定的属性值为WARP_CONTENT，一般对应为最大值
                // Same formula as measureWidth, so wrap_content in both axes gives a square view.
                height = (int) (2 * (innerCircleRadius + annulusWidth) + 2 * annulusWidth);
                break;
            }
            default:
                break;
        }
        return height;
    }

    private void drawCircle(Canvas canvas)
    {
        // 画笔
        Paint circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        // 设置抗锯齿
        circlePaint.setAntiAlias(true);
        // 设置外环宽度
        circlePaint.setStrokeWidth(annulusWidth);
        // 设置为描边样式
        circlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(arcBounds, 0, 360, false, circlePaint);

    }

    /**
     * Negatives become 0 and values above 360 wrap, e.g. 370 to 10 and 720 to 0, while 360 itself
     * is kept; speeds pass through this too, so a speed of 365 becomes 5.
     */
    private int clampAngle(int angle)
    {
        if (angle < 0)
            angle = 0;
        else if (angle > 360)
            angle = angle % 360;
        return angle;
    }

    public void start()
    {
        // The sweep now bounces between 0 and 270 degrees while rotating.
        setMinSweepAngle(0);
        setMaxSweepAngle(270);
        isRunning = true;
        invalidate();
    }

    public void stop()
    {
        // With both limits at 360 the sweep only grows until it reaches 360, after which onDraw
        // draws the full ring and stops requesting frames.
        setMinSweepAngle(360);
        setMaxSweepAngle(360);
        isRunning = false;
        invalidate();
    }

    public float getAnnulusWidth()
    {
        return annulusWidth;
    }

    public int getCircleColor()
    {
        return circleColor;
    }

    public float getInnerCircleRadius()
    {
        return innerCircleRadius;
    }

    public int getMaxSweepAngle()
    {
        return maxSweepAngle;
    }

    public int getMinSweepAngle()
    {
        return minSweepAngle;
    }

    public int getRotateSpeed()
    {
        return rotateSpeed;
    }

    public int getStartAngle()
    {
        return startAngle;
    }

    public int getSweepSpeed()
    {
        return sweepSpeed;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        drawSweep(canvas);
        super.onDraw(canvas);
        // drawSweep has already advanced the angles, so this test sees the next frame's sweep;
        // once stopped and at least 360, the full ring is drawn over the arc and no further frame
        // is queued.
        if (isRunning || sweepAngle < 360)
            invalidate();
        else
            drawCircle(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // Width and height are computed separately, so an EXACTLY spec in one axis and
        // wrap_content in the other are sized independently.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division runs before the float assignment, so an odd size of 241 gives a centre
        // at 120.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // 圆的外接正方形
        arcBounds =
                new RectF(centerX - innerCircleRadius - annulusWidth, centerY - innerCircleRadius
                        - annulusWidth, centerX + innerCircleRadius + annulusWidth, centerY
                        + innerCircleRadius + annulusWidth);
    }

    /**
     * Setters only store values; geometry changes take effect at the next onSizeChanged and colour
     * or speed at the next frame.
     */
    public void setAnnulusWidth(float annulusWidth)
    {
        this.annulusWidth = annulusWidth;
    }

    public void setCircleColor(int circleColor)
    {
        this.circleColor = circleColor;
    }

    public void setInnerCircleRadius(float innerCircleRadius)
    {
        this.innerCircleRadius = innerCircleRadius;
    }

    public void setMaxSweepAngle(int maxSweepAngle)
    {
        maxSweepAngle = clampAngle(maxSweepAngle);
        this.maxSweepAngle = maxSweepAngle;
    }

    public void setMinSweepAngle(int minSweepAngle)
    {
        minSweepAngle = clampAngle(minSweepAngle);
        this.minSweepAngle = minSweepAngle;
    }

    public void setRotateSpeed(int rotateSpeed)
    {
        rotateSpeed = clampAngle(rotateSpeed);
        this.rotateSpeed = rotateSpeed;
    }

    public void setStartAngle(int startAngle)
    {
        startAngle = clampAngle(startAngle);
        this.startAngle = startAngle;
    }

    public void setSweepSpeed(int sweepSpeed)
    {
        sweepSpeed = clampAngle(sweepSpeed);
        this.sweepSpeed = sweepSpeed;
    }



}
