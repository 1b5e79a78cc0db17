package app.hud;

import n3.a_2;

/**
 * One lineup entry: its id and the action run when it is picked.
 */
public final class ActionEntry {
	/**
	 * The action runs only after the lineup has been closed.
	 */
	public final int id;
	public final a_2 action;

	public ActionEntry(int id, a_2 action) {
		this.id = id;
		this.action = action;
	}
}
