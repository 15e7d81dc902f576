/*
 * Robolectric tests of this package's AdView. It centres one child within its bounds, skips a GONE
 * child so that the minimum width decides, and takes its size from the AdSize when it has no
 * child. JUnit creates a new test instance for every method, so each test gets its own AdView and
 * child.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    private final AdView ad = new AdView(RuntimeEnvironment.getApplication());
    private final View child = new View(ad.getContext());

    private void lay(int width, int height) {
        ad.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        ad.layout(0, 0, width, height);
    }

    @Test
    public void adViewCentresItsChild() {
        ad.addView(child, new ViewGroup.LayoutParams(300, 50));
        lay(400, 100);
        // Centring 300x50 in 400x100: left is (400 - 300) / 2 = 50, top is (100 - 50) / 2 = 25,
        // right is 50 + 300 = 350.
        assertEquals(50, child.getLeft());
        assertEquals(25, child.getTop());
        assertEquals(350, child.getRight());
    }

    @Test
    public void aGoneChildIsNotLaidOutAndWithoutOneTheMinimumSizeHolds() {
        ad.addView(child, new ViewGroup.LayoutParams(300, 50));
        child.setVisibility(View.GONE);
        lay(400, 100);
        // A GONE child is never laid out, so its bounds stay 0.
        assertEquals(0, child.getRight());
        ad.setMinimumWidth(320);
        ad.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(320, ad.getMeasuredWidth());
        // With no visible child and no minimum height, the height falls to 0.
        assertEquals(0, ad.getMeasuredHeight());
    }

    @Test
    public void withoutAChildTheSetAdSizeDecides() {
        ad.setAdUnitId("unit-one");
        ad.setAdSize(new AdSize(320, 50));
        ad.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals("unit-one", ad.getAdUnitId());
        // AdSize is given in dp, so the expected pixels come from the same conversion against this
        // context's density.
        assertEquals(new AdSize(320, 50).getWidthInPixels(ad.getContext()), ad.getMeasuredWidth());
        assertEquals(new AdSize(320, 50).getHeightInPixels(ad.getContext()), ad.getMeasuredHeight());
    }
}
