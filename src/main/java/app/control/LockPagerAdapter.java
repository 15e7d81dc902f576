/*
 * Serves a fixed array of prebuilt views to a ViewPager. Each page's view is its own item key: it
 * is added to the container when instantiated and removed when destroyed, so the same view objects
 * return each time.
 */
package app.control;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import tools.soft.lockscreenhd.widget.EmptyLayout;

/**
 * Adapter that is used for the application view pager.
 */
public class LockPagerAdapter extends PagerAdapter {

	final View[] pages;

	public LockPagerAdapter(View[] pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = pages[position];
		// Whenever page 1 is created, EmptyLayout's controls are set up again; this step is
		// skipped while no EmptyLayout instance exists.
		if (position == 1 && EmptyLayout.getInstance() != null)
			EmptyLayout.getInstance().setupControls();
		container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
