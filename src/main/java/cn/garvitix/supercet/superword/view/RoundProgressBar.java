package cn.garvitix.supercet.superword.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's ring progress bar (R.styleable.RoundProgressBar), whose progress colour the plan
 * screen changes with the plan's state.
 */
public class RoundProgressBar extends cn.garvitix.supercet.view.RoundProgressBar {

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCricleProgressColor(int color) {
		roundProgressColor = color;
		postInvalidate();
	}
}
