/*
 * Holds a target id, a layout resource id and a payload, built in one of three ways. The first
 * reads a ConstraintLayout State XML element, the second takes raw bytes with both ids, and the
 * third wraps a single view. The XML path walks the styleable attributes it finds, and when the
 * layout attribute refers to a layout resource, it inflates that layout and clones its
 * constraints.
 */
package app.hud;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.R;

import java.util.ArrayList;

public final class LayoutSpec {
    public final Object payload;
    public int layoutId;
    public int targetId;

    public LayoutSpec(Context context, XmlResourceParser xmlPullParser) {
        this.payload = new ArrayList();
        // -1 means no layout id was read; the XML constructor keeps it when the attribute is
        // absent.
        this.layoutId = -1;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(xmlPullParser), R.styleable.State);
        int indexCount = obtainStyledAttributes.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = obtainStyledAttributes.getIndex(i);
            // Indices other than 0 and 1 are ignored, and each read passes the current field as
            // default, so an unresolvable reference leaves the field unchanged.
            if (index == 0) {
                this.targetId = obtainStyledAttributes.getResourceId(index, this.targetId);
            } else if (index == 1) {
                int resourceId = obtainStyledAttributes.getResourceId(index, this.layoutId);
                this.layoutId = resourceId;
                String resourceTypeName = context.getResources().getResourceTypeName(resourceId);
                context.getResources().getResourceName(this.layoutId);
                if ("layout".equals(resourceTypeName)) {
                    ConstraintSet constraintSet = new ConstraintSet();
                    ConstraintLayout constraintLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(this.layoutId, (ViewGroup) null);
                    constraintSet.clone(constraintLayout);
                }
            }
        }
        // The TypedArray is recycled only after the loop, so its storage returns to the framework
        // pool and no reads may follow.
        obtainStyledAttributes.recycle();
    }

    public LayoutSpec(byte[] payload, int targetId, int layoutId) {
        this.payload = payload;
        this.targetId = targetId;
        this.layoutId = layoutId;
    }

    public LayoutSpec(View view) {
        // Unlike the XML constructor, this leaves layoutId at 0 rather than -1, and targetId at 0.
        this.payload = view;
    }
}
