// Stand-in for Material's MaterialShapeDrawable: a round rect filled in the tint and stroked, both by state.
package com.google.android.material.shape;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.dynamicanimation.animation.SpringForce;

public class MaterialShapeDrawable extends Drawable implements Shapeable {
    public static final class State {
        public float strokeWidth;
        public ColorStateList strokeColor;
    }

    public final State drawableState = new State();
    public Object glowOverlay;
    private ShapeAppearanceModel model;
    private ColorStateList tint;
    private int fillColor;
    private int strokeColor;
    private int alpha = 255;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialShapeDrawable(ShapeAppearanceModel model) {
        this.model = model;
    }

    @Override
    public void setShapeAppearanceModel(ShapeAppearanceModel model) {
        this.model = model;
        invalidateSelf();
    }

    // The state-list shape, its corner springs, the elevation overlay and shadow are Material
    // theme features; this drawable draws one plain shape.
    public void setStateListShapeAppearanceModel(StateListShapeAppearanceModel stateListShapeAppearanceModel) {
    }

    public void setCornerSpringForce(SpringForce springForce) {
    }

    public void initializeElevationOverlay(Context context) {
    }

    public void setElevation(float elevation) {
    }

    @Override
    public void setTintList(ColorStateList tint) {
        this.tint = tint;
        onStateChange(getState());
    }

    // The fill is the tint itself, so no blend mode changes it.
    @Override
    public void setTintMode(PorterDuff.Mode mode) {
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public boolean onStateChange(int[] state) {
        fillColor = tint == null ? 0 : tint.getColorForState(state, tint.getDefaultColor());
        ColorStateList stroke = drawableState.strokeColor;
        strokeColor = stroke == null ? 0 : stroke.getColorForState(state, stroke.getDefaultColor());
        invalidateSelf();
        // Always reports a change, unlike Material, which returns true only when a colour actually
        // changed.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        float width = drawableState.strokeWidth;
        paint(canvas, rect, Paint.Style.FILL, fillColor);
        if (width > 0) {
            rect.inset(width / 2, width / 2);
            paint.setStrokeWidth(width);
            paint(canvas, rect, Paint.Style.STROKE, strokeColor);
        }
    }

    private void paint(Canvas canvas, RectF rect, Paint.Style style, int color) {
        paint.setStyle(style);
        paint.setColor(color);
        paint.setAlpha(paint.getAlpha() * alpha / 255);
        // All four corners share one radius here, unlike Material, which shapes each corner
        // separately and can cut them.
        canvas.drawRoundRect(rect, model.cornerSize, model.cornerSize, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
