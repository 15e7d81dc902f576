/*
 * ViewPager whose swipe paging can be switched off; it starts enabled.
 */
package tools.soft.lockscreenhd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TouchViewPager extends ViewPager {

    private boolean pagingEnabled;

    public TouchViewPager(Context context) {
        super(context);
        pagingEnabled = true;
    }

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled = true;
    }

    /**
     * When paging is disabled, returning false here leaves touches with the child pages, and
     * onTouchEvent ignores any that reach the pager, so swipes never change page while
     * setCurrentItem still does.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pagingEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
        postInvalidate();
    }
}
