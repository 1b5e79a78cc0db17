// Stand-in for ConstraintLayout's R: the State styleable (android:id, constraints), declared in res/values/attrs.xml.
package androidx.constraintlayout.widget;

public final class R {
    public static final class styleable {
        public static final int[] State = {android.R.attr.id, com.qode.dradatra.R.attr.constraints};
    }
}
