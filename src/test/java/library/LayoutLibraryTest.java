/*
 * Drives three layout pieces the way their framework would, calling each entry point and then
 * reading the fields it leaves behind. The pieces are a ViewOffsetBehavior laying out a child of a
 * measured CoordinatorLayout, a LayoutSpec read from an attribute set, and a SheetSettleScheduler
 * posting states to bottom and side sheets. The tests set the library fields directly, such as
 * viewRef and state, instead of going through a real sheet. The scheduler test relies on
 * Robolectric's paused main looper, so posted work stays queued until idle() advances the clock.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import app.hud.LayoutSpec;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.qode.dradatra.R;
import coordinator.behavior.ViewOffsetBehavior;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ui.sheet.SheetSettleScheduler;

/** The test plays CoordinatorLayout's layout pass, ConstraintLayoutStates and the sheet behaviours. */
@RunWith(RobolectricTestRunner.class)
public class LayoutLibraryTest {
    /**
     * One activity per test gives every view a themed context; the scheduler test also uses its
     * window to attach the sheet.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void behaviourLaysTheChildOutAndClearsItsOffset() {
        // The parent is measured and laid out at 200x200 first, so the child has a laid-out
        // position before any offset is applied.
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        View child = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 30);
        params.leftMargin = 7;
        params.topMargin = 12;
        // The FrameLayout margins place the child at left 7 and top 12 after the parent's layout
        // pass.
        parent.addView(child, params);
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 200, 200);
        // The offsets move the child to top 62 and left 2, which onLayoutChild must undo.
        child.offsetTopAndBottom(50);
        child.offsetLeftAndRight(-5);
        // An empty anonymous subclass is enough because the base class supplies the whole layout
        // behaviour.
        ViewOffsetBehavior behaviour = new ViewOffsetBehavior() {};
        // onLayoutChild returns true, lays the child out again at its margins, and keeps the child
        // and the laid-out top and left in offsetHelper.
        assertTrue(behaviour.onLayoutChild(parent, child, View.LAYOUT_DIRECTION_LTR));
        assertEquals(12, child.getTop());
        assertEquals(7, child.getLeft());
        // The helper's fields hold the child as payload, the laid-out top (12) in targetId and the
        // laid-out left (7) in layoutId.
        LayoutSpec spec = behaviour.offsetHelper;
        assertSame(child, spec.payload);
        assertEquals(12, spec.targetId);
        assertEquals(7, spec.layoutId);
        // A later 9 px shift checks that a second layout pass reuses the same helper and still
        // resets the top to 12.
        child.offsetTopAndBottom(9);
        behaviour.onLayoutChild(parent, child, View.LAYOUT_DIRECTION_LTR);
        assertSame(spec, behaviour.offsetHelper);
        assertEquals(12, child.getTop());
    }

    @Test
    public void stateElementGivesIdAndConstraintsAndInflatesALayout() {
        // The id attribute becomes targetId and the constraints reference becomes layoutId; a
        // string reference is not inflated, so payload stays an empty list.
        LayoutSpec state = new LayoutSpec(activity, state("@android:string/ok"));
        assertEquals(android.R.id.text1, state.targetId);
        assertEquals(android.R.string.ok, state.layoutId);
        assertEquals(new ArrayList<>(), state.payload);
        // With no constraints attribute, layoutId falls back to -1.
        assertEquals(-1, new LayoutSpec(activity, state(null)).layoutId);
        // A layout is inflated and must have a ConstraintLayout root.
        assertThrows(ClassCastException.class, () -> new LayoutSpec(activity, state("@android:layout/simple_list_item_1")));
    }

    /**
     * Always sets android:id to text1, and sets the constraints attribute only when a value is
     * given, so the null case tests the missing-attribute path.
     */
    private static XmlResourceParser state(String constraints) {
        org.robolectric.android.AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.id, "@android:id/text1");
        if (constraints != null) {
            attrs.addAttribute(R.attr.constraints, constraints);
        }
        // The cast works because the test relies on Robolectric's built attribute set also being
        // usable as an XmlResourceParser.
        return (XmlResourceParser) attrs.build();
    }

    @Test
    public void postsInOneFrameSettleOnceToTheLastState() {
        // The sheet is set as the activity's content so the view is attached to a window when the
        // scheduler posts through it.
        View sheet = new View(activity);
        activity.setContentView(sheet);
        BottomSheetBehavior bottom = new BottomSheetBehavior();
        bottom.viewRef = new WeakReference<>(sheet);
        // The behaviour starts in STATE_SETTLING; the asserts read state directly to see whether a
        // posted settle has run yet.
        bottom.state = BottomSheetBehavior.STATE_SETTLING;
        SheetSettleScheduler scheduler = new SheetSettleScheduler(bottom);
        // Two posts in the same frame raise the posted flag once and keep only the last state, so
        // the run after idle sets 4, not 3.
        scheduler.postState(3);
        scheduler.postState(4);
        assertTrue(scheduler.posted);
        // Nothing runs until the looper is idled, so the state is still settling.
        assertEquals(BottomSheetBehavior.STATE_SETTLING, bottom.state);
        idle();
        assertFalse(scheduler.posted);
        assertEquals(4, bottom.state);
        // Resetting to settling and idling again shows that only one task was queued for both
        // posts.
        bottom.state = BottomSheetBehavior.STATE_SETTLING;
        idle();
        assertEquals(BottomSheetBehavior.STATE_SETTLING, bottom.state);

        SideSheetBehavior side = new SideSheetBehavior();
        side.state = SideSheetBehavior.STATE_SETTLING;
        scheduler = new SheetSettleScheduler(side);
        // With no viewRef, the side sheet has no view to post through, so postState leaves posted
        // false and queues nothing.
        scheduler.postState(5);
        assertFalse(scheduler.posted);
        side.viewRef = new WeakReference<>(sheet);
        // Once a view is set, the same coalescing applies: 3 then 5 results in 5.
        scheduler.postState(3);
        scheduler.postState(5);
        idle();
        assertEquals(5, side.state);
    }

    /**
     * Advances the paused main looper by 50 ms so that posts delayed by up to that time run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
