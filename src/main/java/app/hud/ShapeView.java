/*
 * Custom view that fills its bounds with one shape in its paint. It draws an oval for "circle", an
 * inset triangle for "triangle", and a rounded rectangle with the stored corner radius for any
 * other shape type. Callers set shapeType, cornerRadius and paint settings before the next draw.
 */
package app.hud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ShapeView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public final RectF bounds = new RectF();
    public String shapeType = "rectangle";
    public float cornerRadius;

    public ShapeView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float width = (float) getWidth();
        float height = (float) getHeight();
        // Bounds and path are fields rebuilt on every draw, so onDraw allocates nothing.
        this.bounds.set(0.0f, 0.0f, width, height);
        if (Intrinsics.areEqual(this.shapeType, "circle")) {
            canvas.drawOval(this.bounds, this.paint);
        } else if (Intrinsics.areEqual(this.shapeType, "triangle")) {
            this.path.reset();
            // The triangle points up, with vertices 4% in from the edges; on a 100x100 view they
            // sit at (50,4), (96,96) and (4,96).
            this.path.moveTo(0.5f * width, 0.04f * height);
            this.path.lineTo(0.96f * width, 0.96f * height);
            this.path.lineTo(0.04f * width, 0.96f * height);
            this.path.close();
            canvas.drawPath(this.path, this.paint);
        } else {
            canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.paint);
        }
    }
}
