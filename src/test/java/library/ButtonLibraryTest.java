/*
 * Robolectric tests of two button helpers. ButtonBackgroundHelper paints the fill, stroke and
 * vertical inset that are checked pixel by pixel, and follows later changes to the stroke colour
 * and the shape model. ButtonAccessibilityDelegate, selected by an integer type from 0 to 4, adds
 * state to accessibility nodes and events for toggle groups, calendars, checkable image buttons,
 * navigation items and a dismissable ActionHandler. The node() helper builds a fresh node through
 * the delegate, and clickLabel() reads the custom click label from it.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import actions.ActionHandler;
import app.button.ButtonAccessibilityDelegate;
import app.button.ButtonBackgroundHelper;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import com.google.android.material.shape.ShapeAppearanceModel;

/** The test plays MaterialButton (background) and the accessibility bridge (delegates). */
@RunWith(RobolectricTestRunner.class)
public class ButtonLibraryTest {
    /**
     * One activity supplies the context for every view the tests build.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundDrawsFillStrokeAndInsetAndFollowsChanges() {
        MaterialButton button = new MaterialButton(activity);
        ButtonBackgroundHelper helper = new ButtonBackgroundHelper(button, new ShapeAppearanceModel(4));
        helper.backgroundTint = ColorStateList.valueOf(Color.BLUE);
        helper.strokeWidth = 3;
        helper.strokeColor = ColorStateList.valueOf(Color.RED);
        button.setPadding(0, 20, 0, 20);
        // The insets are added to the padding already set: a top of 20 becomes 26.
        helper.updatePadding(6, 6);
        assertSame(helper.rippleDrawable, button.getBackground());
        assertEquals(26, button.getPaddingTop());
        button.layout(0, 0, 100, 60);
        Bitmap shot = draw(button);
        // Row 2 lies inside the 6 px top inset and stays transparent; row 7 falls in the 3 px
        // stroke that starts at 6; row 30 is fill.
        assertEquals(0, shot.getPixel(50, 2));
        assertEquals(Color.RED, shot.getPixel(50, 7));
        assertEquals(Color.BLUE, shot.getPixel(50, 30));
        // At x 5 the fill is present, so the inset here is vertical only and the first corner
        // model leaves this point covered.
        assertEquals(Color.BLUE, shot.getPixel(5, 12));

        helper.strokeColor = ColorStateList.valueOf(Color.GREEN);
        helper.updateStrokeAndSurface();
        helper.shapeModel = new ShapeAppearanceModel(30);
        // The stroke and mask are rebuilt only through these update calls; with the new shape
        // model the point at (5,12) is no longer painted.
        helper.updateMaskedBackground();
        shot = draw(button);
        assertEquals(Color.GREEN, shot.getPixel(50, 7));
        assertEquals(0, shot.getPixel(5, 12));
    }

    private static Bitmap draw(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    @Test
    public void delegatesAddEachWidgetsStateToTheNode() {
        MaterialButtonToggleGroup group = new MaterialButtonToggleGroup(activity);
        MaterialButton checked = new MaterialButton(activity);
        MaterialButton gone = new MaterialButton(activity);
        gone.setVisibility(View.GONE);
        checked.checked = true;
        group.addView(new MaterialButton(activity));
        group.addView(gone);
        group.addView(checked);
        // The checked button is child 2, but the GONE child is not counted, so it reports column 1
        // and is selected.
        AccessibilityNodeInfo.CollectionItemInfo item = node(group, 0, checked).getCollectionItemInfo();
        assertEquals(1, item.getColumnIndex());
        assertTrue(item.isSelected());

        MaterialCalendar calendar = new MaterialCalendar(activity);
        calendar.dayFrame = new View(activity);
        // The label follows dayFrame's visibility: visible offers the year view and GONE offers
        // the day view.
        assertEquals("Switch to year view", clickLabel(node(calendar, 1, new View(activity))));
        calendar.dayFrame.setVisibility(View.GONE);
        assertEquals("Switch to day view", clickLabel(node(calendar, 1, new View(activity))));

        CheckableImageButton image = new CheckableImageButton(activity);
        image.checked = true;
        AccessibilityNodeInfo imageNode = node(image, 2, image);
        assertTrue(imageNode.isCheckable() && imageNode.isChecked());
        AccessibilityEvent event = new AccessibilityEvent();
        // Type 2 also marks the accessibility event as checked, not just the node.
        new ButtonAccessibilityDelegate(image, 2).onInitializeAccessibilityEvent(image, event);
        assertTrue(event.isChecked());

        NavigationMenuItemView menuItem = new NavigationMenuItemView(activity);
        menuItem.checkable = true;
        assertTrue(node(menuItem, 3, menuItem).isCheckable());
    }

    @Test
    public void dismissDelegateOffersDismissAndDismissesWithEventThree() {
        int[] event = {-1};
        ActionHandler bar = e -> event[0] = e;
        View host = new View(activity);
        AccessibilityNodeInfo node = node(bar, 4, host);
        assertTrue(node.isDismissable());
        assertTrue(node.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_DISMISS));
        ButtonAccessibilityDelegate delegate = new ButtonAccessibilityDelegate(bar, 4);
        // Type 4 handles only dismiss: a click returns false and does not call the handler, while
        // dismiss calls it with event 3.
        assertFalse(delegate.performAccessibilityAction(host, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertEquals(-1, event[0]);
        assertTrue(delegate.performAccessibilityAction(host, AccessibilityNodeInfo.ACTION_DISMISS, null));
        assertEquals(3, event[0]);
    }

    private static AccessibilityNodeInfo node(Object target, int type, View host) {
        AccessibilityNodeInfo node = new AccessibilityNodeInfo();
        // The plain node is wrapped in the compat class that the delegate API expects; the test
        // then reads the plain node.
        new ButtonAccessibilityDelegate(target, type).onInitializeAccessibilityNodeInfo(host, new AccessibilityNodeInfoCompat(node));
        return node;
    }

    private static CharSequence clickLabel(AccessibilityNodeInfo node) {
        // Returns the label of the click action, or null when the delegate added none.
        for (AccessibilityNodeInfo.AccessibilityAction action : node.getActionList()) {
            if (action.getId() == AccessibilityNodeInfo.ACTION_CLICK) {
                return action.getLabel();
            }
        }
        return null;
    }
}
