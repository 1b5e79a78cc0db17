// Stand-in for Material's Shapeable.
package com.google.android.material.shape;

public interface Shapeable {
    /**
     * No getter is declared here, though Material's Shapeable also declares
     * getShapeAppearanceModel().
     */
    void setShapeAppearanceModel(ShapeAppearanceModel model);
}
