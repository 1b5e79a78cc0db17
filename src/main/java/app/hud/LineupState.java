/*
 * One class serves several roles picked by kind, each using only some of the fields. Its methods
 * assume the matching kind: load and save only work on kind 9, whose source must be a kind 8
 * wrapping SharedPreferences, and reload only on kind 12.
 */
package app.hud;

import android.content.SharedPreferences;

import glasses.Calibration;

import works.ar.arengine.internal.PlayerNative;

/**
 * The line-up state, by kind: 6 holds the outlined row of the panel (mode, a LineupMode); 8 wraps
 * the preferences "dradatra_glasses"; 9 is the calibration store over a kind 8; 12 links a panel
 * to its LineupController (listener).
 */
public final class LineupState {
    public final int kind;
    public final Object source;
    public Object mode;
    public Object listener;

    public LineupState(Object source, int kind) {
        this.kind = kind;
        this.source = source;
        if (kind == 12) {
            // For kind 12 the source is also kept as listener, which reload() casts back to
            // LineupController.
            this.listener = source;
        }
    }

    public LineupState(int kind, boolean flag) {
        this(null, kind);
    }

    /** Kind 12: the panel's "Reset" puts the configured fit back. */
    public final void reload() {
        LineupController controller = (LineupController) listener;
        long handle = controller.handle();
        if (handle != 0) {
            PlayerNative.nativeResetFit(handle, controller.fit);
        }
    }

    /** Kind 9: the calibration saved for a phone model, or null. */
    public final Calibration load(String model) {
        String text = prefs().getString("calibration." + model, null);
        if (text == null) {
            return null;
        }
        try {
            String[] v = text.split(",");
            // Reads exactly the format save writes, seven comma-separated doubles; any fields
            // after the seventh are ignored.
            return new Calibration(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]), Double.parseDouble(v[3]), Double.parseDouble(v[4]), Double.parseDouble(v[5]), Double.parseDouble(v[6]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Kind 9: keeps a fit (offsetX/Y/Z, yaw, pitch, roll, fovV) as the calibration of a phone model. */
    public final void save(String model, double[] fit) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // Example: DEFAULT_FIT is written as "0.0,0.0,0.0,0.0,0.0,0.0,30.0". The array must
            // hold at least seven values.
            text.append(i == 0 ? "" : ",").append(fit[i]);
        }
        prefs().edit().putString("calibration." + model, text.toString()).apply();
    }

    private SharedPreferences prefs() {
        // Unwraps the kind 8 store held as source; on any other kind this cast throws.
        return (SharedPreferences) ((LineupState) source).source;
    }
}
