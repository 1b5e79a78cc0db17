package app.usb;

/** One head-link session of a GlassesLink. */
public final class LinkSession {
}
