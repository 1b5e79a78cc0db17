/*
 * Immutable description of one HUD element: id and kind, a box given by left, top, width and
 * height, opacity, visibility and z order, text styling, a file reference, and a shape with corner
 * radius. Equality compares all eighteen fields, using Double.compare for doubles, and hashCode
 * folds the same fields in the same order. ScreenScaler maps the box onto the surface, and
 * BitmapLoadCallback matches items to views by id.
 */
package app.hud;

import kotlin.jvm.internal.Intrinsics;

public final class HudItem {
    public final String align;
    public final String color;
    public final double cornerRadius;
    public final String file;
    public final double fontSize;
    public final int fontWeight;
    public final double height;
    /**
     * The overlay looks up the view built for this item by this id, through viewsById in
     * BitmapLoadCallback.
     */
    public final String id;
    public final String kind;
    /**
     * left, top, width and height are reference units; ScreenScaler multiplies each by its scale
     * and shifts left and top by its offsets.
     */
    public final double left;
    public final double lineHeight;
    public final double opacity;
    public final String shape;
    public final String text;
    public final double top;
    public final boolean visible;
    public final double width;
    public final int z;

    public HudItem(String id, String kind, double left, double top, double width, double height, double opacity, boolean visible, int z, String text, String color, double fontSize, String align, int fontWeight, double lineHeight, String file, String shape, double cornerRadius) {
        this.id = id;
        this.kind = kind;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.opacity = opacity;
        this.visible = visible;
        this.z = z;
        this.text = text;
        this.color = color;
        this.fontSize = fontSize;
        this.align = align;
        this.fontWeight = fontWeight;
        this.lineHeight = lineHeight;
        this.file = file;
        this.shape = shape;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HudItem)) {
            return false;
        }
        HudItem hudItem = (HudItem) obj;
        // Double.compare instead of == makes NaN equal to NaN and 0.0 unequal to -0.0. This
        // matches Double.hashCode, so items that are equal here also hash equally.
        if (!Intrinsics.areEqual(this.id, hudItem.id) || !Intrinsics.areEqual(this.kind, hudItem.kind) || Double.compare(this.left, hudItem.left) != 0 || Double.compare(this.top, hudItem.top) != 0 || Double.compare(this.width, hudItem.width) != 0 || Double.compare(this.height, hudItem.height) != 0 || Double.compare(this.opacity, hudItem.opacity) != 0 || this.visible != hudItem.visible || this.z != hudItem.z || !Intrinsics.areEqual(this.text, hudItem.text) || !Intrinsics.areEqual(this.color, hudItem.color) || Double.compare(this.fontSize, hudItem.fontSize) != 0 || !Intrinsics.areEqual(this.align, hudItem.align) || this.fontWeight != hudItem.fontWeight || Double.compare(this.lineHeight, hudItem.lineHeight) != 0 || !Intrinsics.areEqual(this.file, hudItem.file) || !Intrinsics.areEqual(this.shape, hudItem.shape) || Double.compare(this.cornerRadius, hudItem.cornerRadius) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Every string field must be non-null here, because each one is dereferenced for its hash,
        // while equals accepts nulls through Intrinsics.areEqual.
        int result = this.id.hashCode() * 31;
        result = (this.kind.hashCode() + result) * 31;
        result = (Double.hashCode(this.left) + result) * 31;
        result = (Double.hashCode(this.top) + result) * 31;
        result = (Double.hashCode(this.width) + result) * 31;
        result = (Double.hashCode(this.height) + result) * 31;
        result = (Double.hashCode(this.opacity) + result) * 31;
        result = (result + Boolean.hashCode(this.visible)) * 31;
        result = (Integer.hashCode(this.z) + result) * 31;
        result = (this.text.hashCode() + result) * 31;
        result = (this.color.hashCode() + result) * 31;
        result = (Double.hashCode(this.fontSize) + result) * 31;
        result = (this.align.hashCode() + result) * 31;
        result = (Integer.hashCode(this.fontWeight) + result) * 31;
        result = (Double.hashCode(this.lineHeight) + result) * 31;
        result = (this.file.hashCode() + result) * 31;
        result = (this.shape.hashCode() + result) * 31;
        return Double.hashCode(this.cornerRadius) + result;
    }

    @Override
    public final String toString() {
        // Fields appear in constructor order, each as name=value, so two items can be compared
        // field by field in logs.
        StringBuilder sb = new StringBuilder("HudItem(id=");
        sb.append(this.id);
        sb.append(", kind=");
        sb.append(this.kind);
        sb.append(", left=");
        sb.append(this.left);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", opacity=");
        sb.append(this.opacity);
        sb.append(", visible=");
        sb.append(this.visible);
        sb.append(", z=");
        sb.append(this.z);
        sb.append(", text=");
        sb.append(this.text);
        sb.append(", color=");
        sb.append(this.color);
        sb.append(", fontSize=");
        sb.append(this.fontSize);
        sb.append(", align=");
        sb.append(this.align);
        sb.append(", fontWeight=");
        sb.append(this.fontWeight);
        sb.append(", lineHeight=");
        sb.append(this.lineHeight);
        sb.append(", file=");
        sb.append(this.file);
        sb.append(", shape=");
        sb.append(this.shape);
        sb.append(", cornerRadius=");
        sb.append(this.cornerRadius);
        sb.append(")");
        return sb.toString();
    }
}
