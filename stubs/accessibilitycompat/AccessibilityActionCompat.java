// Stand-in for AndroidX core's AccessibilityNodeInfoCompat.AccessibilityActionCompat.
package accessibilitycompat;

import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityActionCompat {
    public final AccessibilityNodeInfo.AccessibilityAction mAction;

    public AccessibilityActionCompat(int actionId, CharSequence label) {
        mAction = new AccessibilityNodeInfo.AccessibilityAction(actionId, label);
    }
}
