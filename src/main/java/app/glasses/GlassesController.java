/*
 * Drives the player's glasses mode from GlassesEvent lists produced by GlassesConnection.
 * handleEvents dispatches each event: it starts probe and open threads, shows or dismisses the
 * offer dialog, attaches a GlassesPresentation to a display, and tears everything down on exit.
 * Background tasks report back through the main-thread handler, and the generation counter is
 * bumped on each enter and exit so that late open results can be recognised as stale. The engine
 * loop, host, surface and settings are kept here so that events can be applied at once, or
 * replayed by GlassesApplyTask once the engine exists. Dialog listeners feed their outcomes back
 * into handleEvents.
 */
package app.glasses;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import com.qode.dradatra.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import app.bundle.BackCallback;
import app.bundle.TargetRunnable;
import app.callbacks.EventCallback;
import app.engine.EngineLoop;
import app.hud.HintType;
import app.hud.HudOverlay;
import app.hud.PlayerHostImpl;
import app.hud.PlayerSessionLogger;
import app.overlay.OverlayListener;
import app.usb.UsbLinks;
import app.util.Pair;
import dradatra.tracking.ArSession;
import dradatra.tracking.DisplayWatcher;
import dradatra.tracking.TrackingView;

import works.ar.arengine.app.player.PlayerActivity;
import works.ar.arengine.internal.PlayerNative;

import kotlin.collections.EmptyList;
import kotlin.collections.builders.ListBuilder;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

/** Shows the player on connected glasses or an external screen. */
public final class GlassesController {
    public final PlayerActivity activity;
    public final FrameLayout root;
    public final HudOverlay hud;
    public final PlayerSessionLogger owner;

    /**
     * Handler on the main looper; background tasks post their results here and the frame task is
     * scheduled on it.
     */
    public final Handler handler;
    public final DisplayManager displayManager;
    /**
     * NoHeadLink.NONE marks "no link running"; startLink compares against it by identity.
     */
    public HeadLink glassesLink;
    public final GlassesConnection connection;
    public boolean glassesMode;
    public boolean probed;
    /**
     * Incremented on every EnterGlassesMode and ExitGlassesMode so that GlassesApplyTask can drop
     * results from an earlier open.
     */
    public int generation;

    /**
     * Null until GlassesApplyTask installs it; settings handlers forward to the engine only when
     * it is set.
     */
    public EngineLoop loop;
    public PlayerHostImpl engineHandle;

    public GlassesOverlayView glassesView;

    public Surface surface;
    /**
     * When false, movePan falls back to 16:9 and buildMenu leaves out PLACE_AGAIN.
     */
    public boolean sized;
    public int rotation;
    public float refreshRate;

    public AlertDialog dialog;

    public final BackCallback backCallback;

    public final DisplayWatcher probeListener;

    /**
     * Read by movePan at indices 17 and 18 and by buildMenu at index 12, and only once sized is
     * true.
     */
    public final int[] viewport;
    public int displayId;
    public boolean linked;
    public boolean paused;
    /**
     * Guards scheduleFrame so at most one frameTask is pending; it is cleared on exit together
     * with the callback removal.
     */
    public boolean frameScheduled;
    /**
     * scheduleFrame derives its delay from this uptime value.
     */
    public long lastFrameTime;

    public final TargetRunnable frameTask;
    public float aspect;

    /**
     * Pan coordinates stay within [0, 1] on each axis and start at the centre, 0.5.
     */
    public float panX;

    public float panY;

    public final OverlayListener frameHolder;

    public final NoHeadLink displayListener;

    public StereoLayout stereoLayout;

    public final StateHolder pose;

    public int displayIndex;

    public boolean sideBySide;

    public final app.util.Lazy poseFilter;

    public Bitmap snapshot;

    public boolean audioRouted;

    /**
     * When true, exit leaves the activity untouched and GlassesApplyTask discards open results.
     */
    public boolean detached;

    public GlassesPresentation window;

    public GlassesPresentation cachedWindow;

    public boolean closed;

    public Long pendingTimestamp;

    public GlassesController(PlayerActivity activity, FrameLayout root, HudOverlay hud, PlayerSessionLogger owner) {
        this.activity = activity;
        this.root = root;
        this.hud = hud;
        this.owner = owner;

        this.handler = new Handler(Looper.getMainLooper());

        Object systemService = activity.getSystemService(DisplayManager.class);
        this.displayManager = (DisplayManager) systemService;
        this.glassesLink = NoHeadLink.NONE;
        this.connection = new GlassesConnection(new ValueProvider(this, 1));
        this.refreshRate = 60.0F;
        this.viewport = new int[19];
        this.displayId = -1;
        this.aspect = 1.0F;
        this.panX = 0.5F;
        this.panY = 0.5F;

        this.pose = new StateHolder();
        pose.payload = EmptyList.INSTANCE;

        this.poseFilter = new app.util.Lazy(new ValueProvider(this, 2));
        this.displayListener = new NoHeadLink();

        this.backCallback = new BackCallback(this, 2);
        // Registered against the activity's lifecycle; handleEvents enables it only while the
        // connection is active.
        activity.getOnBackPressedDispatcher().addCallback(activity, backCallback);

        this.probeListener = new DisplayWatcher(this, 1);

        this.frameTask = new TargetRunnable(this, 18);
        this.frameHolder = new OverlayListener(this);
    }

    /**
     * Moves the pan point; the vertical step is scaled by the aspect ratio of one eye's view
     * (16:9 while the viewport is not known).
     */
    public static final void movePan(GlassesController controller, float dx, float dy) {
        float eyeAspect;
        if (controller.sized) {
            int[] viewport = controller.viewport;
            int height = viewport[18];
            if (height > 0) {
                StereoLayout layout = controller.stereoLayout;
                int eyes = layout != null && layout.sideBySide ? 2 : 1;
                // Float division, so with 3840 and 1080 side by side this gives 3840 / 2 / 1080 ≈
                // 1.78, and dy 0.1 moves panY by about 0.178.
                eyeAspect = (float) viewport[17] / eyes / height;
            } else {
                eyeAspect = 1.7777778F;
            }
        } else {
            eyeAspect = 1.7777778F;
        }
        // Both axes are clamped, so moves stop at the edges; for example, panX 0.95 plus 0.1 gives
        // 1.0.
        controller.panX = RangesKt.coerceIn(controller.panX + dx, 0.0F, 1.0F);
        float newPanY = controller.panY = RangesKt.coerceIn(dy * eyeAspect + controller.panY, 0.0F, 1.0F);
        EngineLoop engine = controller.loop;
        // Without an engine only the stored values change; GlassesApplyTask pushes them when the
        // engine arrives.
        if (engine != null) {
            engine.setPan(controller.panX, newPanY);
        }
    }

    /**
     * Applies the connection's events in order.
     */
    public final void handleEvents(List eventList) {

        // Events are handled strictly in list order. Some branches call handleEvents again with a
        // new list before the loop continues.
        Iterator it = eventList.iterator();
        GlassesEvent event;
        while (it.hasNext()) {
            event = (GlassesEvent) it.next();
            if (event instanceof ProbeDisplay) {
                // Starts a non-daemon thread at once; DeviceProbeTask posts its result back to the
                // handler.
                ThreadsKt.thread(true, false, null, "DradaTraGlassesProbe", -1, new DeviceProbeTask(this, ((ProbeDisplay) event).displayId));
                continue;
            }
            if (Intrinsics.areEqual(event, ShowOffer.INSTANCE)) {
                PlayerActivity activity = this.activity;
                GlassesConnection connection = this.connection;

                // The dialog is not shown on a finishing or destroyed activity. Instead an OFFERED
                // stage drops back to IDLE, the same result as declining.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    GlassesFacts facts = connection.facts;
                    // With no facts yet, the screen wording is used for the title and button.
                    boolean isDevice = facts != null && facts.knownPlugIn;

                    String message = activity.getString(R.string.glasses_touchpad);
                    message = message + "\n\n" + activity.getString(R.string.report_experimental);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    AlertController.AlertParams params = builder.P;
                    params.mTitle = params.mContext.getText(isDevice ? R.string.glasses_offer_title : R.string.glasses_offer_screen_title);
                    params.mMessage = message;
                    params.mPositiveButtonText = params.mContext.getText(isDevice ? R.string.glasses_show : R.string.glasses_show_screen);
                    OfferClickListener listener = new OfferClickListener(this, 0);
                    params.mPositiveButtonListener = listener;
                    params.mNegativeButtonText = params.mContext.getText(R.string.close);
                    params.mNegativeButtonListener = new OfferClickListener(this, 1);
                    // All three listeners clear this.dialog and run handleEvents again, so the
                    // back callback is refreshed however the dialog ends.
                    params.mOnCancelListener = new OfferCancelListener(this);

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Kept so that a later DismissOffer can close it.
                    this.dialog = dialog;
                } else {
                    if (connection.stage == OfferStage.OFFERED) {
                        connection.stage = OfferStage.IDLE;
                    }

                    // With an empty list the loop does nothing, and the call only re-evaluates the
                    // back callback.
                    handleEvents(EmptyList.INSTANCE);
                }
                continue;
            } if (Intrinsics.areEqual(event, DismissOffer.INSTANCE)) {
                AlertDialog dialog = this.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                this.dialog = null;
                continue;
            }
            // Holds the disconnect suffix appended to the exit log line.
            String str = "";
            if (event instanceof EnterGlassesMode) {
                sideBySide = ((EnterGlassesMode) event).sideBySide;
                PlayerSessionLogger owner = this.owner;
                PlayerActivity activity = owner.activity;

                // Before the glasses take over, the activity's pending task is cancelled, its
                // views are cleared, tracking stops, and the AR session is closed and detached
                // from its view.
                activity.handler.removeCallbacks(activity.pendingTask);

                activity.apply(activity.viewState.cleared());
                activity.hideOverlays();
                activity.stopTracking();
                activity.scaleBox.setVisibility(View.GONE);

                ArSession session = activity.session;
                if (session != null) {
                    TrackingView view = activity.view;
                    view.setSession(null);
                    session.close();
                }

                activity.session = null;
                activity.playerHost.pauseAll();
                activity.hud.hide();

                Log.i("DradaTra", "player: glasses mode, the camera is closed");
                // Per-session state is reset so that nothing from an earlier glasses session
                // carries over.
                sized = false;
                displayIndex = -1;
                displayId = -1;
                rotation = 0;

                panX = 0.5F;
                panY = 0.5F;

                pose.flag = false;
                pose.scale = 0.0F;

                pendingTimestamp = null;
                paused = false;
                glassesMode = true;

                // Overlay shown over the player while the glasses are in use.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);

                GlassesOverlayView glassesView = new GlassesOverlayView(this.activity);
                // The overlay's listener is the shared frameHolder created in the constructor.
                glassesView.setListener(frameHolder);

                root.addView(glassesView, params);
                glassesView.requestApplyInsets();
                this.glassesView = glassesView;

                hud.setOnChanged(new ValueProvider(this, 0));

                // The incremented value is captured for this open; any later enter or exit makes
                // GlassesApplyTask release what this open loaded.
                int openGeneration = ++generation;
                File assetsDir = activity.assetsDir;
                // A null assets directory is replaced so that the open thread always receives a
                // path string.
                if (assetsDir == null) {
                    assetsDir = new File("");
                }

                String assetsPath = assetsDir.getAbsolutePath();
                PlayerHostImpl host = new PlayerHostImpl();
                // The host is created here and handed to the open thread, which passes it on
                // together with the generation.
                ThreadsKt.thread(true, false, null, "DradaTraGlassesOpen", -1, new GlassesOpenTask(this, assetsPath, host, openGeneration));
                continue;
            }
            if (Intrinsics.areEqual(event, StartHeadLink.INSTANCE)) {
                // Set even without an engine; GlassesApplyTask starts the link when it installs
                // one.
                sideBySide = true;
                EngineLoop engine = loop;
                if (engine != null) {
                    startLink(engine);
                }
                continue;
            }
            if (event instanceof StereoLayout) {
                StereoLayout streamPose = (StereoLayout) event;
                // Stored so that GlassesApplyTask and a later ShowOnDisplay can apply it.
                stereoLayout = streamPose;

                EngineLoop engine = loop;
                if (engine != null) {
                    engine.setStereo(streamPose.sideBySide, streamPose.spacing, streamPose.offset);
                }

                GlassesPresentation window = this.window;
                if (window != null) {
                    window.setSideBySide(streamPose.sideBySide);
                }
                continue;
            }
            if (event instanceof AudioRouted) {

                boolean audioRouted = ((AudioRouted) event).routed;
                this.audioRouted = audioRouted;
                // The engine takes the route as an int: 1 for routed, 0 otherwise.
                int i = audioRouted ? 1 : 0;

                EngineLoop engine = loop;
                if (engine != null) {
                    engine.setAudioRoute(i);
                }
                continue;
            }
            if (event instanceof ShowOnDisplay) {
                int displayId = ((ShowOnDisplay) event).displayId;
                GlassesConnection connection = this.connection;
                Display display = this.displayManager.getDisplay(displayId);
                if (display == null) {
                    // An unknown display id is reported to the connection with the current uptime,
                    // and the returned events are applied at once.
                    List eventsList = connection.displayFailed(displayId, SystemClock.uptimeMillis());
                    handleEvents(eventsList);
                } else {
                    // Any earlier window and surface are detached first, so only one presentation
                    // is attached at a time.
                    detachDisplay();
                    // The reference lets the callback reach the window it is passed into; element
                    // is filled right after construction.
                    Ref.ObjectRef windowRef = new Ref.ObjectRef();

                    GlassesPresentation window = new GlassesPresentation(activity, display, new EventCallback(this, windowRef, 1));
                    windowRef.element = window;
                    this.window = window;

                    window.setOnDismissListener(new DismissListener(this, window, displayId));

                    try {
                        window.show();
                    } catch (WindowManager.InvalidDisplayException e) {
                        Log.w("DradaTra", "glasses: display " + displayId + " cannot be used: " + e);
                        this.window = null;

                        List eventsList = connection.displayFailed(displayId, SystemClock.uptimeMillis());
                        handleEvents(eventsList);
                        continue;
                    }

                    StereoLayout stereoLayout = this.stereoLayout;
                    // With no layout received yet, the window starts not side by side.
                    boolean b = stereoLayout != null && stereoLayout.sideBySide;
                    window.setSideBySide(b);


                    float refreshRate = display.getRefreshRate();
                    // The display's rate passes through setRefreshRate's validation before the
                    // engine or surface sees it.
                    setRefreshRate(refreshRate);
                }
                continue;
            }
            if (Intrinsics.areEqual(event, HideDisplay.INSTANCE)) {
                detachDisplay();
                continue;
            }
            if (event instanceof ExitGlassesMode) {
                boolean disconnected = ((ExitGlassesMode) event).disconnected;
                // The link is stopped and reset to the sentinel so that a later startLink can
                // start a fresh one.
                glassesLink.stop();
                glassesLink = NoHeadLink.NONE;
                // Bumping the generation makes any open still in flight stale, so its result is
                // released and not installed.
                generation++;


                // Runs while loop is still set, so the engine's surface is cleared before the loop
                // is closed.
                detachDisplay();

                EngineLoop engine = loop;
                if (engine != null) {
                    engine.close();
                }

                loop = null;

                PlayerHostImpl host = engineHandle;
                if (host != null) {
                    host.release();
                }

                engineHandle = null;
                sized = false;
                pose.flag = false;
                pose.scale = 0.0F;


                // Removing the callback and clearing the flag together lets the next session
                // schedule frames again.
                handler.removeCallbacks(frameTask);

                frameScheduled = false;

                Bitmap snapshot = this.snapshot;
                if (snapshot != null) {
                    // recycle frees the bitmap's pixel memory straight away.
                    snapshot.recycle();
                }
                this.snapshot = null;

                hud.setOnChanged(null);

                GlassesOverlayView overlay = this.glassesView;
                if (overlay != null) {
                    root.removeView(overlay);
                }
                glassesView = null;

                stereoLayout = null;
                audioRouted = false;
                sideBySide = false;

                // A detached controller skips all activity restoration.
                if (!detached) {
                    PlayerSessionLogger sessionLogger = this.owner;
                    boolean glassesMode = connection.isGlasses;

                    PlayerActivity activity = sessionLogger.activity;
                    activity.hintId = -1;
                    activity.hintType = HintType.NONE;
                    View hintBox = activity.hintBox;

                    hintBox.setVisibility(View.GONE);

                    if (activity.resumed) {
                        activity.playerHost.resumeAll();
                        activity.hud.show();
                    }

                    // The camera is reopened only if the activity is not closing, a player handle
                    // exists and no session is open. A pending replace is then re-run against the
                    // player.
                    if (!activity.closing && activity.playerHandle != 0) {
                        if (activity.session == null) {
                            activity.openCamera();
                            if (activity.replacePending && activity.playerHandle != 0) {
                                PlayerNative.nativeReplace(activity.playerHandle);
                            }

                        }
                    }

                    // The toast is shown only for disconnects, and the wording depends on whether
                    // the connection was to glasses or a screen.
                    if (disconnected) {
                        int msgError = glassesMode ? R.string.glasses_disconnected : R.string.glasses_screen_disconnected;
                        Toast.makeText(sessionLogger.activity, msgError, Toast.LENGTH_LONG).show();
                    }

                    if (disconnected) {
                        str = " (" + (glassesMode ? "glasses" : "screen") + " disconnected)";
                    }

                    Log.i("DradaTra", "player: back to this screen" + str);
                }
            } else {
                // Any event type without a branch above throws, so each new GlassesEvent kind
                // needs a branch here.
                throw new kotlin.NoWhenBranchMatchedException();
            }
        }
        // The back callback is enabled exactly while the connection is active, and this runs after
        // every call, including those with empty lists.
        backCallback.setEnabled(connection.isActive());
    }

    /**
     * Sets the surface's frame rate to the current refresh rate (API 30 and up).
     */
    public final void applyFrameRate(Surface surface) {
        // Surface.setFrameRate exists only from API level 30.
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }

        try {
            surface.setFrameRate(refreshRate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
        } catch (RuntimeException e) {
            // A rejected rate is only logged, so the caller carries on.
            Log.w("DradaTra", "glasses: the surface's frame rate was not set: " + e);
        }
    }

    /**
     * Builds the menu shown on the glasses from the current state.
     */
    public final List buildMenu() {
        GlassesConnection connection = this.connection;
        OfferStage stage = connection.stage;
        boolean headPose = stage == OfferStage.HEAD;
        boolean hasSideBySide = connection.canSideBySide();

        // PLACE_AGAIN is offered only once the viewport is known and its entry 12 is non-zero.
        boolean canPlaceAgain = sized && viewport[12] != 0;

        // The conditional items come first, followed by four items that are always present in a
        // fixed order.
        ListBuilder menu = new ListBuilder(10);

        if (headPose) {
            menu.add(MenuAction.RECENTRE);
        }

        if (hasSideBySide) {
            menu.add(MenuAction.SIDE_BY_SIDE);
        }

        if (canPlaceAgain) {
            menu.add(MenuAction.PLACE_AGAIN);
        }

        menu.add(MenuAction.RESTART);

        menu.add(MenuAction.BACK);

        menu.add(MenuAction.CLOSE_PROJECT);
        menu.add(MenuAction.CLOSE_MENU);

        List result = menu.build();
        return result;
    }

    /**
     * Takes the display's refresh rate (60 if it is not a positive finite number) and passes it on.
     */
    public final void setRefreshRate(float refreshRate) {
        // The first test is false for NaN and both infinities, so NaN, 0 and −30 all become 60
        // while 90 stays 90.
        float refreshRateFinal = !(Math.abs(refreshRate) <= Float.MAX_VALUE) || !(refreshRate > 0.0F) ? 60.0F : refreshRate;

        this.refreshRate = refreshRateFinal;
        // The engine gets the rate only while linked; GlassesApplyTask covers an engine that
        // arrives later.
        if (linked) {
            EngineLoop loop = this.loop;
            if (loop != null) {
                loop.setRefreshRate(refreshRateFinal);
            }
        }

        Surface surface = this.surface;
        if (surface != null) {
            applyFrameRate(surface);
        }
    }

    /**
     * Posts the frame task on the main thread, about 100 ms after the last frame and at least
     * 32 ms ahead.
     */
    public final void scheduleFrame() {
        View view = this.glassesView;
        // Nothing is scheduled outside glasses mode (no overlay view) or while a frame task is
        // already pending.
        if (view != null && !frameScheduled) {
            frameScheduled = true;
            // With the last frame at 1000 ms: at 1050 the delay is 50 ms; at 1090 the delay of 10
            // is raised to 32; after 1100 it stays 32.
            long delay = Math.max(32L, lastFrameTime + 100L - SystemClock.uptimeMillis());
            Handler handler = this.handler;
            handler.postDelayed(frameTask, delay);
        }
    }

    /**
     * Starts a head link, if none is running.
     */
    public final void startLink(EngineLoop loop) {
        HeadLink link = glassesLink;
        HeadLink next = NoHeadLink.NONE;
        // The identity check against the sentinel means a running link is never replaced here;
        // stop and reset it first.
        if (link != next) {
            return;
        }
        GlassesConnection connection = this.connection;
        GlassesFacts facts = connection.facts;

        if (facts == null) {
            facts = GlassesFacts.DEFAULT;
        }

        boolean active = connection.isActive();
        PlayerActivity activity = this.activity;
        // Phone tracking on an active connection takes precedence over the glasses' own IMU.
        if (active && connection.phoneTracking) {
            next = new PhoneHeadLink(activity);
        } else {
            String imuLink = facts.imuLink;
            // An empty or "none" link name leaves next as the sentinel, which is still stored and
            // started below.
            if (imuLink.length() != 0 && !imuLink.equals("none")) {
                Pair usbInfo = UsbLinks.find(activity, imuLink);

                HeadLink found = null;
                // A link is built only when the USB device is found and also claimed.
                if (usbInfo != null && UsbLinks.claim(activity, usbInfo) != null) {
                    found = new GlassesLink(activity, imuLink, usbInfo);
                }

                if (found != null) {
                    next = found;
                } else {
                    Log.i("DradaTra", "glasses: no USB device for the link " + imuLink + "; the 3D window stays");
                }
            }
        }
        glassesLink = next;
        // start is called even on the sentinel, after the field is set.
        next.start(loop);
    }

    /**
     * Takes the surface out of the engine, then dismisses the window.
     */
    public final void detachDisplay() {
        EngineLoop loop = this.loop;
        if (loop != null) {
            // The engine drops the surface before the window is dismissed below.
            loop.setSurface(null);
        }

        surface = null;
        linked = false;
        cachedWindow = null;

        GlassesPresentation w = window;
        // The field is cleared before dismiss() runs.
        window = null;

        if (w != null) {
            w.dismiss();
        }
    }
}
