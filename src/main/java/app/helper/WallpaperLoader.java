package app.helper;

import android.content.Context;

import java.io.File;

import l0.b_2;
import l0.g_2;
import l0.j_2;
import l0.m_2;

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
     * resId is an index into wallpapers, not a drawable id. For example, 0 selects
     * lock_wallpaper_1.
     */
    public static void setWallpaperResource(Context context, int resId) {
        m_2 requestManager = j_2.b(context.getApplicationContext());
        requestManager.a(wallpapers[resId]).j();
    }

    /**
     * Load wallpaper
     *
     * @return true if a custom wallpaper is provided
     */
    public static boolean loadWallpaper(Context context, AppSettings settings) {
        boolean isCustomWallpaper = true;
        String wallpaperPath = settings.getWallpaperPath();
        // The custom path is used only if it is set and the file still exists. A deleted file
        // falls back to the built-in index.
        if (wallpaperPath == null || !new File(wallpaperPath).exists()) {
            isCustomWallpaper = false;
        }

        if (isCustomWallpaper) {
            File wallpaperFile = new File(wallpaperPath);
            m_2 requestManager = j_2.b(context.getApplicationContext());
            g_2<File> request = requestManager.a(wallpaperFile);

            request.i_5();
            request.j();
            // The return value tells the caller which source was used: true for the custom file,
            // false for a built-in drawable.
            return true;

        } else {
            m_2 requestManager = j_2.b(context.getApplicationContext());
            g_2<Integer> request = requestManager.a(wallpapers[settings.getWallpaperIndex()]);

            request.i_5();
            request.j();
            return false;
        }
    }

    /**
     * Uses the same file-or-built-in choice as loadWallpaper, but returns the result of n() to the
     * caller instead of running the request here.
     */
    public static b_2 buildWallpaperRequest(Context context, AppSettings settings) {
        boolean isCustomWallpaper = true;
        String wallpaperPath = settings.getWallpaperPath();
        if (wallpaperPath == null || !new File(wallpaperPath).exists()) {
            isCustomWallpaper = false;
        }
       
        if (isCustomWallpaper) {
            File wallpaperFile = new File(wallpaperPath);
            m_2 requestManager = j_2.b(context.getApplicationContext());
            g_2<File> request = requestManager.a(wallpaperFile);
            return request.n();

        } else {
            m_2 requestManager = j_2.b(context.getApplicationContext());
            g_2<Integer> request = requestManager.a(wallpapers[settings.getWallpaperIndex()]);
            return request.n();
        }
    }
}
