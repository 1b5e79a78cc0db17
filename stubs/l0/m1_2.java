// Stand-in for AndroidX WindowInsetsCompat over the framework's WindowInsets: a.f(typeMask) is
// getInsets(typeMask) (the framework uses the same type bits).
package l0;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class m1_2 {
    public final Impl a;

    public m1_2(WindowInsets insets) {
        this.a = new Impl(insets);
    }

    public static final class Impl {
        private final WindowInsets insets;

        Impl(WindowInsets insets) {
            this.insets = insets;
        }

        public d0.b_2 f(int typeMask) {
            Insets i = insets.getInsets(typeMask);
            return new d0.b_2(i.left, i.top, i.right, i.bottom);
        }
    }
}
