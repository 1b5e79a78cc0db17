/*
 * Serves as a Kotlin no-argument function whose result is chosen by kind, reading from its host
 * controller.
 */
package app.glasses;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ValueProvider implements Function0<Object> {
    public final int kind;
    public final GlassesController host;

    public ValueProvider(GlassesController host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        // Kind 0 schedules a frame and returns Unit. Kind 1 returns the glasses link state. Any
        // other kind builds a new HudPainter on every call.
        switch (this.kind) {
            case 0: {
                GlassesController c = this.host;
                c.scheduleFrame();
                return Unit.INSTANCE;
            }
            case 1: {
                return this.host.glassesLink.getState();
            }
            default: {
                return new HudPainter(this.host.activity);
            }
        }
    }
}
