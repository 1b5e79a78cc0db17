/*
 * Decides when glasses mode starts and ends. A display moves the stage from IDLE to PROBING, a
 * matching probe result moves it to OFFERED, accept or reconnect to WINDOW, and a streaming head
 * link to HEAD; exits return to IDLE. Each call changes stage first and then returns the events
 * for the controller. deviceIndex ties every probe, failure and removal to the one display being
 * handled.
 */
package app.glasses;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

/**
 * The glasses state machine. Each transition returns the events GlassesController.handleEvents
 * applies in order; a call that does not fit the stage returns an empty list.
 */
public final class GlassesConnection {
    /**
     * Asked for the head link's current state on every update call.
     */
    public final Function0 linkState;
    public OfferStage stage = OfferStage.IDLE;
    public GlassesFacts facts;
    // Kept after facts is cleared, so the disconnect toast keeps the right wording.
    public boolean isGlasses;
    // An external screen is steered by the phone's motion; glasses use their own IMU link.
    public boolean phoneTracking;
    /**
     * While false, a streaming link never moves WINDOW to HEAD, and EnterGlassesMode carries
     * false.
     */
    public boolean enabled = true;
    // The display id of the device, -1 for none.
    public int deviceIndex = -1;
    // Not Long.MIN_VALUE: t - MIN_VALUE overflows.
    private long failedAt = -1000L;

    public GlassesConnection(Function0 linkState) {
        this.linkState = linkState;
    }

    public boolean isActive() {
        return stage == OfferStage.WINDOW || stage == OfferStage.HEAD;
    }

    public boolean isReady() {
        // Needs either phone tracking or a usable IMU link from the probe; facts is cleared when
        // the display goes.
        return isActive() && (phoneTracking || facts != null && usable(facts.imuLink));
    }

    public boolean canSideBySide() {
        return isActive() && facts != null && facts.sideBySide;
    }

    static boolean usable(String link) {
        // An empty string or "none" counts as no IMU link.
        return link.length() != 0 && !link.equals("none");
    }

    public List displayAdded(int id) {
        // A second display that appears while one is being probed, offered or shown is ignored.
        if (stage != OfferStage.IDLE) return EmptyList.INSTANCE;
        stage = OfferStage.PROBING;
        deviceIndex = id;
        return CollectionsKt.listOf(new ProbeDisplay(id));
    }

    public List probed(int id, GlassesFacts f) {
        // A late result for another display, or one that arrives after the stage moved on, is
        // dropped.
        if (stage != OfferStage.PROBING || id != deviceIndex) return EmptyList.INSTANCE;
        stage = OfferStage.OFFERED;
        facts = f;
        // A known plug-in is treated as glasses with their own IMU; anything else is tracked by
        // the phone's motion.
        isGlasses = f.knownPlugIn;
        phoneTracking = !f.knownPlugIn;
        return CollectionsKt.listOf(ShowOffer.INSTANCE);
    }

    public List accept() {
        return stage == OfferStage.OFFERED ? enter() : EmptyList.INSTANCE;
    }

    public List reconnect() {
        // Works after connect or openFailed, which keep deviceIndex; removal and repeated display
        // failure forget it.
        return stage == OfferStage.IDLE && deviceIndex != -1 ? enter() : EmptyList.INSTANCE;
    }

    private List enter() {
        GlassesFacts f = facts != null ? facts : GlassesFacts.DEFAULT;
        stage = OfferStage.WINDOW;
        // The controller applies these in order: mode, stereo layout, audio route, then showing
        // the window.
        return CollectionsKt.listOf(new EnterGlassesMode(enabled && usable(f.imuLink)),
                new StereoLayout(false, f.ipdMetres, f.fovDiagonalDeg), new AudioRouted(false),
                new ShowOnDisplay(deviceIndex));
    }

    /** Moves between WINDOW and HEAD as the head link streams or stops. */
    public List update() {
        LinkState s = (LinkState) linkState.invoke();
        if (stage == OfferStage.WINDOW && enabled && s == LinkState.STREAMING) {
            stage = OfferStage.HEAD;
            return CollectionsKt.listOf(new AudioRouted(true));
        }
        // CONNECTING keeps HEAD, so only a link that stopped, went silent or was refused drops
        // back to WINDOW.
        if (stage == OfferStage.HEAD && (s == LinkState.OFF || s == LinkState.SILENT || s == LinkState.REFUSED)) {
            stage = OfferStage.WINDOW;
            return CollectionsKt.listOf(new AudioRouted(false));
        }
        return EmptyList.INSTANCE;
    }

    /** Back to the phone. */
    public List connect() {
        return exit(false, false);
    }

    public List openFailed() {
        return exit(false, false);
    }

    /** The window could not be shown or was dismissed: one retry, then an exit. */
    public List displayFailed(int id, long uptimeMs) {
        if (!isActive() || id != deviceIndex) return EmptyList.INSTANCE;
        // E.g. failures at 5000 and 5600 ms: the first retries and sets failedAt to 5000; the
        // second, only 600 ms later, exits and forgets the display.
        if (uptimeMs - failedAt >= 1000) {
            failedAt = uptimeMs;
            return CollectionsKt.listOf(new ShowOnDisplay(id));
        }
        return exit(true, true);
    }

    public List displayRemoved(int id) {
        if (id != deviceIndex) return EmptyList.INSTANCE;
        facts = null;
        if (isActive()) return exit(true, true);
        // A probe in progress is dropped quietly; only a shown offer needs dismissing.
        List events = stage == OfferStage.OFFERED ? CollectionsKt.listOf(DismissOffer.INSTANCE) : EmptyList.INSTANCE;
        stage = OfferStage.IDLE;
        deviceIndex = -1;
        return events;
    }

    private List exit(boolean disconnected, boolean forget) {
        // Outside WINDOW and HEAD this returns no events and changes nothing.
        if (!isActive()) return EmptyList.INSTANCE;
        stage = OfferStage.IDLE;
        if (forget) deviceIndex = -1;
        return CollectionsKt.listOf(new ExitGlassesMode(disconnected));
    }
}
