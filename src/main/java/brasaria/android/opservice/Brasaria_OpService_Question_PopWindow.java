/*
 * Pop-up list of reason strings shown under the reason row of the evaluation dialog. The list view
 * and its private adapter are built once in the constructor. refreshData fills them and scrolls to
 * the selection, and a row tap dismisses the pop-up before passing the row index to the listener
 * set by setItemListener.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import brasaria.tools.android.logs.Logs;

/**
 * Drop-down list under the reason row of the evaluation dialog. A tap closes it and reports the row.
 */
public class Brasaria_OpService_Question_PopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private Context mContext;
	private ListView mListView;
	private ReasonAdapter mAdapter;
	private Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener mItemSelectListener;

	public Brasaria_OpService_Question_PopWindow(Context context) {
		super(context);
		mContext = context;

		mListView = new ListView(mContext);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setOnItemClickListener(this);
		mAdapter = new ReasonAdapter(mContext);
		mListView.setAdapter(mAdapter);

		setContentView(mListView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Made focusable so the pop-up takes touches and the back key while it is shown.
		setFocusable(true);
		// A background lets a touch outside close the list.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setItemListener(Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		if (list != null) {
			mAdapter.refreshData(list, selIndex);
			// Scrolls the list so the current choice is visible when the pop-up opens.
			mListView.setSelection(selIndex);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Logs.i("info", "service PopWindow onItemClick pos = " + pos);
		// Dismissed first, so the listener sees the pop-up already closed.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}

	private static class ReasonAdapter extends Brasaria_OpService_Question_Abstract_Adapter<String> {

		public ReasonAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Rows are plain TextViews, so a recycled view can be cast directly and only its text
			// needs resetting.
			TextView item = (TextView) convertView;
			if (item == null) {
				item = new TextView(mContext);
				// Converts 10 dp of padding to pixels; at density 2.75 this gives 27.5, which the
				// cast truncates to 27.
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
				item.setPadding(pad, pad, pad, pad);
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				item.setTextColor(Color.BLACK);
			}
			item.setText(mObjects.get(pos));
			return item;
		}
	}
}
