package cn.garvitix.supercet.superword.view;

/**
 * Notified when the wheel's value changes, with old and new values.
 */
public interface OnWheelChangedListener
{
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
