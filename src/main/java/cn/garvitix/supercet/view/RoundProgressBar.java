/*
 * Layout attributes fix the colours, ring width, text size, max and style once at construction.
 * Each onDraw paints the background circle, then the progress arc from the top, then the percent
 * text. setProgress clamps the value and schedules a redraw.
 */
package cn.garvitix.supercet.view;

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
 * Ring progress: a background circle, an arc for the progress and, optionally, the percent in the
 * middle. Style STROKE draws the arc as a ring, FILL as a filled sector.
 */
public class RoundProgressBar extends View {
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int roundColor;
	/**
	 * Protected so the subclass in superword.view can recolour the progress arc and call
	 * postInvalidate itself.
	 */
	protected int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	/**
	 * Volatile because setProgress may run on a background thread while onDraw reads the value on
	 * the UI thread.
	 */
	private volatile int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Default sizes are in dp and converted to pixels; for example, a 3dp ring at density 2 is
		// 6px wide.
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 12 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the stroke lies outside the radius, so subtracting roundWidth/2 keeps the ring
		// inside the view; for example, a 100x80 view with a 6px stroke gives a radius of 40-3 =
		// 37.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		if (radius <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		// Read once, so the arc and the percent use the same value even if setProgress runs
		// meanwhile.
		int p = progress;
		// For example, progress 25 of max 100 sweeps 90 degrees clockwise from -90, which is the
		// top.
		float sweep = max > 0 ? 360f * p / max : 0;
		paint.setColor(roundProgressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		// The 100L keeps 100*p from overflowing int for large progress values.
		int percent = max > 0 ? (int) (100L * p / max) : 0;
		if (textIsDisplayable && style == STROKE) {
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			canvas.drawText(text, cx - paint.measureText(text) / 2, cy + textSize / 2 - paint.descent() / 2, paint);
		}
	}

	/**
	 * May be called from any thread; the value is kept within 0..max.
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}
}
