/*
 * Holds the paints, theme colours and display metrics for drawing the glasses HUD. The constructor
 * reads the colours from the activity's resources and builds two translucent black backdrop paints
 * and a gold fill. drawText reuses the single shared textPaint: it resets typeface, size and
 * colour on every call, then lays the text out through buildLayout and draws it centred in a box.
 */
package app.glasses;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qode.dradatra.R;

import works.ar.arengine.app.player.PlayerActivity;

public final class HudPainter {
    public final Paint scrimPaint;
    public final Paint dimPaint;
    public final Paint goldPaint;
    public final TextPaint textPaint;

    public final int onGoldColor;
    public final int secondaryTextColor;

    public final int goldTextColor;
    public final DisplayMetrics displayMetrics;

    /**
     * Colours are resolved once here, so a theme change after construction is not picked up
     * without a new HudPainter.
     */
    public HudPainter(PlayerActivity activity) {
        int gold = activity.getColor(R.color.dradatra_gold);
        this.onGoldColor = activity.getColor(R.color.dradatra_on_gold);
        this.secondaryTextColor = activity.getColor(R.color.dradatra_text_secondary);
        this.goldTextColor = activity.getColor(R.color.dradatra_gold_text);
        this.displayMetrics = activity.getResources().getDisplayMetrics();
        // Translucent black backdrops.
        Paint scrim = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The scrim alpha 0xD8 is about 85% (216/255), and the dim alpha 0xB0 is about 69%
        // (176/255).
        scrim.setColor(0xD8000000);
        this.scrimPaint = scrim;
        Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);
        dim.setColor(0xB0000000);
        this.dimPaint = dim;
        Paint goldFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        goldFill.setColor(gold);
        this.goldPaint = goldFill;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, matching the other paints.
        this.textPaint = new TextPaint(1);
    }


    /**
     * Centres the text, picks its direction from the first strong character (falling back to
     * left-to-right), drops extra font padding, and cuts it to maxLines with an ellipsis at the
     * end when it runs past width.
     */
    public final StaticLayout buildLayout(String text, int width, int maxLines) {
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), this.textPaint, width).setAlignment(Layout.Alignment.ALIGN_CENTER).setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR).setIncludePad(false).setMaxLines(maxLines).setEllipsize(TextUtils.TruncateAt.END).setEllipsizedWidth(width).build();
        return layout;
    }


    // Draws one line of text centred in the given box, ellipsized to its width.
    public final void drawText(Canvas canvas, String text, float x, float y, float width, float height, float textSize, int color, boolean bold) {
        Typeface typeface = bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        TextPaint paint = this.textPaint;
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(color);
        // The width is truncated to an int and raised to at least 1, so a box 0.6 pixels wide
        // still gets a 1-pixel layout rather than a zero width.
        int w = (int) width;
        StaticLayout layout = this.buildLayout(text, w < 1 ? 1 : w, 1);
        // Centres the layout vertically: with a box 40 high at y 10 and a layout 24 high, the top
        // is (40 - 24) / 2 + 10 = 18.
        float top = ((float) (height - layout.getHeight())) / 2.0f + y;
        // The translation is undone in finally, so the canvas returns to its saved state even if
        // drawing throws.
        int save = canvas.save();
        canvas.translate(x, top);
        try {
            layout.draw(canvas);
        } finally {
            canvas.restoreToCount(save);
        }
    }
}
