package cn.garvitix.supercet.superword.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * WheelView 的数组适配器：每项是 item 布局里的 TextView，显示数组元素的文字。
 */
public class ArrayWheelAdapter<T> {
	private final Context mContext;
	private final T[] mItems;
	private int mItemResource;
	private int mItemTextResource;

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	/** item 布局 */
	public void setItemResource(int itemResource) {
		mItemResource = itemResource;
	}

	/** item 布局中 TextView 的 id，0 表示布局本身就是 TextView */
	public void setItemTextResource(int itemTextResource) {
		mItemTextResource = itemTextResource;
	}

	public int getItemsCount() {
		return mItems.length;
	}

	public T getItemValue(int index) {
		return mItems[index];
	}

	/**
	 * The item's TextView, taken out of its layout so that the wheel can hold it directly.
	 */
	public TextView getItem(int index, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
		TextView text = (TextView) (mItemTextResource == 0 ? view : view.findViewById(mItemTextResource));
		if (text.getParent() != null) {
			((ViewGroup) text.getParent()).removeView(text);
		}
		text.setText(String.valueOf(mItems[index]));
		return text;
	}
}
