package cn.garvitix.supercet.superword.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.garvitix.supercet.R;

/**
 * 圆环进度条：底色圆环上从 12 点顺时针画进度弧。roundColor, roundProgressColor, roundWidth and
 * max come from R.styleable.RoundProgressBar.
 */
public class RoundProgressBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mRoundColor;
	private int mProgressColor;
	private float mRoundWidth;
	private int mMax;
	private int mProgress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		mProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.BLUE);
		mRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth,
				5 * context.getResources().getDisplayMetrics().density);
		mMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		a.recycle();
		mPaint.setStyle(Paint.Style.STROKE);
	}

	/** 进度，0 到 max */
	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	public void setCricleProgressColor(int color) {
		mProgressColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - mRoundWidth / 2;
		if (radius <= 0) {
			return;
		}
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(mProgressColor);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(mOval, -90, mMax > 0 ? 360f * mProgress / mMax : 0, false, mPaint);
	}
}
