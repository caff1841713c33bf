package jack.nado.superspecification.views.wheel.adapters;

import android.content.Context;

import java.util.List;

/**
 * The simple Array wheel adapter.
 * 
 * @param <T>
 *            the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	// items
	private List<T> listItem;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the current context
	 * @param listItem
	 *            the listItems
	 */
	public ArrayWheelAdapter(Context context, List<T> listItem) {
		super(context);

		this.listItem = listItem;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An index outside the list returns null rather than throwing.
		if (index >= 0 && index < listItem.size()) {
			T item = listItem.get(index);
			// CharSequence items are returned as they are, keeping any styling. Other items go
			// through toString().
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return listItem.size();
	}
}
