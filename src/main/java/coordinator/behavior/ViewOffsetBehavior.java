/*
 * Lets CoordinatorLayout lay out a child through an overridable hook, then records the child's
 * resulting top and left on a lazily created LayoutSpec and applies offsets relative to those
 * recorded values.
 */
package coordinator.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.hud.LayoutSpec;

/** Records the child's laid-out top and left after each layout and clears any offset. */
public abstract class ViewOffsetBehavior extends CoordinatorLayout.Behavior {

    public LayoutSpec offsetHelper;

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Layout runs first, so the top and left read below are the freshly laid-out positions.
        performLayout(parent, child, layoutDirection);
        if (offsetHelper == null) {
            // Created once per behavior around the first child laid out; later calls read the view
            // from its payload rather than from the child argument.
            offsetHelper = new LayoutSpec(child);
        }

        LayoutSpec helper = offsetHelper;
        View view = (View) helper.payload;
        helper.targetId = view.getTop();
        helper.layoutId = view.getLeft();

        int topOffset = 0 - (view.getTop() - helper.targetId);
        view.offsetTopAndBottom(topOffset);
        view.offsetLeftAndRight(0 - (view.getLeft() - helper.layoutId));

        return true;
    }

    public void performLayout(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }
}
