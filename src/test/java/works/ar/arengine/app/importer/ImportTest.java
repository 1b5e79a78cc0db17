/*
 * Tests of the zip importer, which copies a picked or viewed zip into the project store and then
 * opens the player, or shows an error. Each run starts `ImportActivity` with an ACTION_VIEW
 * intent, waits for its "import" thread through `HomeTest.idleAfter`, and then checks the started
 * activity, the store folder and the cache folder. Zips are built in memory by `zip` and, for the
 * damaged cases, edited byte by byte at offsets located with `lastIndexOf`. `room` runs before
 * every test and gives the store free space, so only the NO_SPACE case runs out of room.
 */
package works.ar.arengine.app.importer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import app.bundle.ImportError;

import com.qode.dradatra.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import projects.ProjectStore;
import works.ar.arengine.app.HomeTest;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * A minimal valid project: format 1, an id and a name.
     */
    static final String GOOD = "{\"format\":1,\"id\":\"p1\",\"name\":\"Demo\",\"created\":\"2026-01-01\"}";
    final Application app = RuntimeEnvironment.getApplication();
    File store;

    /**
     * Registers 1000 blocks for the store, all of them free and available, so the importer's
     * free-space check passes unless a test changes this.
     */
    @Before public void room() {
        store = new ProjectStore(app).directory;
        ShadowStatFs.registerStats(store, 1000, 1000, 1000);
    }

    /**
     * A zip with a folder entry and a nested file ends up as a single project folder with both
     * files, and the importer finishes after starting the player.
     */
    @Test public void importsZipIntoStoreAndOpensPlayer() throws Exception {
        ImportActivity activity = run(Uri.fromFile(file("good.zip", zip("project.json", GOOD, "media/", null, "media/a.txt", "hello"))));
        Intent player = shadowOf(activity).getNextStartedActivity();
        // The folder name is chosen by the importer, so it is read from the player intent and not
        // assumed.
        String id = player.getStringExtra("project");
        assertEquals("works.ar.arengine.app.player.PlayerActivity", player.getComponent().getClassName());
        assertEquals(GOOD, FilesKt.readText(new File(store, id + "/project.json"), Charsets.UTF_8));
        assertEquals("hello", FilesKt.readText(new File(store, id + "/media/a.txt"), Charsets.UTF_8));
        assertArrayEquals(new String[]{id}, store.list());
        assertTrue(activity.isFinishing());
        // An empty cache folder shows that the importer removed its temporary files.
        assertEquals(0, app.getCacheDir().list().length);
    }

    /**
     * An installed project whose project.json has the same id "p1" is replaced in place: the
     * folder name and viewer-scale.txt are kept, and files missing from the zip are removed.
     */
    @Test public void zipOfInstalledProjectReplacesItKeepingViewerScale() throws Exception {
        File installed = new File(store, "old-id");
        installed.mkdirs();
        FilesKt.writeText(new File(installed, "project.json"), "{\"id\":\"p1\",\"name\":\"Old\"}", Charsets.UTF_8);
        FilesKt.writeText(new File(installed, "viewer-scale.txt"), "70", Charsets.UTF_8);
        FilesKt.writeText(new File(installed, "stale.txt"), "x", Charsets.UTF_8);
        ImportActivity activity = run(Uri.fromFile(file("new.zip", zip("project.json", GOOD))));
        assertEquals("old-id", shadowOf(activity).getNextStartedActivity().getStringExtra("project"));
        assertArrayEquals(new String[]{"old-id"}, store.list());
        assertEquals(GOOD, FilesKt.readText(new File(installed, "project.json"), Charsets.UTF_8));
        assertEquals("70", FilesKt.readText(new File(installed, "viewer-scale.txt"), Charsets.UTF_8));
        assertTrue(!new File(installed, "stale.txt").exists());
    }

    /**
     * Each case pairs an expected error with the zip bytes that should cause it; after every
     * failed import the store and cache must both be empty and no activity may have started.
     */
    @Test public void eachBrokenRuleShowsItsErrorAndLeavesNothing() throws Exception {
        byte[] link = zip("project.json", GOOD, "link", "project.json");
        // Finds the central-directory header of the last entry, "link", by its signature.
        int cd = lastIndexOf(link, new byte[]{'P', 'K', 1, 2});
        // Under the zip standard, offset 5 is the high byte of "version made by" and 3 marks a
        // Unix host; offset 41 is the top byte of the external attributes, where 0xA1 sets the
        // symbolic-link file type in the Unix mode.
        link[cd + 5] = 3;
        link[cd + 41] = (byte) 0xa1;
        byte[] lying = zip("project.json", "{" + " ".repeat(1000000) + "}");
        // The uncompressed size is a four-byte little-endian field at offset 24; 1000002 is
        // 0x000F4242, and zeroing the byte at offset 26 turns it into 0x4242.
        lying[lastIndexOf(lying, new byte[]{'P', 'K', 1, 2}) + 26] = 0; // the central directory claims 16962 bytes, not 1000002
        // 2049 empty files, one more than a limit of 2048; even slots hold names and odd slots
        // hold "" rather than null, so each entry is a file, not a folder.
        String[] many = new String[2 * 2049];
        for (int i = 0; i < many.length; i += 2) {
            many[i] = "f" + i;
            many[i + 1] = "";
        }
        // The second EMPTY case is a bare 22-byte end-of-central-directory record that lists zero
        // entries.
        Object[][] cases = {
                {ImportError.EMPTY, new byte[0]},
                {ImportError.EMPTY, new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
                {ImportError.NOT_A_ZIP, "hello".getBytes(StandardCharsets.UTF_8)},
                {ImportError.NOT_A_PROJECT, zip("readme.txt", "hi")},
                {ImportError.NOT_A_PROJECT, zip("project.json", "{\"id\":\"p1\"}")},
                {ImportError.UNSAFE_PATH, zip("project.json", GOOD, "../evil.txt", "x")},
                {ImportError.LINK_ENTRY, link},
                {ImportError.DUPLICATE, zip("project.json", GOOD, "a.txt", "1", "./a.txt", "2")},
                {ImportError.TOO_MANY_ENTRIES, zip(many)},
                {ImportError.TOO_BIG, zip("project.json", "{" + " ".repeat(1000000) + "}")},
                {ImportError.TOO_BIG, lying},
                {ImportError.DAMAGED, zip("project.json", "not json")},
                {ImportError.NEWER_FORMAT, zip("project.json", "{\"format\":2,\"name\":\"Demo\"}")},
                {ImportError.NO_SPACE, zip("project.json", GOOD)},
                {ImportError.UNREADABLE, null},
        };
        // `case.zip` is rewritten for every case, and each run gets a new activity.
        for (Object[] c : cases) {
            ImportError error = (ImportError) c[0];
            // The zero-space stats set here stay registered for every case after this one, which
            // is why NO_SPACE comes after all the content checks.
            if (error == ImportError.NO_SPACE) {
                ShadowStatFs.registerStats(store, 1000, 0, 0);
            }
            // A null entry points at a file that is never written, so opening it fails.
            Uri uri = Uri.fromFile(c[1] == null ? new File(app.getFilesDir(), "missing.zip") : file("case.zip", (byte[]) c[1]));
            ImportActivity activity = run(uri);
            String shown = activity.message.getText().toString();
            // Each error must have a string resource named "import_" plus its lower-case name; the
            // message starts with that text followed by a blank line.
            int text = app.getResources().getIdentifier("import_" + error.name().toLowerCase(), "string", app.getPackageName());
            assertTrue(error + ": " + shown, shown.startsWith(activity.getString(text) + "\n\n"));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(0, store.list().length);
            assertEquals(0, app.getCacheDir().list().length);
        }
    }

    /**
     * Presses cancel while the importer's thread is blocked mid-copy, then releases the thread;
     * the import must end without a project, without temporary files and without starting the
     * player.
     */
    @Test public void cancelClosesQuietlyAndLeavesNothing() throws Exception {
        CountDownLatch cancelled = new CountDownLatch(1);
        Uri uri = Uri.parse("content://picked/doc.zip");
        // The second read waits for the cancel, so the importer is in the middle of the copy when it comes.
        InputStream slow = new FilterInputStream(new ByteArrayInputStream(zip("project.json", GOOD))) {
            // Counts reads; only the first read goes through before the latch opens.
            int reads;

            @Override public int read(byte[] b, int off, int len) throws IOException {
                if (reads++ > 0) {
                    try {
                        cancelled.await();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                // Reads are capped at 10 bytes, so even this small zip needs many reads and the
                // copy cannot finish in the first one.
                return super.read(b, off, Math.min(len, 10));
            }
        };
        shadowOf(app.getContentResolver()).registerInputStream(uri, slow);
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // The click runs on the test thread while the import thread is held in `await`, so the
        // cancel always arrives during the copy.
        HomeTest.click(activity, activity.getString(R.string.cancel));
        cancelled.countDown();
        HomeTest.idleAfter("import");
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, store.list().length);
        assertEquals(0, app.getCacheDir().list().length);
    }

    /**
     * Starts the importer on a URI and waits until its thread has finished and the results on the
     * main thread have run.
     */
    ImportActivity run(Uri uri) throws Exception {
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        HomeTest.idleAfter("import");
        return activity;
    }

    /**
     * Writes into the app's files folder; reusing a name overwrites the earlier file.
     */
    File file(String name, byte[] bytes) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A zip of name/content pairs; a null content makes a folder entry. */
    static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                if (entries[i + 1] != null) {
                    out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Searches backwards from the end and compares only the first four bytes of `part`; the loop
     * has no lower bound, so callers must pass a signature that is present.
     */
    static int lastIndexOf(byte[] data, byte[] part) {
        for (int i = data.length - part.length; ; i--) {
            if (data[i] == part[0] && data[i + 1] == part[1] && data[i + 2] == part[2] && data[i + 3] == part[3]) {
                return i;
            }
        }
    }
}
