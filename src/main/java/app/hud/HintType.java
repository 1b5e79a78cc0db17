/*
 * Maps native hint ids to hint views; NONE carries no view.
 */
package app.hud;

import com.qode.dradatra.R;

/** The player's hints, by the native hint id (frameState[1]; -1 = none). */
public enum HintType {
    NONE(null),
    PLACE(new HintView(R.string.hint_place, R.string.hint_place_title, false)),
    FIND_PICTURE(new HintView(R.string.hint_picture, R.string.hint_picture_title, true));

    public final HintView view;

    HintType(HintView view) {
        this.view = view;
    }

    public static HintType of(int id) {
        HintType[] all = values();
        // Shifted by one past NONE: 0 is PLACE and 1 is FIND_PICTURE; 2 or more, or a negative id,
        // gives NONE.
        return id >= 0 && id < all.length - 1 ? all[id + 1] : NONE;
    }
}
