/*
 * Skips the TextView's normal text rendering in onDraw and draws a fixed string with a default
 * Paint instead.
 */
package cn.garvitix.supercet.superword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class WordTextView extends TextView
{
	public WordTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		String text = "hahaha\nadfasdgfasd";
		// The x and y give the start and baseline of the text.
		canvas.drawText(text, 0, 0, new Paint());
	}
}
