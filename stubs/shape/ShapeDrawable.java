// Stand-in for Material's Shapeable.
package shape;

public interface ShapeDrawable {
    void setShapeAppearanceModel(ShapeAppearanceModel model);
}
