/*
 * Highlights, in a row of TextViews, the one matching a WheelView's current value. Before each
 * draw it enlarges and fully shows the child whose text equals that value, and shrinks and fades
 * the rest.
 */
package cn.garvitix.supercet.superword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WheelItemView extends LinearLayout
{
	private WheelView mWheelView;

	public WheelItemView(Context context)
	{
		super(context);
	}

	/**
	 * 设置显示当前Item
	 */
	public void setCurrentItem(Object currentItem)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			TextView item = (TextView) getChildAt(i);
			String letter = item.getText().toString();
			String currentLetter = String.valueOf(currentItem);
			// Compared as strings through String.valueOf, so every child with equal text is
			// highlighted.
			if (letter.equals(currentLetter))
			{
				// The matching item is 26sp and opaque, the others 16sp at 60% alpha.
				item.setTextColor(Color.parseColor("#de947f"));
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
				item.setAlpha(1.0f);
			}
			else
			{
				item.setTextColor(Color.parseColor("#de947f"));
				item.setAlpha(0.6f);
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// setCurrentItemListener must supply the wheel before the first draw, since mWheelView
		// starts null.
		setCurrentItem(mWheelView.getCurrentItemValue());// 设置当前的值
		super.onDraw(canvas);
	}

	public void setCurrentItemListener(WheelView wheelView)
	{
		mWheelView = wheelView;
	}

}
