// Stand-in for AndroidX core's ResourcesCompat.FontCallback (onFontRetrieved as h).
package c0;

import android.graphics.Typeface;

public abstract class b_2 {
    public abstract void h(Typeface typeface);
}
