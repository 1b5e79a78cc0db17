/*
 * Callback for two glasses events, chosen by kind. A new or lost presentation surface is recorded
 * on the GlassesController, passed to the engine, used to resume or pause the player host, and
 * followed by a frame. A finished USB head link updates the GlassesLink state and may schedule a
 * retry.
 */
package app.callbacks;

import android.util.Log;
import android.view.Surface;

import app.engine.EngineLoop;
import app.glasses.GlassesController;
import app.glasses.GlassesLink;
import app.glasses.LinkState;
import app.hud.PlayerHostImpl;
import app.usb.UsbImuLink;
import app.usb.UsbLinkState;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import usb.LinkResult;

/**
 * A one-argument callback over a target and a reference, by kind. Kind 1: the glasses window's
 * surface arrived (or went, with null). Kind 2: a USB head link ended.
 */
public final class EventCallback implements Function1 {
    public final Object target;
    public final Object ref;
    public final int kind;

    public EventCallback(Object target, Object ref, int kind) {
        this.target = target;
        this.ref = ref;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 1: {
                GlassesController c = (GlassesController) target;
                // Only the current window's surface counts.
                if (c.window != ((Ref.ObjectRef) ref).element) {
                    return Unit.INSTANCE;
                }
                Surface surface = (Surface) value;
                EngineLoop loop = c.loop;
                PlayerHostImpl host = c.engineHandle;
                // Stored before setRefreshRate runs, so that call already sees the new surface.
                c.surface = surface;
                c.linked = surface != null;
                if (loop != null) {
                    loop.setSurface(surface);
                }
                // The rate goes to the engine and the surface only while there is a surface.
                c.setRefreshRate(c.refreshRate);
                if (host != null) {
                    if (surface != null) {
                        host.resumeAll();
                    } else {
                        host.pauseAll();
                    }
                }
                c.scheduleFrame();
                return Unit.INSTANCE;
            }
            default: {
                GlassesLink g = (GlassesLink) target;
                UsbImuLink link = (UsbImuLink) ref;
                Log.i("DradaTra", ((LinkResult) value).text);
                // An end reported by a replaced link, or after the GlassesLink stopped, leaves the
                // state alone.
                if (g.link != link || g.stopped) {
                    return Unit.INSTANCE;
                }
                // A refused link stays down; any other end is retried after 2 s.
                g.state = link.state == UsbLinkState.REFUSED ? LinkState.REFUSED : LinkState.SILENT;
                // Clearing the link is what lets TargetRunnable's reconnect act, since it connects
                // only while link is null.
                g.link = null;
                if (g.state != LinkState.REFUSED) {
                    g.mainHandler.postDelayed(g.timeoutTask, 2000);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
