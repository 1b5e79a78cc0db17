/*
 * Checks four player rules with JUnit: which key codes become gesture actions, how
 * DpadGestureTracker sorts press and release pairs into swipes, taps, long taps or nothing, how
 * ScreenScaler moves a HUD item from an 844-tall reference space onto a surface, and how
 * ImageOrientation turns RGBA pixels for EXIF orientation codes. Only the tracker keeps state
 * between calls, so each release there is judged against the press sent just before it.
 */
package works.ar.arengine.app.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import app.gesture.CloseAction;
import app.gesture.DpadGestureTracker;
import app.gesture.Move;
import app.gesture.NavigationCommand;
import app.gesture.NudgeMove;
import app.gesture.OpenMenuAction;
import app.gesture.SelectAction;
import app.hud.HudItem;
import app.hud.OrientedImage;
import app.hud.ScreenScaler;
import app.hud.SurfaceBox;
import app.util.ImageOrientation;

import org.junit.Test;

public class PlayerRulesTest {
    @Test
    public void keysMapToActionsAndNudgeOnlyWhileLiningUp() {
        assertSame(CloseAction.INSTANCE, DpadGestureTracker.fromKeyCode(KeyEvent.KEYCODE_BACK, false));
        assertSame(SelectAction.INSTANCE, DpadGestureTracker.fromKeyCode(KeyEvent.KEYCODE_DPAD_CENTER, true));
        assertSame(OpenMenuAction.INSTANCE, DpadGestureTracker.fromKeyCode(KeyEvent.KEYCODE_MENU, false));
        assertEquals(new Move(-1, 0), DpadGestureTracker.fromKeyCode(KeyEvent.KEYCODE_DPAD_LEFT, false));
        // Volume up maps to nothing while the second argument is false and to a NEARER nudge when
        // it is true; the letter key stays unmapped even with true.
        assertNull(DpadGestureTracker.fromKeyCode(KeyEvent.KEYCODE_VOLUME_UP, false));
        assertEquals(new NudgeMove(NavigationCommand.NEARER), DpadGestureTracker.fromKeyCode(KeyEvent.KEYCODE_VOLUME_UP, true));
        assertNull(DpadGestureTracker.fromKeyCode(KeyEvent.KEYCODE_A, true));
    }

    @Test
    public void theTouchpadTellsSwipesTapsAndLongTaps() {
        DpadGestureTracker t = new DpadGestureTracker();
        // a 1000x2000 view: swipes from 150 across or 300 down, taps within 75 and 150
        assertNull(t.processEvent(1, 0, 0, 0, 1000, 2000));
        t.processEvent(0, 500, 500, 0, 1000, 2000);
        // dx 200 passes the 150 across and dy 200 stays under 300 down, so this is a swipe right.
        assertEquals(new Move(1, 0), t.processEvent(1, 700, 700, 100, 1000, 2000));
        t.processEvent(0, 500, 500, 0, 1000, 2000);
        // dy is -350, past 300 down, giving Move(0, -1): upward on screen counts as negative.
        assertEquals(new Move(0, -1), t.processEvent(1, 500, 150, 100, 1000, 2000));
        t.processEvent(0, 500, 500, 0, 1000, 2000);
        // Moved 50 and 100, inside 75 and 150, and released after 100, so a tap.
        assertSame(SelectAction.INSTANCE, t.processEvent(1, 550, 600, 100, 1000, 2000));
        t.processEvent(0, 500, 500, 0, 1000, 2000);
        // No movement, but held for 600, makes a long tap, which opens the menu.
        assertSame(OpenMenuAction.INSTANCE, t.processEvent(1, 500, 500, 600, 1000, 2000));
        t.processEvent(0, 500, 500, 0, 1000, 2000);
        // dx 100 is too far for a tap yet short of a swipe, so nothing comes out.
        assertNull(t.processEvent(1, 600, 500, 100, 1000, 2000));
        t.processEvent(0, 500, 500, 0, 1000, 2000);
        // Code 3 drops the pending press, so the later release, 400 across, yields null.
        t.processEvent(3, 500, 500, 50, 1000, 2000);
        assertNull(t.processEvent(1, 900, 500, 100, 1000, 2000));
    }

    @Test
    public void hudItemsArePlacedFromTheReferenceSpaceCentred() {
        HudItem item = new HudItem("i", "text", 0, 422, 390, 422, 1, true, 0, "", "", 16, "", 400, 0, "", "", 0);
        SurfaceBox box = new ScreenScaler(1080, 1920).toSurfaceBox(item);
        // Scale is surface height over 844, about 2.275: width 390 becomes about 887.2 and is
        // centred with about 96.4 on each side, while 422 becomes exactly 960.
        double scale = 1920 / 844.0;
        assertEquals((1080 - 390 * scale) / 2, box.left, 1e-9);
        assertEquals(960, box.top, 1e-9);
        assertEquals(390 * scale, box.width, 1e-9);
        assertEquals(960, box.height, 1e-9);
        // A zero-width surface still yields a scale of exactly 1e-4.
        assertEquals(1e-4, new ScreenScaler(0, 844).scale, 0);
    }

    @Test
    public void exifOrientationTurnsPicturesUpright() {
        byte[] rgba = {1, 1, 1, 1, 2, 2, 2, 2};
        // EXIF orientation 6 is a quarter turn clockwise: the 2x1 strip becomes 1x2 with the left
        // pixel on top, so the bytes keep their order.
        OrientedImage turned = ImageOrientation.applyOrientation(rgba, 2, 1, 6);
        assertEquals(1, turned.width);
        assertEquals(2, turned.height);
        assertArrayEquals(rgba, (byte[]) turned.pixels);
        // Orientation 3, a half turn, swaps the two pixels.
        assertArrayEquals(new byte[]{2, 2, 2, 2, 1, 1, 1, 1}, (byte[]) ImageOrientation.applyOrientation(rgba, 2, 1, 3).pixels);
        // Orientation 0 returns the input array itself, not a copy.
        assertSame(rgba, ImageOrientation.applyOrientation(rgba, 2, 1, 0).pixels);
    }
}
