/*
 * Turns raw touches on the phone into glasses actions through a TouchTracker state machine
 * (pressed, dragging, holding, pinching, dead, idle), sending hold, pan, zoom and orbit to the
 * engine and keeping the glasses menu's open flag, rows and chosen row in the controller's pose. A
 * first tap is delayed by the double-tap timeout so a second tap can cancel it and toggle the menu
 * instead. frame() runs on the main thread: it polls the connection, starts a hold once a press
 * has stayed still long enough, reads the HUD text and error from the engine, bakes the HUD or
 * menu into a bitmap and reschedules itself. Engine work goes through engine(), which does nothing
 * while there is no loop.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.qode.dradatra.R;

import java.util.List;
import java.util.function.LongConsumer;

import app.engine.EngineLoop;
import app.glasses.GlassesController;
import app.glasses.HoldStarted;
import app.glasses.HudPainter;
import app.glasses.MenuAction;
import app.glasses.StateHolder;
import app.glasses.StereoLayout;
import app.glasses.TouchState;
import app.glasses.TouchTracker;
import app.hud.HudItem;
import app.hud.HudOverlay;
import app.hud.ScreenScaler;
import app.hud.SurfaceBox;
import kotlin.collections.CollectionsKt;

import works.ar.arengine.internal.GlassesNative;

/**
 * The phone as a touchpad in glasses mode: drag moves the pointer, tap selects, a still press
 * holds, pinch zooms and orbits, double tap opens or closes the glasses menu (drag to choose, tap
 * to run). A tap acts once the double-tap timeout has passed without a second tap.
 * It also runs the frame task, which bakes the glasses' HUD.
 */
public final class OverlayListener implements View.OnTouchListener {
    // Menu labels by MenuAction ordinal.
    static final int[] LABELS = {R.string.glasses_recentre, R.string.glasses_side_by_side, R.string.menu_replace,
            R.string.menu_restart, R.string.glasses_back, R.string.close, R.string.glasses_close_menu};

    public final GlassesController controller;
    public final TouchTracker tracker;
    private float lastSpan;
    /**
     * The key of the last baked picture (size plus menu state or HUD text); bake() skips drawing
     * while it is unchanged.
     */
    private String baked;
    /**
     * Errors are logged only when they differ from the last one logged.
     */
    private String lastError = "";
    /**
     * Held once in a field so tap() can remove the exact Runnable it posted.
     */
    private final Runnable singleTap = this::singleTap;

    public OverlayListener(GlassesController controller) {
        this.controller = controller;
        this.tracker = new TouchTracker(ViewConfiguration.get(controller.activity).getScaledTouchSlop());
    }

    private void engine(LongConsumer body) {
        EngineLoop loop = controller.loop;
        // With no engine loop the body is dropped, so every engine call in this class is skipped
        // until a loop exists.
        if (loop != null) {
            loop.run(body);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        GlassesController c = controller;
        TouchTracker t = tracker;
        StateHolder menu = c.pose;
        float x = event.getX();
        float y = event.getY();
        // At least 1 so the pan and orbit divisions below never divide by zero.
        float width = Math.max(1, view.getWidth());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                t.state = TouchState.PRESSED;
                t.downX = t.lastX = x;
                t.downY = t.lastY = y;
                t.downTime = event.getEventTime();
                // A hold can only start when the menu is closed.
                t.holdArmed = !menu.flag;
                t.moved = t.dragging = false;
                c.scheduleFrame();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (t.state == TouchState.HOLDING) {
                    // A second finger ends any hold without deleting before the pinch starts.
                    engine(h -> GlassesNative.holdEnd(h, false));
                }
                t.state = TouchState.PINCHING;
                t.pinchStartX = (event.getX(0) + event.getX(1)) / 2;
                t.pinchStartY = (event.getY(0) + event.getY(1)) / 2;
                // The starting span, so the first move's zoom is measured against it.
                lastSpan = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                break;
            case MotionEvent.ACTION_MOVE:
                if (t.state == TouchState.PRESSED && Math.hypot(x - t.downX, y - t.downY) > t.touchSlop) {
                    t.state = TouchState.DRAGGING;
                    t.dragging = t.moved = true;
                    t.holdArmed = false;
                }
                // While the menu is open a drag only moves the choice and never pans.
                if (t.state == TouchState.DRAGGING && menu.flag) {
                    // Each eighth of the pad's height moves the choice by one row.
                    menu.scale += y - t.lastY;
                    if (Math.abs(menu.scale) >= view.getHeight() / 8f) {
                        int last = ((List) menu.payload).size() - 1;
                        // Example: on an 800 px pad a row step is 100 px; dragging down 130 px
                        // moves one row and drops the extra 30, since scale is reset. The choice
                        // stays within the first and last row.
                        menu.count = Math.max(0, Math.min(last, menu.count + (menu.scale > 0 ? 1 : -1)));
                        menu.scale = 0;
                        c.scheduleFrame();
                    }
                } else if (t.state == TouchState.DRAGGING || t.state == TouchState.HOLDING) {
                    // Both axes are divided by the width, so 54 px on a 1080 px pad pans by 0.05
                    // either way.
                    GlassesController.movePan(c, (x - t.lastX) / width, (y - t.lastY) / width);
                    if (t.state == TouchState.HOLDING) {
                        engine(GlassesNative::holdMove);
                    }
                } else if (t.state == TouchState.PINCHING && event.getPointerCount() > 1) {
                    float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    // Example: a span going from 200 to 220 gives a zoom of 1.1 for this step; a
                    // zero start span gives 1.
                    float zoom = lastSpan > 0 ? span / lastSpan : 1;
                    float dx = (midX - t.pinchStartX) / width;
                    float dy = (midY - t.pinchStartY) / width;
                    engine(h -> {
                        GlassesNative.zoom(h, zoom);
                        GlassesNative.orbit(h, dx, dy);
                    });
                    // Span and midpoint are reset after each step, so zoom and orbit are relative
                    // to the last move, not to the pinch start.
                    lastSpan = span;
                    t.pinchStartX = midX;
                    t.pinchStartY = midY;
                }
                t.lastX = x;
                t.lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (t.state == TouchState.PINCHING) {
                    // The finger left after a pinch is ignored until it lifts, so it neither pans
                    // nor taps.
                    t.state = TouchState.DEAD;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (t.state == TouchState.PRESSED) {
                    // Only a press that never passed the touch slop counts as a tap.
                    tap(event.getEventTime());
                } else if (t.state == TouchState.HOLDING) {
                    // The bottom tenth is the delete zone.
                    boolean delete = c.panY >= 0.9f;
                    engine(h -> GlassesNative.holdEnd(h, delete));
                }
                // Every lift returns the tracker to idle, whatever state it was in.
                t.state = TouchState.IDLE;
                c.scheduleFrame();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (t.state == TouchState.HOLDING) {
                    // A cancelled hold ends without deleting, and no tap is made.
                    engine(h -> GlassesNative.holdEnd(h, false));
                }
                t.state = TouchState.IDLE;
                break;
        }
        return true;
    }

    private void tap(long time) {
        TouchTracker t = tracker;
        StateHolder menu = controller.pose;
        // Example with a 300 ms timeout: taps at 1000 and 1200 toggle the menu and cancel the
        // pending single tap; a tap at 1400 instead comes after the single tap has run and cleared
        // lastTapTime, so it starts a new round.
        if (t.lastTapTime != 0 && time - t.lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            controller.handler.removeCallbacks(singleTap);
            t.lastTapTime = 0;
            menu.flag = !menu.flag;
            if (menu.flag) {
                // The rows are rebuilt and the choice reset to the first row each time the menu
                // opens.
                menu.payload = controller.buildMenu();
                menu.count = 0;
                menu.scale = 0;
            }
            return;
        }
        t.lastTapTime = time;
        controller.handler.postDelayed(singleTap, ViewConfiguration.getDoubleTapTimeout());
    }

    /** A tap no second tap followed: runs the chosen menu row, or selects in the scene. */
    private void singleTap() {
        StateHolder menu = controller.pose;
        // Cleared so the next tap is taken as a first tap.
        tracker.lastTapTime = 0;
        if (menu.flag) {
            run((MenuAction) ((List) menu.payload).get(menu.count));
        } else if (controller.loop != null) {
            controller.loop.trigger();
        }
    }

    /** Runs a glasses menu action as the phone's popup does, then closes the menu. */
    private void run(MenuAction action) {
        GlassesController c = controller;
        EngineLoop loop = c.loop;
        switch (action) {
            case RECENTRE:
                if (loop != null) {
                    loop.reset();
                }
                break;
            case SIDE_BY_SIDE:
                StereoLayout layout = c.stereoLayout;
                if (layout != null) {
                    // A new StereoLayout with sideBySide flipped, keeping spacing and offset, goes
                    // through handleEvents instead of the current one being changed.
                    c.handleEvents(CollectionsKt.listOf(new StereoLayout(!layout.sideBySide, layout.spacing, layout.offset)));
                }
                break;
            case PLACE_AGAIN:
                if (loop != null) {
                    loop.recenter();
                }
                break;
            case RESTART:
                if (loop != null) {
                    loop.center();
                }
                break;
            case BACK:
                c.handleEvents(c.connection.connect());
                break;
            case CLOSE_PROJECT:
                c.activity.finish();
                break;
            default:
                break;
        }
        // Every action, even one that did nothing because the loop was missing, closes the menu
        // and asks for a redraw.
        c.pose.flag = false;
        c.scheduleFrame();
    }

    /** The frame task (TargetRunnable kind 18), on the main thread. */
    public void frame() {
        GlassesController c = controller;
        long now = SystemClock.uptimeMillis();
        // Cleared first so the scheduleFrame at the end can queue the next frame.
        c.frameScheduled = false;
        c.lastFrameTime = now;
        if (c.glassesView == null) {
            // Without a glasses view this returns before scheduleFrame, so this call queues no
            // further frame.
            return;
        }
        c.handleEvents(c.connection.update());
        // A still press turns into a hold without a move event.
        if (tracker.checkLongPress(now) == HoldStarted.INSTANCE) {
            engine(GlassesNative::holdStart);
        }
        // Defaults for when there is no engine loop: an empty HUD list and no error.
        String[] text = {"[]", ""};
        engine(h -> {
            c.sized = GlassesNative.lastResult(h, c.viewport);
            text[0] = GlassesNative.hud(h);
            text[1] = GlassesNative.error(h);
        });
        // A null error is ignored; a new one is logged once, not on every frame.
        if (text[1] != null && !text[1].equals(lastError)) {
            lastError = text[1];
            Log.w("DradaTra", "glasses: engine: " + lastError);
        }
        if (c.loop != null) {
            bake(text[0]);
        }
        c.scheduleFrame();
    }

    /** Draws the HUD (or the open menu) for one eye and hands it to the engine when it changed. */
    private void bake(String hudJson) {
        GlassesController c = controller;
        StateHolder menu = c.pose;
        StereoLayout layout = c.stereoLayout;
        // Example: a viewport width of 2560 in side-by-side gives 1280 per eye; without a reported
        // size 1280x720 is used.
        int w = c.viewport[17] > 0 ? c.viewport[17] / (layout != null && layout.sideBySide ? 2 : 1) : 1280;
        int h = c.viewport[18] > 0 ? c.viewport[18] : 720;
        // The menu key holds the chosen row and the rows, and the HUD key the HUD text, so any
        // visible change forces a new bake.
        String key = w + "x" + h + (menu.flag ? " menu " + menu.count + menu.payload : " " + hudJson);
        // A new engine finds the snapshot recycled and gets the HUD again.
        if (key.equals(baked) && c.snapshot != null) {
            return;
        }
        baked = key;
        Bitmap bitmap = c.snapshot;
        // The bitmap is reused while the size stays the same; a new size recycles the old one and
        // makes a new one.
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = c.snapshot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // Cleared to transparent so nothing from the previous picture remains.
        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);
        HudPainter p = (HudPainter) c.poseFilter.getValue();
        if (menu.flag) {
            canvas.drawRect(0, 0, w, h, p.scrimPaint);
            List items = (List) menu.payload;
            // Example: h=720 with 4 rows gives a row height of 120; row 0 spans 120 to 222, and
            // text is 48 px.
            float row = h / (items.size() + 2f);
            for (int i = 0; i < items.size(); i++) {
                boolean chosen = i == menu.count;
                RectF r = new RectF(w / 4f, row * (i + 1), w * 3 / 4f, row * (i + 1.85f));
                canvas.drawRoundRect(r, row / 4, row / 4, chosen ? p.goldPaint : p.dimPaint);
                String label = c.activity.getString(LABELS[((MenuAction) items.get(i)).ordinal()]);
                p.drawText(canvas, label, r.left, r.top, r.width(), r.height(), row * 0.4f,
                        chosen ? p.onGoldColor : p.secondaryTextColor, chosen);
            }
        } else {
            ScreenScaler scaler = new ScreenScaler(w, h);
            for (HudItem item : HudOverlay.parse(hudJson)) {
                // Hidden items and items without text are not drawn.
                if (!item.visible || item.text.isEmpty()) {
                    continue;
                }
                // Text items in gold; any other item with a label is a gold button.
                boolean button = !item.kind.equals("text");
                SurfaceBox b = scaler.toSurfaceBox(item);
                RectF r = new RectF((float) b.left, (float) b.top, (float) (b.left + b.width), (float) (b.top + b.height));
                if (button) {
                    canvas.drawRoundRect(r, r.height() / 4, r.height() / 4, p.goldPaint);
                }
                p.drawText(canvas, item.text, r.left, r.top, r.width(), r.height(), (float) (item.fontSize * scaler.scale),
                        button ? p.onGoldColor : p.goldTextColor, button);
            }
        }
        Bitmap hud = bitmap;
        // The same bitmap object is handed over on each change, drawn in place.
        engine(handle -> GlassesNative.setHudBitmap(handle, hud));
    }
}
