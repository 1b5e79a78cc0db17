/*
 * The start screen, built in code inside a ScrollView. It holds a projects list, a list of zips to
 * import, a clear-lenses checkbox kept in preferences, an import button and a report button.
 * onCreate builds the fixed parts once, and onResume refills both lists from disk each time the
 * screen returns. Project rows go to ActionClickListener with kind 4, zip rows with kind 3, and a
 * picked document goes to EventDropRecorder.
 */
package works.ar.arengine.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.bundle.EventDropRecorder;
import app.bundle.FileNameComparator;
import app.hud.ActionClickListener;

import com.qode.dradatra.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import project.Project;
import projects.ProjectEntry;
import projects.ProjectStore;
import report.GlassesStatus;
import usb.LinkResult;

/** The launcher: the installed projects, the project zips offered for import, and the device report. */
public final class HomeActivity extends Activity {
    /**
     * The request code matched in onActivityResult to pick out the zip picker's answer.
     */
    private static final int PICK_ZIP = 1;

    /**
     * Made in onCreate, which also creates the projects folder, before onResume first reads it.
     */
    public ProjectStore store;
    private final GlassesStatus status = new GlassesStatus();
    private LinearLayout projectRows;
    private LinearLayout fileRows;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store = new ProjectStore(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, truncated; example: a density of 2.75 gives 44.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        projectRows = new LinearLayout(this);
        projectRows.setOrientation(LinearLayout.VERTICAL);
        fileRows = new LinearLayout(this);
        fileRows.setOrientation(LinearLayout.VERTICAL);
        root.addView(text(getString(R.string.home_projects), 20));
        root.addView(projectRows);
        root.addView(text(getString(R.string.home_files), 20));
        root.addView(fileRows);
        // The player and the report read this setting.
        SharedPreferences glasses = getSharedPreferences("dradatra_glasses", MODE_PRIVATE);
        CheckBox clearLenses = new CheckBox(this);
        clearLenses.setText(R.string.lineup_title);
        clearLenses.setChecked(glasses.getBoolean("clearLenses", false));
        // apply writes in the background; the checkbox starts from the stored value, which is
        // false when unset.
        clearLenses.setOnCheckedChangeListener((v, on) -> glasses.edit().putBoolean("clearLenses", on).apply());
        root.addView(clearLenses);
        // The system document picker, limited to openable zip files; the answer arrives in
        // onActivityResult.
        root.addView(button(getString(R.string.home_import), v -> startActivityForResult(
                new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/zip"), PICK_ZIP)));
        // Each press passes a new listener, which GlassesStatus.request stores in place of the
        // previous one.
        root.addView(button(getString(R.string.home_report), v -> status.request(this, result -> {
            new AlertDialog.Builder(this).setTitle(R.string.home_report).setMessage(((LinkResult) result).text)
                    .setPositiveButton(R.string.close, null).show();
            return Unit.INSTANCE;
        })));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    /** The lists are read again each time, as the importer and the player change them. */
    @Override protected void onResume() {
        super.onResume();
        // Rows are cleared first, so repeated resumes do not duplicate them.
        projectRows.removeAllViews();
        List<Project> projects = store.projects();
        for (Project project : projects) {
            // The row shows the project name but passes the folder id, which is what the click
            // handler receives.
            projectRows.addView(button(project.name, new ActionClickListener(this, new ProjectEntry(project.id), 4)));
        }
        if (projects.isEmpty()) {
            projectRows.addView(text(getString(R.string.home_no_projects), 14));
        }
        fileRows.removeAllViews();
        File folder = getExternalFilesDir(null);
        // The app-specific external folder; only files ending in .zip in any letter case count, so
        // BUNDLE.ZIP also counts.
        File[] files = folder == null ? null : folder.listFiles(f -> f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith(".zip"));
        if (files == null || files.length == 0) {
            // The message names the folder so the user knows where to copy zips; a missing folder
            // shows as "null".
            fileRows.addView(text(getString(R.string.home_no_files, String.valueOf(folder)), 14));
            return;
        }
        Arrays.sort(files, new FileNameComparator());
        for (File file : files) {
            fileRows.addView(button(file.getName(), new ActionClickListener(this, file, 3)));
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_ZIP) {
            // A cancelled or empty pick still reaches the recorder, as a null Uri.
            new EventDropRecorder(this, 1).onActivityResult(resultCode == RESULT_OK && data != null ? data.getData() : null);
        }
    }

    private TextView text(String text, int sizeSp) {
        TextView view = new TextView(this);
        view.setText(text);
        // setTextSize with one argument takes scaled pixels (sp).
        view.setTextSize(sizeSp);
        return view;
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
