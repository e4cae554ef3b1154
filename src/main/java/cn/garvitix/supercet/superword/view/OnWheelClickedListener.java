package cn.garvitix.supercet.superword.view;

/**
 * Wheel item click listener interface 
 */
public interface OnWheelClickedListener {
    /**
     * @param wheel
     *            the wheel view whose item was tapped
     * @param itemIndex
     *            the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
