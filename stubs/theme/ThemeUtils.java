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
            throw new IllegalArgumentException("Theme attribute not set: " + context.getResources().getResourceName(attr));
        }
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }
}
