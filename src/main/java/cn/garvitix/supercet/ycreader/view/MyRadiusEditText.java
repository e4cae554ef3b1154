package cn.garvitix.supercet.ycreader.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.garvitix.supercet.R;

/**
 * Every constructor calls init, so the hint is set whether the view comes from code or from a
 * layout.
 */
public class MyRadiusEditText extends EditText {
	public MyRadiusEditText(Context context) {
		super(context);
		init();
	}

	public MyRadiusEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyRadiusEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		SpannableString ss = new SpannableString(getContext().getResources().getString(R.string.hint_what));//定义hint的值  
		new AbsoluteSizeSpan(8, true);
		// Hint text and hint color both come from resources.
		setHint(new SpannedString(ss));
		setHintTextColor(getContext().getResources().getColor(R.color.hit_str));
	}

}
