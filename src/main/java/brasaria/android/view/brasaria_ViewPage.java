/*
 * Overrides both touch entry points to return false while paging is disabled, so the pager neither
 * intercepts nor drags; paging starts enabled.
 */
package brasaria.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages then change only through setCurrentItem.
 */
public class brasaria_ViewPage extends ViewPager {

	private boolean mPagingEnabled = true;

	public brasaria_ViewPage(Context context) {
		super(context);
	}

	public brasaria_ViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mPagingEnabled) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false here also leaves touches to child views, which keep working while
		// swiping is off.
		if (!mPagingEnabled) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
