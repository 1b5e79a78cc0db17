// Stand-in for Material's StateListShapeAppearanceModel: only passed through here.
package shape;

public class ShapeAppearanceOverlay {
}
