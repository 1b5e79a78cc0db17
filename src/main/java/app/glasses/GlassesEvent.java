package app.glasses;

/** One step that GlassesConnection asks GlassesController.handleEvents to take. */
public interface GlassesEvent {
}
