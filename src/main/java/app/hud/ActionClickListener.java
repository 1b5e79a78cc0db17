/*
 * Routes a click to one of five actions picked by kind, with first and second holding the two
 * objects that branch casts. Kind 0 closes a lineup controller and then runs an entry's action.
 * Kind 1 passes a hud item's id to its overlay's tap callback. Kind 2 hides a button and calls the
 * native replace. Kind 3 opens the importer on a file. Any other kind opens a project in the
 * player only when its project.json exists.
 */
package app.hud;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.qode.dradatra.R;

import kotlin.jvm.functions.Function1;

import projects.ProjectEntry;

import java.io.File;

import works.ar.arengine.app.HomeActivity;
import works.ar.arengine.app.importer.ImportActivity;
import works.ar.arengine.app.player.PlayerActivity;
import works.ar.arengine.internal.PlayerNative;

public final class ActionClickListener implements View.OnClickListener {
	public final Object first;
	public final Object second;

	/**
	 * The types of first and second must match the branch that kind selects, or the cast in
	 * onClick throws ClassCastException.
	 */
	public ActionClickListener(Object first, Object second, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override public void onClick(View view) {
		switch (this.kind) {
			case 0: { // close the lineup, then run the entry's action
				LineupController controller = (LineupController) this.first;
				ActionEntry entry = (ActionEntry) this.second;
				controller.close();
				entry.action.invoke();
				break;
			}
			case 1:
				HudOverlay owner = (HudOverlay) this.first;
				HudItem item = (HudItem) this.second;
				Function1 onTap = owner.onTap;
				// The tap callback is optional; with none set, the tap is ignored.
				if (onTap != null) {
					onTap.invoke(item.id);
				}
				break;
			case 2: {
				Button replaceButton = (Button) this.first;
				PlayerActivity activity = (PlayerActivity) this.second;
				// Hide the button and let the player place the content again.
				replaceButton.setVisibility(View.GONE);
				// A handle of 0 means there is no native player, so the call is skipped.
				if (activity.playerHandle != 0) {
					PlayerNative.nativeReplace(activity.playerHandle);
				}
				break;
			}
			case 3: {
				HomeActivity activity = (HomeActivity) this.first;
				File file = (File) this.second;
				// The file goes in as a file Uri with ACTION_VIEW, like any view intent.
				activity.startActivity(
					new Intent(activity, ImportActivity.class)
						.setAction(Intent.ACTION_VIEW)
						.setData(Uri.fromFile(file))
				);
				break;
			}
			// Every kind other than 0 to 3 lands here, 4 and 99 alike.
			default:
				HomeActivity activity = (HomeActivity) this.first;
				// the project name of the entry
				String projectName = ((ProjectEntry) this.second).name;
				// For store directory d and name "demo", this checks that d/demo/project.json is a
				// regular file; if it is missing or a directory, the toast is shown and no
				// activity starts.
				if (!new File(new File(activity.store.directory, projectName), "project.json").isFile()) {
					Toast.makeText(activity, R.string.home_missing, Toast.LENGTH_LONG).show();
				} else {
					activity.startActivity(new Intent(activity, PlayerActivity.class).putExtra("project", projectName)
					);
				}
		}
	}

	public final int kind;
}
