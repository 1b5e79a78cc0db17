// Stand-in for Material's MaterialColors.getColor(View, attr): the theme's colour for an attribute.
package theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public final class ThemeUtils {
    public static int resolveThemeColor(View view, int attr) {
        Context context = view.getContext();
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            throw new IllegalArgumentException(view.getClass().getCanonicalName() + " requires a value for the attribute "
                + context.getResources().getResourceName(attr) + " to be set in your app theme.");
        }
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }
}
