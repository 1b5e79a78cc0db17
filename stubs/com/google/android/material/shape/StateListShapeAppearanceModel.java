// Stand-in for Material's StateListShapeAppearanceModel: only passed through here.
package com.google.android.material.shape;

public class StateListShapeAppearanceModel {
}
