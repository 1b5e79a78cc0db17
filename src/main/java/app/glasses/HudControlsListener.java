/*
 * Type of HudControls.listener; GlassesOverlayView fills it with a ControllerCallback.
 */
package app.glasses;

public interface HudControlsListener {
}
