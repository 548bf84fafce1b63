/*
 * Shared base for the list adapters of the service screens. Subclasses supply only getView and
 * read mObjects and mSelectItem, while refreshData swaps the list and the selection and redraws.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters of the customer-service screens: holds the items and the selected index.
 */
public abstract class Brasaria_OpService_Question_Abstract_Adapter<T> extends BaseAdapter {

	/** Told which row of a list was tapped. */
	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	protected Context mContext;
	protected List<T> mObjects = new ArrayList<T>();
	protected int mSelectItem = 0;

	public Brasaria_OpService_Question_Abstract_Adapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<T> objects, int selIndex) {
		// The caller's list is kept by reference, and it must not be null because getCount calls
		// size on it; PopWindow.refreshData checks for null before calling this.
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
