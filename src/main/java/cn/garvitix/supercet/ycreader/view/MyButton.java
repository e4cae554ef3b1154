package cn.garvitix.supercet.ycreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import cn.garvitix.supercet.R;

/**
 * Reads the same styleable attributes as DrawImageView, but draws as a plain Button.
 */
public class MyButton extends Button{

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawImageView);
		a.getColor(R.styleable.DrawImageView_fillColor, 0xFFFFFFFF);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
