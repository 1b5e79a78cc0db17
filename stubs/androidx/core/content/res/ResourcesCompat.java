// Stand-in for AndroidX core's ResourcesCompat.FontCallback.
package androidx.core.content.res;

import android.graphics.Typeface;

public final class ResourcesCompat {
    public abstract static class FontCallback {
        /**
         * AndroidX also declares onFontRetrievalFailed(int reason) as abstract, which this stub
         * lacks.
         */
        public abstract void onFontRetrieved(Typeface typeface);
    }
}
