package app.helper;

import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.view.ViewHelper;

/**
 * pageId names a child view inside each page; that child is shifted for a parallax effect while
 * the page itself may scale.
 */
public class PageTransformer implements ViewPager.PageTransformer {

	private int pageMargin = 0;
	private float shrinkFactor = 0.2f;
	private int pageId;

	public PageTransformer(int pageId) {
		this.pageId = pageId;
	}

	@Override
	public void transformPage(View view, float position) {
		View page = view.findViewById(pageId);

		if (page != null && Build.VERSION.SDK_INT > 11) {
			// We only care about the position of two pages, the left and right pages, and the rest are not
			if (position > -1 && position < 1) {

				// The child moves against the scroll by 20% of its width. For example, at position
				// 0.5 with width 400 it shifts by -40 px.
				page.setTranslationX(-(page.getWidth() * position * shrinkFactor));
				// With pageMargin 0 the scale is 1, so side pages are not shrunk. A margin of 40
				// on a 400 px page would give 0.9.
				float scale = (float)(view.getWidth() - pageMargin) / view.getWidth();

				if (position == 0) {
					view.setScaleX(1f);
					view.setScaleY(1f);

				} else {
					view.setScaleX(scale);
					view.setScaleY(scale);

				}

			}

		} else if(page != null){
			if (position > -1 && position < 1) {
				// Same values as the branch above, routed through ViewHelper on API 11 and below.
				ViewHelper.setTranslationX(page, -(page.getWidth() * position * shrinkFactor));
				float scale = (float)(view.getWidth() - pageMargin) / view.getWidth();

				if (position == 0) {
					ViewHelper.setScaleX(view, 1f);
					ViewHelper.setScaleY(view, 1f);

				} else {
					ViewHelper.setScaleY(view, scale);
					ViewHelper.setScaleX(view, scale);

				}

			}

		}
	}
}
