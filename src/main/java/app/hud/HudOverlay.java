/*
 * Rebuilds the player's HUD views whenever the parsed HUD JSON differs from the last one. update
 * parses the items and recreates one child view per item, keyed by id. place then scales every
 * item's box, font size and corner radius through ScreenScaler onto the current size. place runs
 * again after every size change, and each run calls onContentChanged. hide and show toggle
 * visibility and pause or resume every video child, and the paused flag carries over to videos
 * created later.
 */
package app.hud;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.bundle.DispatchRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's 2-D HUD: one view per HudItem of the native player's HUD JSON, placed from the
 * 390x844 reference space onto this view. A tap on an item goes to onTap with its id.
 */
public final class HudOverlay extends FrameLayout {
    public Function1 onTap;
    public Function0 onContentChanged;
    /**
     * Holds the last parsed list; update compares against it to skip rebuilding.
     */
    public List currentItems = new ArrayList();
    public final HashMap viewsById = new HashMap();
    /** Drawn into a bitmap for the native player (clear lenses), so never shown on the screen. */
    public boolean baked;
    public boolean paused;

    public HudOverlay(Context context) {
        super(context);
    }

    public final void setOnChanged(Function0 onChanged) {
        this.onContentChanged = onChanged;
    }

    /** HUD JSON (an array of objects keyed by HudItem's field names) to items; bad JSON gives none. */
    public static List<HudItem> parse(String json) {
        // A JSONException ends the loop but keeps the items already read, so an entry that is not
        // an object drops itself and everything after it.
        ArrayList<HudItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Arguments are positional and follow HudItem's constructor. Missing keys give
                // empty strings and 0, except opacity 1, visible true, fontSize 16 and fontWeight
                // 400.
                items.add(new HudItem(o.optString("id"), o.optString("kind"), o.optDouble("left", 0), o.optDouble("top", 0), o.optDouble("width", 0), o.optDouble("height", 0), o.optDouble("opacity", 1), o.optBoolean("visible", true), o.optInt("z"), o.optString("text"), o.optString("color"), o.optDouble("fontSize", 16), o.optString("align"), o.optInt("fontWeight", 400), o.optDouble("lineHeight", 0), o.optString("file"), o.optString("shape"), o.optDouble("cornerRadius", 0)));
            }
        } catch (JSONException e) {
            Log.w("DradaTra", "hud: not read: " + e.getMessage());
        }
        return items;
    }

    public final void update(String json) {
        List<HudItem> items = parse(json);
        // ArrayList.equals compares element by element through HudItem.equals; when the lists are
        // equal, the current views, including playing videos, stay.
        if (items.equals(currentItems)) {
            return;
        }
        currentItems = items;
        // Every change discards all views and listeners, so no state inside a view survives an
        // update.
        removeAllViews();
        viewsById.clear();
        for (HudItem item : items) {
            View view = create(item, items);
            view.setAlpha((float) item.opacity);
            view.setVisibility(item.visible ? VISIBLE : GONE);
            view.setZ(item.z);
            view.setOnClickListener(new ActionClickListener(this, item, 1));
            viewsById.put(item.id, view);
            addView(view);
        }
        // Before the first layout getWidth() is 0; onSizeChanged lays the items out again once a
        // size arrives.
        place();
    }

    private View create(HudItem item, List items) {
        Context context = getContext();
        // Parsed once and used by text and shape views; images and videos ignore it.
        int color = parseColor(item.color);
        switch (item.kind) {
            case "text": {
                TextView text = new TextView(context);
                text.setText(item.text);
                text.setTextColor(color);
                // "center" and "right" are matched exactly; any other value, including a missing
                // one, aligns to the start.
                text.setGravity(item.align.equals("center") ? Gravity.CENTER_HORIZONTAL : item.align.equals("right") ? Gravity.END : Gravity.START);
                // E.g. 600 or 700 is bold, while 400 or 500 is normal.
                text.setTypeface(null, item.fontWeight >= 600 ? Typeface.BOLD : Typeface.NORMAL);
                if (item.lineHeight > 0) {
                    // Used as a multiplier: 1.5 spaces lines at one and a half times.
                    text.setLineSpacing(0, (float) item.lineHeight);
                }
                return text;
            }
            case "image": {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Handler main = new Handler(Looper.getMainLooper());
                // Decoding runs on its own thread for each image; the bitmap, null if decoding
                // fails, goes back to the main thread through BitmapLoadCallback.
                new Thread(() -> main.post(new DispatchRunnable(new BitmapLoadCallback(this, items, item, image), BitmapFactory.decodeFile(item.file), 5)), "DradaTraHud").start();
                return image;
            }
            case "video": {
                VideoOverlayView video = new VideoOverlayView(context, item.file);
                // A video created while the HUD is hidden starts paused.
                video.paused = paused;
                return video;
            }
            // Any other kind, including a missing one, becomes a shape.
            default: {
                ShapeView shape = new ShapeView(context);
                shape.shapeType = item.shape;
                shape.paint.setColor(color);
                return shape;
            }
        }
    }

    private static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.WHITE;
        }
    }

    /** Lays the items out for the current size. */
    private void place() {
        ScreenScaler scaler = new ScreenScaler(getWidth(), getHeight());
        for (Object o : currentItems) {
            HudItem item = (HudItem) o;
            View view = (View) viewsById.get(item.id);
            SurfaceBox box = scaler.toSurfaceBox(item);
            LayoutParams params = new LayoutParams((int) box.width, (int) box.height);
            params.leftMargin = (int) box.left;
            params.topMargin = (int) box.top;
            view.setLayoutParams(params);
            // Sizes are in pixels, so text scales with the HUD; e.g. fontSize 16 at scale 2 gives
            // 32 px.
            if (view instanceof TextView text) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (item.fontSize * scaler.scale));
            } else if (view instanceof ShapeView shape) {
                shape.cornerRadius = (float) (item.cornerRadius * scaler.scale);
            }
        }
        if (onContentChanged != null) {
            onContentChanged.invoke();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the new layout params are applied after the current layout pass rather than
        // inside it.
        post(this::place);
    }

    public final void hide() {
        // INVISIBLE keeps the view's size, so item positions hold while hidden.
        setVisibility(INVISIBLE);
        setPaused(true);
    }

    public final void show() {
        // A baked HUD stays invisible even when shown, though its videos still resume.
        setVisibility(baked ? INVISIBLE : VISIBLE);
        setPaused(false);
    }

    private void setPaused(boolean paused) {
        this.paused = paused;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof VideoOverlayView video) {
                video.paused = paused;
                try {
                    // An error from one player is caught inside the loop, so the remaining videos
                    // are still paused or started.
                    if (video.mediaPlayer != null && paused) {
                        video.mediaPlayer.pause();
                    } else if (video.mediaPlayer != null) {
                        video.mediaPlayer.start();
                    }
                } catch (IllegalStateException e) {
                    // not prepared yet: VideoPreparedListener starts it unless paused
                }
            }
        }
    }
}
