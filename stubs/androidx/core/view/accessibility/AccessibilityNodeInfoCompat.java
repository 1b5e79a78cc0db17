// Stand-in for AndroidX core's AccessibilityNodeInfoCompat: a wrapper of the framework node, and its AccessibilityActionCompat.
package androidx.core.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityNodeInfoCompat {
    public final AccessibilityNodeInfo mInfo;

    public AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
        mInfo = info;
    }

    public void addAction(int action) {
        mInfo.addAction(action);
    }

    public void addAction(AccessibilityActionCompat action) {
        mInfo.addAction(action.mAction);
    }

    public static class AccessibilityActionCompat {
        public final AccessibilityNodeInfo.AccessibilityAction mAction;

        public AccessibilityActionCompat(int actionId, CharSequence label) {
            mAction = new AccessibilityNodeInfo.AccessibilityAction(actionId, label);
        }
    }
}
