/*
 * Builds and refreshes a MaterialButton's background as a RippleDrawable. Its content is an
 * InsetDrawable around a two-layer LayerDrawable: a transparent-filled surface layer below and a
 * tinted, stroked base layer above, with a separate shape drawable as the ripple mask.
 * updateInternalBackground reads the public fields to build all three drawables from the same
 * shapeModel and installs the result on the button. getLayer reaches back into that structure.
 * updateMaskedBackground and updateStrokeAndSurface push changed shape or stroke settings into the
 * existing drawables without rebuilding, so they change nothing until a background has been built.
 */
package app.button;

import app.bundle.EventDropRecorder;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.qode.dradatra.R;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.StateListShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

import androidx.dynamicanimation.animation.SpringForce;

public final class ButtonBackgroundHelper {

    public final MaterialButton button;
    /**
     * Shared by the base layer, the surface layer and the ripple mask, so outline, fill and ripple
     * clipping follow the same corners.
     */
    public ShapeAppearanceModel shapeModel;

    /**
     * Insets passed to the InsetDrawable on each rebuild; updatePadding sets the top and bottom
     * pair.
     */
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;

    public int cornerRadius;
    public int strokeWidth;
    public ColorStateList strokeColor;
    public ColorStateList backgroundTint;
    public PorterDuff.Mode tintMode;
    public ColorStateList rippleColor;

    public boolean checkable;

    public boolean useSurfaceColor = false;
    public boolean backgroundSet = false;
    public boolean rippleEnabled = false;
    public boolean shouldUpdate = true;

    /**
     * Applied to each drawable only when non-null; a null value leaves whatever a drawable already
     * had.
     */
    public StateListShapeAppearanceModel stateListShapeAppearanceModel;
    public SpringForce cornerSpringForce;

    public EventDropRecorder glowOverlay;
    /**
     * Replaced by each updateInternalBackground call; getLayer and the refresh methods read only
     * this instance, so they act on the most recently built background.
     */
    public RippleDrawable rippleDrawable;
    /**
     * Elevation given to the base layer right after each rebuild.
     */
    public int rippleElevation;
    public MaterialShapeDrawable rippleMask;

    public ButtonBackgroundHelper(MaterialButton button, ShapeAppearanceModel shapeModel) {
        this.button = button;
        this.shapeModel = shapeModel;
    }

    // --- Ripple layer access ---

    public final MaterialShapeDrawable getLayer(boolean foreground) {
        // The casts rely on the layout built in updateInternalBackground: ripple layer 0 is the
        // InsetDrawable, and its inner LayerDrawable holds the surface layer at index 0 and the
        // base layer at index 1.
        if (rippleDrawable == null || rippleDrawable.getNumberOfLayers() <= 0) {
            return null;
        }
        // foreground true gives the surface layer; false gives the base layer that carries tint,
        // stroke and elevation.
        int index = foreground ? 0 : 1;
        return (MaterialShapeDrawable)
            ((LayerDrawable)
                ((InsetDrawable) rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(index);
    }

    // --- Padding ---

    public final void updatePadding(int top, int bottom) {
        View view = button;
        // Current padding is read before the insets change, so the inset delta can be applied to
        // it.
        int start = view.getPaddingStart();
        int paddingTop = view.getPaddingTop();
        int end = view.getPaddingEnd();
        int paddingBottom = view.getPaddingBottom();
        int oldInsetTop = insetTop;
        int oldInsetBottom = insetBottom;
        insetBottom = bottom;
        insetTop = top;

        // The new insets are stored first so that a rebuild places the InsetDrawable with them;
        // with backgroundSet true the background is left alone and only the padding changes.
        if (!backgroundSet) {
            updateInternalBackground();
        }

        // Padding shifts by the inset change, so content keeps its place relative to the inset
        // background. Example: top padding 20, old insetTop 4, new top 10 gives top padding 26.
        view.setPaddingRelative(
            start,
            paddingTop + top - oldInsetTop,
            end,
            paddingBottom + bottom - oldInsetBottom);
    }

    // --- Background construction ---

    public final void updateInternalBackground() {
        // Base surface layer — holds stroke and background tint
        MaterialShapeDrawable baseSurface = new MaterialShapeDrawable(shapeModel);
        if (stateListShapeAppearanceModel != null) {
            baseSurface.setStateListShapeAppearanceModel(stateListShapeAppearanceModel);
        }
        if (cornerSpringForce != null) {
            baseSurface.setCornerSpringForce(cornerSpringForce);
        }
        if (glowOverlay != null) {
            baseSurface.glowOverlay = glowOverlay;
        }
        // The elevation overlay is set up from the button's context before tint and stroke, and
        // only on the base layer.
        baseSurface.initializeElevationOverlay(button.getContext());
        baseSurface.setTintList(backgroundTint);
        if (tintMode != null) {
            baseSurface.setTintMode(tintMode);
        }
        baseSurface.drawableState.strokeWidth = strokeWidth;
        baseSurface.invalidateSelf();
        // Compared by reference; onStateChange then resolves the new list against the drawable's
        // current state.
        if (baseSurface.drawableState.strokeColor != strokeColor) {
            baseSurface.drawableState.strokeColor = strokeColor;
            baseSurface.onStateChange(baseSurface.getState());
        }

        // Surface color layer — its stroke uses colorSurface when useSurfaceColor is set
        MaterialShapeDrawable surfaceLayer = new MaterialShapeDrawable(shapeModel);
        if (stateListShapeAppearanceModel != null) {
            surfaceLayer.setStateListShapeAppearanceModel(stateListShapeAppearanceModel);
        }
        if (cornerSpringForce != null) {
            surfaceLayer.setCornerSpringForce(cornerSpringForce);
        }
        // The fill tint is 0, so this layer contributes only its stroke.
        surfaceLayer.setTint(0);
        // With useSurfaceColor false the stroke color is 0 as well.
        int surfaceColor =
            useSurfaceColor ? MaterialColors.getColor(button, R.attr.colorSurface) : 0;
        surfaceLayer.drawableState.strokeWidth = strokeWidth;
        surfaceLayer.invalidateSelf();
        ColorStateList surfaceStroke = ColorStateList.valueOf(surfaceColor);
        if (surfaceLayer.drawableState.strokeColor != surfaceStroke) {
            surfaceLayer.drawableState.strokeColor = surfaceStroke;
            surfaceLayer.onStateChange(surfaceLayer.getState());
        }

        // Ripple mask drawable
        rippleMask = new MaterialShapeDrawable(shapeModel);
        if (stateListShapeAppearanceModel != null) {
            rippleMask.setStateListShapeAppearanceModel(stateListShapeAppearanceModel);
        }
        if (cornerSpringForce != null) {
            rippleMask.setCornerSpringForce(cornerSpringForce);
        }
        rippleMask.setTint(-1);

        // Compose layers: surface + base, inset, masked with ripple shape
        ColorStateList effectiveRipple =
            rippleColor != null ? rippleColor : ColorStateList.valueOf(0);
        // A null rippleColor becomes ColorStateList.valueOf(0), so RippleDrawable always gets a
        // list. The surface layer comes first in the LayerDrawable and is drawn beneath the base
        // layer.
        rippleDrawable =
            new RippleDrawable(
                effectiveRipple,
                new InsetDrawable(
                    new LayerDrawable(new Drawable[] {surfaceLayer, baseSurface}),
                    insetLeft,
                    insetTop,
                    insetRight,
                    insetBottom),
                rippleMask);

        button.setInternalBackground(rippleDrawable);

        // Must follow the assignment above, because getLayer reads rippleDrawable. It fetches the
        // base layer to give it rippleElevation and the button's current drawable state.
        MaterialShapeDrawable layer = getLayer(false);
        if (layer != null) {
            layer.setElevation(rippleElevation);
            layer.setState(button.getDrawableState());
        }
    }

    // --- Shape refresh ---

    public final void updateMaskedBackground() {
        // Both layers get the current shapeModel plus any non-null state list or spring; with no
        // background built yet, getLayer returns null and they are skipped.
        MaterialShapeDrawable mainLayer = getLayer(false);
        if (mainLayer != null) {
            // As on the mask: the model first, so that an overlay lands on the current shape.
            mainLayer.setShapeAppearanceModel(shapeModel);
            if (stateListShapeAppearanceModel != null) {
                mainLayer.setStateListShapeAppearanceModel(stateListShapeAppearanceModel);
            }
            if (cornerSpringForce != null) {
                mainLayer.setCornerSpringForce(cornerSpringForce);
            }
        }
        MaterialShapeDrawable foregroundLayer = getLayer(true);
        if (foregroundLayer != null) {
            foregroundLayer.setShapeAppearanceModel(shapeModel);
            if (stateListShapeAppearanceModel != null) {
                foregroundLayer.setStateListShapeAppearanceModel(stateListShapeAppearanceModel);
            }
            if (cornerSpringForce != null) {
                foregroundLayer.setCornerSpringForce(cornerSpringForce);
            }
        }

        Shapeable maskLayer = null;
        // A RippleDrawable built with content and a mask has two layers, so index 1 is the mask;
        // index 2 is read only when there are more than two layers.
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 1) {
            maskLayer =
                rippleDrawable.getNumberOfLayers() > 2
                    ? (Shapeable) rippleDrawable.getDrawable(2)
                    : (Shapeable) rippleDrawable.getDrawable(1);
        }
        if (maskLayer != null) {
            maskLayer.setShapeAppearanceModel(shapeModel);
            // Only a MaterialShapeDrawable mask takes the state list and spring; any other
            // Shapeable gets the shape model alone.
            if (maskLayer instanceof MaterialShapeDrawable materialMask) {
                if (stateListShapeAppearanceModel != null) {
                    materialMask.setStateListShapeAppearanceModel(stateListShapeAppearanceModel);
                }
                if (cornerSpringForce != null) {
                    materialMask.setCornerSpringForce(cornerSpringForce);
                }
            }
        }
    }

    // --- Stroke & surface color ---

    public final void updateStrokeAndSurface() {
        // Applies the same stroke rules as updateInternalBackground to the existing layers; the
        // surface layer is updated only when the base layer exists.
        MaterialShapeDrawable mainLayer = getLayer(false);
        MaterialShapeDrawable surfaceLayer = getLayer(true);
        if (mainLayer != null) {
            mainLayer.drawableState.strokeWidth = strokeWidth;
            mainLayer.invalidateSelf();
            if (mainLayer.drawableState.strokeColor != strokeColor) {
                mainLayer.drawableState.strokeColor = strokeColor;
                mainLayer.onStateChange(mainLayer.getState());
            }
            if (surfaceLayer != null) {
                // colorSurface is resolved from the button on every call rather than cached.
                int surfaceColor =
                    useSurfaceColor ? MaterialColors.getColor(button, R.attr.colorSurface) : 0;
                surfaceLayer.drawableState.strokeWidth = strokeWidth;
                surfaceLayer.invalidateSelf();
                ColorStateList surfaceStroke = ColorStateList.valueOf(surfaceColor);
                if (surfaceLayer.drawableState.strokeColor != surfaceStroke) {
                    surfaceLayer.drawableState.strokeColor = surfaceStroke;
                    surfaceLayer.onStateChange(surfaceLayer.getState());
                }
            }
        }
    }
}
