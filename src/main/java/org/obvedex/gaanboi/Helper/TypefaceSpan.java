/*
 * Draws and measures the text it covers with a typeface loaded from an app asset, named by its
 * path under the assets folder. Typefaces are cached by that name in a static LRU cache of 12
 * entries that all instances share, so reusing a name skips the asset load.
 */
package org.obvedex.gaanboi.Helper;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {
    /** An <code>LruCache</code> for previously loaded typefaces. */
    private static LruCache<String, Typeface> sTypefaceCache =
            new LruCache<>(12);
    private Typeface mTypeface;

    /**
     * Load the {@link Typeface} from the assets, reusing a cached one if present.
     */
    public TypefaceSpan(Context context, String typefaceName) {
        // Any typeface an earlier span loaded under the same name is reused.
        mTypeface = sTypefaceCache.get(typefaceName);

        if (mTypeface == null) {
            // The application context is used so the cache, which lives as long as the process,
            // does not hold on to the caller's context.
            mTypeface = Typeface.createFromAsset(context.getApplicationContext()
                    .getAssets(), typefaceName);

            sTypefaceCache.put(typefaceName, mTypeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // Measuring and drawing set the same typeface and flag, so the widths laid out match the
        // glyphs drawn. OR-ing the subpixel flag leaves the paint's other flags in place.
        p.setTypeface(mTypeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
