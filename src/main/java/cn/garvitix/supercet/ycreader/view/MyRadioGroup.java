/*
 * Gives radio-group behaviour to RadioButtons at any depth inside this layout. Once inflation
 * finishes, it walks the whole child tree and attaches one shared listener to every RadioButton it
 * finds. When a button becomes checked, that listener walks the tree again to uncheck all the
 * others, then reports the checked button's id to the registered OnCheckedChangeListener. Only
 * buttons present when inflation finishes are watched.
 */
package cn.garvitix.supercet.ycreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit inside nested layouts: checking one unchecks all the
 * others and reports the checked id.
 */
public class MyRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}

	private OnCheckedChangeListener mOnCheckedChangeListener;
	/**
	 * True while uncheckOthers runs, so the setChecked calls it makes cannot re-enter the listener
	 * and report a second time.
	 */
	private boolean mProtectFromCheckedChange;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Unchecks are ignored, so the listener fires once per new selection with the checked
			// button's id, not once for each button that loses its check.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			mProtectFromCheckedChange = true;
			uncheckOthers(MyRadioGroup.this, button);
			mProtectFromCheckedChange = false;
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, button.getId());
			}
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after all children from XML exist, so the walk sees the whole tree.
		watch(this);
	}

	private void watch(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener(mChildListener);
			} else if (child instanceof ViewGroup) {
				watch((ViewGroup) child);
			}
		}
	}

	private void uncheckOthers(ViewGroup group, CompoundButton checked) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// A RadioButton is not a ViewGroup, so the checked button itself falls through both
			// branches and stays checked.
			if (child instanceof RadioButton && child != checked) {
				((RadioButton) child).setChecked(false);
			} else if (child instanceof ViewGroup) {
				uncheckOthers((ViewGroup) child, checked);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}
}
