/*
 * A HeadLink whose start and stop do nothing, so getState always reports OFF; NONE is its shared
 * instance.
 */
package app.glasses;

import app.engine.EngineLoop;

/** No head link: nothing runs and the state stays OFF. */
public final class NoHeadLink implements HeadLink {
    public static final NoHeadLink NONE = new NoHeadLink();

    @Override
    public void start(EngineLoop loop) {
    }

    @Override
    public void stop() {
    }

    @Override
    public LinkState getState() {
        return LinkState.OFF;
    }
}
