// Stand-in for the kankan android-wheel ArrayWheelAdapter (not the real library): the items of a
// WheelView, taken from an array and shown as their text.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

	private final T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		mItems = items;
	}

	public int getItemsCount() {
		return mItems.length;
	}

	public CharSequence getItemText(int index) {
		return mItems[index].toString();
	}
}
