// Stand-in for AndroidX OnApplyWindowInsetsListener: d(view, insets) is onApplyWindowInsets.
package l0;

import android.view.View;

public interface m_2 {
    m1_2 d(View view, m1_2 insets);
}
