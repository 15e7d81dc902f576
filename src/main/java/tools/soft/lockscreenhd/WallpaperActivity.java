/*
 * Lets the user pick a lock screen wallpaper from WallpaperLoader.wallpapers in a ViewPager.
 * onCreate opens the pager at the stored index, and arrows or swipes move between pages. onDone
 * saves the shown page index and returns RESULT_OK. The inner adapter builds one page per array
 * entry, loads each image with Glide and removes pages when the pager destroys them.
 */
package tools.soft.lockscreenhd;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import app.helper.AppSettings;
import app.helper.WallpaperLoader;
import app.helper.PageTransformer;

public class WallpaperActivity extends Activity {
	ImageView leftButton, rightButton;
	private WallpaperPagerAdapter pagerAdapter;
	private ViewPager pager;

	/**
	 * Holds the index last set by the arrow buttons; onDone reads the pager's current item
	 * instead.
	 */
	int currentIndex;

	public void onBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_wallpaper);
		pager = (ViewPager) findViewById(R.id.pager);
		currentIndex = AppSettings.getInstance(this).getWallpaperIndex();
		if (currentIndex < 0 && currentIndex >= WallpaperLoader.wallpapers.length) {
			currentIndex = 0;
		}
		leftButton = (ImageView) findViewById(R.id.left);
		rightButton = (ImageView) findViewById(R.id.right);
		pagerAdapter = new WallpaperPagerAdapter(this);
		pager.setPageTransformer(false, new PageTransformer(R.id.image));
		// Keeps up to four pages on each side of the current one, so at most nine pages are loaded
		// at once.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(currentIndex);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the first page this asks for -1. ViewPager clamps out-of-range items to
				// 0..count-1, so the arrows stop at the ends.
				currentIndex = pager.getCurrentItem() - 1;
				pager.setCurrentItem(currentIndex);
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentIndex = pager.getCurrentItem() + 1;
				pager.setCurrentItem(currentIndex);
			}
		});
	}

	/**
	 * Saves only an index inside the wallpaper array; otherwise the activity stays open.
	 * HomeActivity receives RESULT_OK for request 333.
	 */
	public void onDone(View v) {
		int selected = pager.getCurrentItem();
		if (selected >= 0 && selected < WallpaperLoader.wallpapers.length) {
			AppSettings.getInstance(this).setWallpaperIndex(selected);
			Toast.makeText(this, R.string.change_success, Toast.LENGTH_SHORT)
					.show();
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onLowMemory() {
		// Frees Glide's in-memory cache and requests a garbage collection when memory runs low.
		Glide loader = Glide.get(getApplicationContext());
		loader.clearMemory();
		System.gc();
		super.onLowMemory();
	}

	private static class WallpaperPagerAdapter extends PagerAdapter {

		private WallpaperActivity activity;
		private LayoutInflater inflater;

		public WallpaperPagerAdapter(WallpaperActivity activity) {
			super();
			this.activity = activity;
			this.inflater = this.activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return WallpaperLoader.wallpapers.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching, then added below with full-size layout params.
			View v = inflater.inflate(R.layout.layout_wallpaper_item, container, false);
			DrawableTypeRequest<Integer> request = Glide.with(activity).fromResource();
			request.load(WallpaperLoader.wallpapers[position]);
			// Skipping the memory cache means a destroyed and rebuilt page loads its image again
			// rather than taking it from Glide's memory cache.
			request.skipMemoryCache(true);
			request.centerCrop();
			request.into((ImageView) v.findViewById(R.id.image));
			container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * No state is restored or saved; after recreation, pages are rebuilt from the wallpaper
		 * array and the stored index read in onCreate.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
