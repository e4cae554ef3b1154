/*
 * Draws a filled circle in a custom ImageView, with a fill colour read from the
 * DrawImageView_fillColor XML attribute, or white when the attribute is absent. When flag is 1 it
 * also draws a red stroked ring around the circle. drawAgain switches flag between 0 and 1 and
 * invalidates, so each call turns the ring on or off at the next onDraw.
 */
package cn.garvitix.supercet.ycreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.garvitix.supercet.R;

public class DrawImageView extends ImageView{

	private Paint paint ;
	private final AttributeSet attributeSet;
	private Canvas canvas;
	private int center;
	private int innerCircle; // 内圆的半径
	private int ringWidth;
	private final Context context;
	private float radius = 12f;
	private int fillColor;
	/**
	 * 1 means the ring is drawn. drawAgain only switches 0 and 1, so any other value set through
	 * setFlag is left unchanged by it.
	 */
	private int flag = 0;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		this.attributeSet = attrs;
		paint.setAntiAlias(true); // 抗锯齿

		TypedArray a = context.obtainStyledAttributes(attributeSet,
				R.styleable.DrawImageView);
		fillColor = a.getColor(R.styleable.DrawImageView_fillColor, 0xFFFFFFFF);
		a.recycle();
		paint.setColor(fillColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		center = getWidth() / 2;
		this.canvas = canvas;
		innerCircle = DrawImageView.dip2px(context,  radius);
		ringWidth = DrawImageView.dip2px(context, 0.8f);
		// Colour and style are reset on every draw because the ring branch leaves the shared paint
		// red and stroked.
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		// The centre is at (width/2, width/4), not the middle of the view's height; a 100 px wide
		// view gives (50, 25).
		canvas.drawCircle(center, center / 2, innerCircle, paint);
		if(flag ==  1){
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2f);
			paint.setStrokeWidth(ringWidth);
			paint.setColor(Color.RED);
			// At density 2, innerCircle is 24 and ringWidth is (int)(1.6+0.5) = 2, so the ring
			// radius is 24+1+1 = 26 and the 2 px stroke sits just outside the fill.
			canvas.drawCircle(center, center / 2, innerCircle + 1 + ringWidth/2, paint);
		}
	}

	public void drawAgain(){
		if(flag == 0 ){
			flag = 1;
		}else if(flag == 1){
			flag = 0;
		}
		invalidate();
	}
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel; 0.8 dp at density 1.5 gives
	 * (int)(1.7) = 1.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
