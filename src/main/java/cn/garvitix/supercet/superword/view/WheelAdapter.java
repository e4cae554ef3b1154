package cn.garvitix.supercet.superword.view;

/**
 * Wheel adapter providing entries to the wheel
 */
public interface WheelAdapter
{
	/**
	 * Wheel view item count getter
	 * 
	 * @return the item count
	 */
	int getItemsCount();

	/**
	 * @param index
	 *            the item index
	 * @return the wheel item text
	 */
	String getItem(int index);

	/**
	 * Maximum item length as reported by the adapter.
	 */
	int getMaximumLength();
}
