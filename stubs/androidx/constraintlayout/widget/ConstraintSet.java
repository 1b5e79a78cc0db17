// Stand-in for AndroidX ConstraintSet: clone snapshots each child's layout params by id.
package androidx.constraintlayout.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class ConstraintSet {
    private final HashMap<Integer, ViewGroup.LayoutParams> constraints = new HashMap<>();

    public void clone(ConstraintLayout layout) {
        constraints.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getId() == View.NO_ID) {
                throw new RuntimeException("All children of ConstraintLayout must have ids to use ConstraintSet");
            }
            // Stores the child's own params object, whereas AndroidX copies the values into a new
            // Constraint.
            constraints.put(child.getId(), child.getLayoutParams());
        }
    }
}
