/*
 * Supplies accessibility data for several Material widgets through one AccessibilityDelegateCompat
 * subclass. The constructor's type code picks the branch in each callback, and target is the
 * widget whose state is read. onInitializeAccessibilityNodeInfo first lets the original delegate
 * fill the platform node, then adds a collection position, a click label, checkable and checked
 * flags, or a dismiss action. onInitializeAccessibilityEvent adds checked state only for the
 * checkable image button, and performAccessibilityAction intercepts dismiss only for the
 * ACTION_SOURCE_DISMISS type.
 */
package app.button;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;
import com.qode.dradatra.R;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import actions.ActionHandler;

/**
 * Accessibility delegate shared by several widgets; the type selects the behaviour:
 * - MATERIAL_BUTTON_TOGGLE_GROUP (type 0): CollectionItemInfo with the button's checked state
 * - MATERIAL_DATE_PICKER_TOGGLE (type 1): click action labelled with the toggle target
 * - CHECKABLE_IMAGE_BUTTON (type 2): Checkable + checked state
 * - NAV_MENU_ITEM (type 3): Checkable state
 * - ACTION_SOURCE_DISMISS (type 4 and any other): dismiss action
 */
public final class ButtonAccessibilityDelegate extends AccessibilityDelegateCompat {

    static final int MATERIAL_BUTTON_TOGGLE_GROUP = 0;
    static final int MATERIAL_DATE_PICKER_TOGGLE = 1;
    static final int CHECKABLE_IMAGE_BUTTON = 2;
    static final int NAV_MENU_ITEM = 3;
    static final int ACTION_SOURCE_DISMISS = 4;

    /**
     * Fixed at construction; a value outside the codes above gets dismiss data in node info but
     * plain superclass handling in performAccessibilityAction.
     */
    public final int type;
    /**
     * Each branch casts this to one fixed class: toggle group, MaterialCalendar,
     * CheckableImageButton, NavigationMenuItemView or ActionHandler. A target of another class
     * throws ClassCastException when that callback runs.
     */
    public final Object target;

    public ButtonAccessibilityDelegate(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        // Events carry checked state only for the checkable image button; every other type keeps
        // what the superclass filled in.
        switch (type) {
            case CHECKABLE_IMAGE_BUTTON:
                event.setChecked(((CheckableImageButton) target).checked);
                break;
            case MATERIAL_BUTTON_TOGGLE_GROUP:
            case MATERIAL_DATE_PICKER_TOGGLE:
            case NAV_MENU_ITEM:
            case ACTION_SOURCE_DISMISS:
            default:
                break;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // No branch calls super here; each hands the wrapped platform node (info.mInfo) to
        // mOriginalDelegate first, so the defaults exist before the branch adds to them.
        switch (type) {
            case MATERIAL_BUTTON_TOGGLE_GROUP:
                {
                    AccessibilityNodeInfo node = info.mInfo;
                    mOriginalDelegate.onInitializeAccessibilityNodeInfo(host, node);
                    MaterialButtonToggleGroup group = (MaterialButtonToggleGroup) target;
                    // Stays -1 when the host is not found among the group's children.
                    int rowIndex = -1;
                    if (host instanceof MaterialButton) {
                        // Row index counts only visible buttons before the host
                        int idx = 0;
                        // Example: children [visible button, GONE button, non-button view, host]
                        // give rowIndex 1, since only the first child is counted.
                        for (int i = 0; i < group.getChildCount(); i++) {
                            if (group.getChildAt(i) == host) {
                                rowIndex = idx;
                                break;
                            }
                            if (group.getChildAt(i) instanceof MaterialButton
                                    && group.getChildAt(i).getVisibility() != View.GONE) {
                                idx++;
                            }
                        }
                    }
                    // CollectionItemInfo.obtain takes rowIndex, rowSpan, columnIndex, columnSpan,
                    // heading and selected in that order. So the computed position goes in as the
                    // column index on row 0, and the host's checked flag becomes the selected
                    // state.
                    node.setCollectionItemInfo(
                        AccessibilityNodeInfo.CollectionItemInfo.obtain(
                            0,
                            1,
                            rowIndex,
                            1,
                            false,
                            ((MaterialButton) host).checked));
                    break;
                }
            case MATERIAL_DATE_PICKER_TOGGLE:
                {
                    mOriginalDelegate.onInitializeAccessibilityNodeInfo(host, info.mInfo);
                    MaterialCalendar pickerDialog = (MaterialCalendar) target;
                    // The label flips with the visibility of the day frame: visible gives the
                    // year-selection text, otherwise the day-selection text.
                    String contentDesc =
                        pickerDialog.dayFrame.getVisibility() == View.VISIBLE
                            ? pickerDialog.requireContext().getResources()
                                .getString(R.string.mtrl_picker_toggle_to_year_selection)
                            : pickerDialog.requireContext().getResources()
                                .getString(R.string.mtrl_picker_toggle_to_day_selection);
                    // A labelled click action attaches this text to the standard click, so the
                    // spoken hint names the view it switches to; the label is recomputed each time
                    // node info is built.
                    info.addAction(
                        new AccessibilityActionCompat(
                            AccessibilityNodeInfo.ACTION_CLICK, contentDesc));
                    break;
                }
            case CHECKABLE_IMAGE_BUTTON:
                {
                    AccessibilityNodeInfo node = info.mInfo;
                    mOriginalDelegate.onInitializeAccessibilityNodeInfo(host, node);
                    CheckableImageButton button = (CheckableImageButton) target;
                    // Both flags are copied from the target on every call, so the node follows the
                    // button's current state.
                    node.setCheckable(button.checkable);
                    node.setChecked(button.checked);
                    break;
                }
            case NAV_MENU_ITEM:
                {
                    AccessibilityNodeInfo node = info.mInfo;
                    mOriginalDelegate.onInitializeAccessibilityNodeInfo(host, node);
                    node.setCheckable(((NavigationMenuItemView) target).checkable);
                    break;
                }
            case ACTION_SOURCE_DISMISS:
            default:
                {
                    AccessibilityNodeInfo node = info.mInfo;
                    mOriginalDelegate.onInitializeAccessibilityNodeInfo(host, node);
                    // Offers dismiss on the node; the action itself is handled in
                    // performAccessibilityAction.
                    info.addAction(AccessibilityNodeInfo.ACTION_DISMISS);
                    node.setDismissable(true);
                    break;
                }
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        switch (type) {
            case ACTION_SOURCE_DISMISS:
                {
                    // Returning true reports the dismiss as consumed, so the superclass never sees
                    // it.
                    if (action == AccessibilityNodeInfo.ACTION_DISMISS) {
                        ((ActionHandler) target)
                            .performAction(3);
                        return true;
                    }
                    return super.performAccessibilityAction(host, action, args);
                }
            // All other types and actions go to the superclass unchanged.
            default:
                return super.performAccessibilityAction(host, action, args);
        }
    }
}
