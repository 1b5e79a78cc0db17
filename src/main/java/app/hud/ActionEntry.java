package app.hud;

import kotlin.jvm.functions.Function0;

/**
 * One lineup entry: its id and the action run when it is picked.
 */
public final class ActionEntry {
	/**
	 * The action runs only after the lineup has been closed.
	 */
	public final int id;
	public final Function0 action;

	public ActionEntry(int id, Function0 action) {
		this.id = id;
		this.action = action;
	}
}
