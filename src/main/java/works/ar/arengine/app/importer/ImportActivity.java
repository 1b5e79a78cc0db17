/*
 * Shows a small progress screen while the project zip named by the launching intent is imported,
 * and shows the reason if the import fails. onCreate builds the layout in code, creates a
 * ProjectImporter over a ProjectStore, and starts a thread named "import" that runs the whole
 * import. That thread hands the ImportResult back to the UI thread through a DispatchRunnable. The
 * progress callback, the cancel check and the button's click handler are each given this activity.
 * showFailure swaps the progress bar for the error text and turns the button into Close.
 */
package works.ar.arengine.app.importer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.bundle.ClickActionHandler;
import app.bundle.DispatchRunnable;
import app.bundle.DispatchTask;
import app.bundle.ImportError;
import app.bundle.ProgressThrottleCallback;

import com.qode.dradatra.R;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Ref;
import projects.ProjectStore;

/** Imports the zip the intent names into the store off the main thread, then opens it in the player. */
public final class ImportActivity extends Activity {
    /** The text of each ImportError before CANCELLED, in their order. */
    private static final int[] ERROR_TEXTS = {R.string.import_empty, R.string.import_not_a_zip, R.string.import_not_a_project, R.string.import_unsafe_path, R.string.import_link_entry, R.string.import_duplicate, R.string.import_too_many_entries, R.string.import_too_big, R.string.import_damaged, R.string.import_newer_format, R.string.import_no_space, R.string.import_unreadable};

    /**
     * Atomic, so a value written on one thread is seen by another without a lock.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public TextView message;
    public ProgressBar progress;
    private Button button;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 24 dp converted to pixels; with a density of 2.0 the padding is 48 px on every side.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        message = new TextView(this);
        message.setText(R.string.import_copying);
        progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progress.setIndeterminate(true);
        button = new Button(this);
        button.setText(R.string.cancel);
        button.setOnClickListener(new ClickActionHandler(this, 0));
        root.addView(message);
        root.addView(progress);
        root.addView(button);
        setContentView(root);
        Uri uri = getIntent().getData();
        // Without a data Uri there is nothing to import, so the failure shows at once and no
        // thread is started; the text argument is null, so the message comes from ERROR_TEXTS.
        if (uri == null) {
            showFailure(ImportError.UNREADABLE, null, "no data");
            return;
        }
        ProjectImporter importer = new ProjectImporter(getApplicationContext(), new ProjectStore(this));
        ProgressThrottleCallback onProgress = new ProgressThrottleCallback(new Ref.LongRef(), this);
        DispatchTask isCancelled = new DispatchTask(this, 0);
        // All of the importing runs on this thread; only the finished ImportResult crosses back to
        // the UI thread, wrapped in a DispatchRunnable.
        new Thread(() -> runOnUiThread(new DispatchRunnable(this, importer.run(uri, onProgress, isCancelled), 0)), "import").start();
    }

    /** Shows why the import failed ([text] in place of the error's own text when given); the button then just closes. */
    public final void showFailure(ImportError error, String text, String detail) {
        progress.setVisibility(View.GONE);
        // The error text is looked up by ordinal, so ERROR_TEXTS must hold a string for every
        // ImportError value that can reach here without a text, in declaration order; the first
        // value maps to R.string.import_empty. A non-null text skips the lookup.
        message.setText((text != null ? text : getString(ERROR_TEXTS[error.ordinal()])) + "\n\n" + detail);
        button.setText(R.string.close);
    }
}
