/*
 * Paints a filled pie slice behind the TextView's text, growing clockwise from the top toward a
 * set percentage over successive redraws.
 */
package cn.garvitix.supercet.superword.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 百分比进度条 普通圆形进度条
 */
public class WheelProgressBar extends TextView
{
	private Paint mPaint;
	private RectF mOval;
	/**
	 * -1 means the Paint keeps its default color.
	 */
	private int mColor = -1;
	private int mSweep;
	private float mStart;
	/**
	 * Target sweep in degrees; it stays 360 until setProgess is called.
	 */
	private int progress = 360;
	private float SWEEP_INC = 5;
	private final int START_INC = -90;

	public WheelProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initLayout();
	}

	public WheelProgressBar(Context context)
	{
		super(context);
		initLayout();
	}

	public void setColor(int color)
	{
		mColor = color;
	}

	/**
	 * 设置进度
	 * 
	 * @param p
	 *            百分比
	 */
	public void setProgess(int p)
	{
		// Converts percent to degrees with integer math: 50 gives 180 degrees and a step of 3,
		// about 60 redraws.
		progress = p * 360 / 100;
		SWEEP_INC = p * 6 / 100;// 增量
		// A small percent would give a zero step and the sweep would never grow, so the step is at
		// least 1: 10 gives 36 degrees in 36 redraws.
		if (SWEEP_INC < 1) SWEEP_INC = 1;
		mSweep = 0;
		invalidate();
	}

	private void initLayout()
	{
		mStart = START_INC;
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A square whose side is the measured height, anchored at the top-left.
		mOval = new RectF(0, 0, getMeasuredHeight(), getMeasuredHeight());
		// The color is applied only here, so setColor takes effect at the next measure.
		if (mColor != -1) mPaint.setColor(mColor);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mSweep < progress)
		{
			mSweep = (int) (mSweep + SWEEP_INC);
			// Each frame adds one step and schedules another draw until the target is reached.
			invalidate();
		}
		drawArcs(canvas, mOval, true, mPaint);
		super.onDraw(canvas);
	}

	private void drawArcs(Canvas canvas, RectF oval, boolean useCenter, Paint paint)
	{
		canvas.drawArc(oval, mStart, mSweep, useCenter, paint);
	}
}
