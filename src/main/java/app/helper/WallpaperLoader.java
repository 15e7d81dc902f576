/*
 * Picks the lock-screen wallpaper source and hands it to Glide. It uses a custom image file from
 * the settings when its path is set and the file exists, and otherwise one of the built-in
 * drawables chosen by the stored index. loadWallpaper and setWallpaperResource only preload the
 * image into Glide's cache, while buildWallpaperRequest returns a bitmap request for the caller to
 * finish. All three bind the request to the application context rather than to an activity or
 * view.
 */
package app.helper;

import android.content.Context;

import java.io.File;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import tools.soft.lockscreenhd.R;

public class WallpaperLoader {

    // Built-in wallpaper resources
    public static int wallpapers[] = {
            R.drawable.lock_wallpaper_1,
            R.drawable.lock_wallpaper_2,
            R.drawable.lock_wallpaper_3,
            R.drawable.lock_wallpaper_4,
            R.drawable.lock_wallpaper_5,
            R.drawable.lock_wallpaper_6,
            R.drawable.lock_wallpaper_7,
            R.drawable.lock_wallpaper_8,
            R.drawable.lock_wallpaper_9,
            R.drawable.lock_wallpaper_10,
            R.drawable.lock_wallpaper_11,
            R.drawable.lock_wallpaper_12,
            R.drawable.lock_wallpaper_13,
            R.drawable.lock_wallpaper_14,
            R.drawable.lock_wallpaper_15,
            R.drawable.lock_wallpaper_16
    };


    /**
     * index is an index into wallpapers, not a drawable id. For example, 0 selects
     * lock_wallpaper_1.
     */
    public static void setWallpaperResource(Context context, int index) {
        RequestManager requestManager = Glide.with(context.getApplicationContext());
        // The array holds 16 entries, so an index outside 0 to 15 throws
        // ArrayIndexOutOfBoundsException.
        requestManager.load(wallpapers[index]).preload();
    }

    /**
     * Load wallpaper
     *
     * @return true if a custom wallpaper is provided
     */
    public static boolean loadWallpaper(Context context, AppSettings settings) {
        boolean isCustomWallpaper = true;
        String wallpaperPath = settings.getWallpaperPath();
        // A path that is set but whose file no longer exists counts as no custom wallpaper, so the
        // built-in one is used.
        if (wallpaperPath == null || !new File(wallpaperPath).exists()) {
            isCustomWallpaper = false;
        }

        if (isCustomWallpaper) {
            File wallpaperFile = new File(wallpaperPath);
            RequestManager requestManager = Glide.with(context.getApplicationContext());
            DrawableTypeRequest<File> request = requestManager.load(wallpaperFile);

            // dontAnimate turns off Glide's crossfade, and preload then fetches the image into the
            // cache without a target view.
            request.dontAnimate();
            request.preload();
            return true;

        } else {
            RequestManager requestManager = Glide.with(context.getApplicationContext());
            // The stored index must fall within the 16 built-in entries; an index of 2, for
            // example, loads lock_wallpaper_3.
            DrawableTypeRequest<Integer> request = requestManager.load(wallpapers[settings.getWallpaperIndex()]);

            request.dontAnimate();
            request.preload();
            return false;
        }
    }

    /**
     * Uses the same file-or-built-in choice as loadWallpaper, but returns the result of asBitmap() to the
     * caller instead of running the request here.
     */
    public static BitmapTypeRequest<?> buildWallpaperRequest(Context context, AppSettings settings) {
        boolean isCustomWallpaper = true;
        String wallpaperPath = settings.getWallpaperPath();
        if (wallpaperPath == null || !new File(wallpaperPath).exists()) {
            isCustomWallpaper = false;
        }
       
        if (isCustomWallpaper) {
            File wallpaperFile = new File(wallpaperPath);
            RequestManager requestManager = Glide.with(context.getApplicationContext());
            DrawableTypeRequest<File> request = requestManager.load(wallpaperFile);
            // asBitmap makes the request deliver a Bitmap instead of a Drawable, and nothing loads
            // until the caller gives it a target.
            return request.asBitmap();

        } else {
            RequestManager requestManager = Glide.with(context.getApplicationContext());
            DrawableTypeRequest<Integer> request = requestManager.load(wallpapers[settings.getWallpaperIndex()]);
            return request.asBitmap();
        }
    }
}
