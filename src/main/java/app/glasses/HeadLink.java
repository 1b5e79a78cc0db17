/*
 * Head motion source that is started with the EngineLoop to feed; getState reports its LinkState.
 */
package app.glasses;

import app.engine.EngineLoop;

/** A source of head motion for the engine. */
public interface HeadLink {
    void start(EngineLoop loop);

    void stop();

    LinkState getState();
}
