/*
 * Hosts at most one visible child and centres it, reading only the first child. When that child is
 * missing or gone, the view sizes itself from the configured ad size instead. The listener, ad
 * size and unit id are not stored here: each getter reads from adImpl and each setter writes to
 * it, so both directions share that one object.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.ads.j82;
import com.google.android.gms.internal.ads.xl;

public final class AdView extends ViewGroup {

    /**
     * Created in the constructor and never replaced, so every accessor below reads from or writes
     * to the same instance.
     */
    private j82 adImpl;

    protected AdView(Context context)
    {
        super(context);
        adImpl = new j82();
    }

    public final com.google.android.gms.ads.AdListener getAdListener()
    {
        return adImpl.b();
    }

    public final AdSize getAdSize()
    {
        return adImpl.c();
    }

    public final String getAdUnitId()
    {
        return adImpl.e();
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centring uses the view's own width and height. For example, r - l = 400 with a child 320
        // wide gives childLeft (400 - 320) / 2 = 40 and a right edge of 360. An odd difference
        // rounds down through integer division.
        View child = getChildAt(0);
        // A gone child is not laid out.
        if (child != null && child.getVisibility() != View.GONE) {
            int width = child.getMeasuredWidth(),
                    height = child.getMeasuredHeight(),
                    childLeft = ((r - l) - width) / 2,
                    childTop = ((b - t) - height) / 2;
            child.layout(childLeft, childTop, width + childLeft, height + childTop);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int x = 0;
        int y = 0;
        View child = getChildAt(0);
        // With no visible child there is nothing to measure, so the ad size converted to pixels is
        // used. If getAdSize throws NullPointerException it is logged, and both sizes stay 0.
        if (child == null || child.getVisibility() == View.GONE) {
            AdSize adSize = null;
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                xl.b("Unable to retrieve ad size.", e);
            }
            if (adSize != null) {
                Context context = getContext();
                x = adSize.getWidthInPixels(context);
                y = adSize.getHeightInPixels(context);
            }
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            x = child.getMeasuredWidth();
            y = child.getMeasuredHeight();
        }
        // The size is first raised to the suggested minimum. resolveSize then applies the parent's
        // spec: an EXACTLY spec replaces the value, and an AT_MOST spec caps it.
        x = Math.max(x, getSuggestedMinimumWidth());
        y = Math.max(y, getSuggestedMinimumHeight());
        setMeasuredDimension(View.resolveSize(x, widthMeasureSpec),
                View.resolveSize(y, heightMeasureSpec));
    }

    public final void setAdListener(com.google.android.gms.ads.AdListener adListener) {
        adImpl.a(adListener);
    }

    public final void setAdSize(AdSize adSize) {
        // A single size is passed on as a one-element array.
        adImpl.a(new AdSize[]{adSize});
    }

    public final void setAdUnitId(String adUnitId) {
        adImpl.a(adUnitId);
    }
}
