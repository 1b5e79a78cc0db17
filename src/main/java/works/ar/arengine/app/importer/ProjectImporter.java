/*
 * Turns a document Uri into an installed project through five ordered steps in run: copy the bytes
 * to a cache file, scan the raw central directory, inspect the manifest and the free space, unpack
 * into a staging folder, and install by renaming. Each step signals a problem by throwing
 * PackageException with an ImportError. run turns that, or any other IOException or
 * RuntimeException, into ImportFailed, and its finally block deletes the cache copy and the
 * staging folder. The progress callback and the cancel function pass through copy, unpack and
 * pump, the one loop that moves bytes and enforces every size limit.
 */
package works.ar.arengine.app.importer;

import static app.bundle.PackageLimits.MAX_DOCUMENT_BYTES;
import static app.bundle.PackageLimits.MAX_DRADATRA_JSON_BYTES;
import static app.bundle.PackageLimits.MAX_ENTRIES;
import static app.bundle.PackageLimits.MAX_MANIFEST_BYTES;
import static app.bundle.PackageLimits.MAX_UNPACKED_BYTES;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.util.Log;

import app.bundle.DispatchCallback;
import app.bundle.EventDropRecorder;
import app.bundle.ImportError;
import app.bundle.ImportFailed;
import app.bundle.ImportOk;
import app.bundle.ImportStage;
import app.bundle.PackageException;
import app.bundle.PackageInfo;
import app.bundle.ProgressThrottleCallback;
import app.bundle.ViewerScaleWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.json.JSONException;
import org.json.JSONObject;
import project.Project;
import projects.ProjectStore;
import result.ImportResult;

/**
 * Copies a project zip, checks it against the package limits (PackageLimits), unpacks it and
 * installs it in the store: over the installed project it matches, or under a new id.
 */
public final class ProjectImporter {
    public final Context context;
    public final ProjectStore store;

    public ProjectImporter(Context context, ProjectStore store) {
        this.context = context;
        this.store = store;
    }

    /** Never throws: every failure, a cancel included, comes back as ImportFailed, and leaves no files behind. */
    public final ImportResult run(Uri uri, ProgressThrottleCallback progress, Function0 cancelled) {
        // A random name per run, so each run gets its own copy in the cache directory.
        File copy = new File(context.getCacheDir(), "import-" + UUID.randomUUID() + ".zip");
        // Staging sits inside the store directory behind a leading dot, so install can finish with
        // a plain renameTo inside that one directory.
        File staging = new File(store.directory, ".staging-" + UUID.randomUUID());
        try {
            copy(uri, copy, progress, cancelled);
            // scan runs before ZipFile opens the copy, so unsafe paths, link entries, duplicates
            // and oversized totals are rejected before any file is written.
            long unpacked = scan(copy);
            try (ZipFile zip = new ZipFile(copy)) {
                // inspect runs before unpack, so a missing manifest, a newer format or too little
                // free space fails before anything is unpacked.
                JSONObject manifest = inspect(zip, unpacked);
                unpack(zip, staging, unpacked, progress, cancelled);
                return new ImportOk(install(manifest, staging));
            }
        } catch (PackageException e) {
            return new ImportFailed(e.error, e.getMessage());
        } catch (IOException | RuntimeException e) {
            // Anything unexpected counts as a damaged package, unless its text shows a full disk.
            PackageException failure = failure(e, ImportError.DAMAGED);
            return new ImportFailed(failure.error, failure.getMessage());
        } finally {
            // After a successful install the staging folder has already been renamed into the
            // store, so deleting it here finds nothing and the installed project stays.
            copy.delete();
            FilesKt.deleteRecursively(staging);
        }
    }

    /** A zip needs random access, so the document is copied first. */
    private void copy(Uri uri, File copy, ProgressThrottleCallback progress, Function0 cancelled) throws PackageException {
        // May be -1, which the progress callback then receives as the total.
        long size = size(uri);
        long copied;
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new FileNotFoundException("no stream for " + uri);
            }
            // pump stops one byte past MAX_DOCUMENT_BYTES, so a larger document is detected
            // without copying all of it.
            copied = pump(in, out, MAX_DOCUMENT_BYTES, cancelled, count -> progress.invoke(ImportStage.COPYING, count, size));
            if (copied > MAX_DOCUMENT_BYTES) {
                throw new PackageException(ImportError.TOO_BIG, "the file is over " + MAX_DOCUMENT_BYTES + " bytes");
            }
        } catch (IOException | RuntimeException e) {
            // Failures to open or read the document are UNREADABLE unless the text shows a full
            // disk.
            throw failure(e, ImportError.UNREADABLE);
        }
        // Checked after the stream is closed; a zero-byte document gets its own error instead of
        // failing later as not a zip.
        if (copied == 0) {
            throw new PackageException(ImportError.EMPTY, "the file is empty");
        }
    }

    /** The size the provider gives, or -1 when it gives none. */
    private long size(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // A file Uri is measured directly; File.length gives 0 for a missing file.
            return new File(uri.getPath()).length();
        }
        // Providers list their size in OpenableColumns.SIZE; a null cursor, no row or a null value
        // all fall through to -1.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException ignored) {
        }
        return -1L;
    }

    /**
     * Reads the central directory by hand, as java.util.zip shows neither link entries nor
     * duplicate names; returns the unpacked size.
     */
    private static long scan(File copy) throws PackageException {
        long unpacked = 0;
        try (RandomAccessFile file = new RandomAccessFile(copy, "r")) {
            // The end-of-central-directory record is 22 bytes and may be followed by a comment of
            // up to 65535 bytes, so the record must start within the last 65557 bytes.
            int tail = (int) Math.min(file.length(), 65557);
            ByteBuffer end = read(file, file.length() - tail, tail);
            int at = tail - 22;
            // Searches backwards from the last place a 22-byte record fits, for the
            // end-of-central-directory signature.
            while (at >= 0 && end.getInt(at) != 0x06054b50) {
                at--;
            }
            if (at < 0) {
                throw new PackageException(ImportError.NOT_A_ZIP, "no end of central directory");
            }
            // At offset 10 of that record is the total entry count, an unsigned 16-bit value.
            int count = end.getShort(at + 10) & 0xffff;
            if (count == 0) {
                throw new PackageException(ImportError.EMPTY, "the zip has no entries");
            }
            if (count > MAX_ENTRIES) {
                throw new PackageException(ImportError.TOO_MANY_ENTRIES, count + " entries, at most " + MAX_ENTRIES);
            }
            // Offset 16 holds where the central directory starts (read unsigned) and offset 12 its
            // length in bytes.
            ByteBuffer cd = read(file, end.getInt(at + 16) & 0xffffffffL, end.getInt(at + 12));
            Set<String> names = new HashSet<>();
            for (int i = 0, p = 0; i < count; i++) {
                // Each central directory header must start with its signature; a mismatch means
                // the count or the offsets do not describe this file.
                if (cd.getInt(p) != 0x02014b50) {
                    throw new PackageException(ImportError.NOT_A_ZIP, "bad central directory");
                }
                // The file name starts 46 bytes into the header, and its length is at offset 28.
                int nameLength = cd.getShort(p + 28) & 0xffff;
                String name = new String(cd.array(), p + 46, nameLength, StandardCharsets.UTF_8);
                // Rejects absolute paths, drive letters such as "C:x", backslashes, NUL and any
                // ".." segment; wrapping in slashes catches ".." at the start, the end or alone,
                // so "a/../b" becomes "/a/../b/" and fails while "a..b" passes.
                if (name.startsWith("/") || name.matches("(?s)[A-Za-z]:.*") || name.indexOf('\\') >= 0 || name.indexOf('\0') >= 0 || ("/" + name + "/").contains("/../")) {
                    throw new PackageException(ImportError.UNSAFE_PATH, name);
                }
                // Made on Unix (3) with the file type S_IFLNK in the upper half of the attributes.
                if ((cd.get(p + 5) & 0xff) == 3 && ((cd.getInt(p + 38) >>> 16) & 0xf000) == 0xa000) {
                    throw new PackageException(ImportError.LINK_ENTRY, name);
                }
                // Names are compared after normalising, so "dir/" and "dir", or "./a/b" and
                // "a//b", count as the same path.
                if (!names.add(normalise(name))) {
                    throw new PackageException(ImportError.DUPLICATE, name);
                }
                // Offset 24 holds the declared uncompressed size, read unsigned; unpack later
                // checks that each entry really has that size, so this sum bounds what is written.
                unpacked += cd.getInt(p + 24) & 0xffffffffL;
                // The next header follows the name, the extra field (length at offset 30) and the
                // comment (length at offset 32).
                p += 46 + nameLength + (cd.getShort(p + 30) & 0xffff) + (cd.getShort(p + 32) & 0xffff);
            }
        } catch (IOException | RuntimeException e) {
            // A truncated or malformed directory surfaces here, for example as an index past the
            // end of a buffer, and is reported as not a zip.
            throw new PackageException(ImportError.NOT_A_ZIP, String.valueOf(e));
        }
        if (unpacked > MAX_UNPACKED_BYTES) {
            throw new PackageException(ImportError.TOO_BIG, "unpacked it is " + unpacked + " bytes, at most " + MAX_UNPACKED_BYTES);
        }
        return unpacked;
    }

    /** The path an entry unpacks to: no empty or "." segments, no trailing slash. */
    private static String normalise(String name) {
        StringBuilder path = new StringBuilder();
        // Empty parts come from leading, doubled or trailing slashes; "./a//b/" gives a, b and so
        // "a/b".
        for (String part : name.split("/")) {
            if (!part.isEmpty() && !part.equals(".")) {
                path.append(path.length() == 0 ? "" : "/").append(part);
            }
        }
        return path.toString();
    }

    private static ByteBuffer read(RandomAccessFile file, long at, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(at);
        file.readFully(bytes);
        // Zip header fields are little-endian, so every getShort and getInt on these buffers reads
        // them in that order.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Checks project.json, dradatra.json and the room in the store; returns project.json. */
    private JSONObject inspect(ZipFile zip, long unpacked) throws PackageException, IOException {
        ZipEntry manifestEntry = zip.getEntry("project.json");
        if (manifestEntry == null || manifestEntry.isDirectory()) {
            throw new PackageException(ImportError.NOT_A_PROJECT, "no project.json");
        }
        JSONObject manifest = json(zip, manifestEntry, MAX_MANIFEST_BYTES);
        String name = manifest.optString("name");
        if (name.isEmpty()) {
            throw new PackageException(ImportError.NOT_A_PROJECT, "project.json has no name");
        }
        // A manifest without "format" is read as format 1.
        int format = manifest.optInt("format", 1);
        if (format > 1) {
            throw new PackageException(ImportError.NEWER_FORMAT, "format " + format + ", this app reads 1");
        }
        ZipEntry dradatra = zip.getEntry("dradatra.json");
        if (dradatra != null) {
            // dradatra.json is optional; it is parsed only to check its size and that it is valid
            // JSON, and the result is dropped.
            json(zip, dradatra, MAX_DRADATRA_JSON_BYTES);
        }
        // The declared unpacked total is compared with the space left in the store's filesystem.
        long free = new StatFs(store.directory.getPath()).getAvailableBytes();
        if (free < unpacked) {
            throw new PackageException(ImportError.NO_SPACE, unpacked + " bytes needed, " + free + " free");
        }
        Log.i("DradaTra", "import: " + new PackageInfo(name, manifest.optString("id", null), dradatra != null, manifest.optString("thumbnail", null), zip.size(), unpacked));
        return manifest;
    }

    private static JSONObject json(ZipFile zip, ZipEntry entry, long limit) throws PackageException, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip's size is only a claim, so the read stops one byte past the limit as well.
        try (InputStream in = zip.getInputStream(entry)) {
            // The declared size is tested first and the actual read second, so both a large
            // declared size and a larger stream fail as TOO_BIG.
            if (entry.getSize() > limit || pump(in, bytes, limit, () -> false, count -> null) > limit) {
                throw new PackageException(ImportError.TOO_BIG, entry.getName() + " is over " + limit + " bytes");
            }
            // A file that is not JSON throws JSONException, which becomes DAMAGED below.
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (JSONException e) {
            throw new PackageException(ImportError.DAMAGED, entry.getName() + ": " + e.getMessage());
        }
    }

    private static void unpack(ZipFile zip, File staging, long total, ProgressThrottleCallback progress, Function0 cancelled) throws PackageException, IOException {
        EventDropRecorder sink = new EventDropRecorder(progress, 0);
        long done = 0;
        for (ZipEntry entry : Collections.list(zip.entries())) {
            // Entry names were already checked by scan for absolute paths and ".." segments, so
            // the target stays under staging.
            File target = new File(staging, entry.getName());
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            // Parents are made for every file, because a zip need not list its directories.
            target.getParentFile().mkdirs();
            CRC32 crc = new CRC32();
            long start = done;
            // The CRC is computed over the bytes as they are written, so no second read is needed.
            try (InputStream in = zip.getInputStream(entry); OutputStream out = new CheckedOutputStream(new FileOutputStream(target), crc)) {
                // Progress covers the whole package: with entries of 100 and 50 bytes, 20 bytes
                // into the second reports 120 of 150.
                done += pump(in, out, entry.getSize(), cancelled, count -> sink.invoke(start + (Long) count, total));
            }
            // pump stops one byte past the declared size, so a longer entry shows up as a size
            // mismatch, and a shorter one does too.
            if (done - start != entry.getSize() || crc.getValue() != entry.getCrc()) {
                throw new PackageException(ImportError.DAMAGED, entry.getName() + " does not match its size or checksum");
            }
        }
    }

    /** Replaces the installed project the package matches (DispatchCallback kind 0), or adds it under a new id. */
    private Project install(JSONObject manifest, File staging) throws PackageException {
        DispatchCallback matches = new DispatchCallback(ProjectStore.project("", manifest), 0);
        // The first installed project that matches is replaced; if none matches, the package is
        // added as new.
        for (Project installed : store.projects()) {
            if (Boolean.TRUE.equals(matches.invoke(installed))) {
                File dir = new File(store.directory, installed.id);
                // The viewer scale the user set is kept unless the package brings its own.
                new ViewerScaleWriter(2, this, ProjectImporter.class, "keepViewerScale", "keepViewerScale(Ljava/io/File;Ljava/io/File;)V").invoke(dir, staging);
                // The installed folder is renamed aside first, so it can be restored if the staged
                // folder cannot take its place.
                File old = new File(store.directory, ".old-" + UUID.randomUUID());
                move(dir, old);
                try {
                    move(staging, dir);
                } catch (PackageException e) {
                    // Puts the previous project back before passing the failure on, so a failed
                    // swap leaves the store as it was.
                    move(old, dir);
                    throw e;
                }
                // The old copy is removed only once the new folder is in place.
                FilesKt.deleteRecursively(old);
                // The replaced project keeps its existing id.
                return ProjectStore.project(installed.id, manifest);
            }
        }
        String id = UUID.randomUUID().toString();
        move(staging, new File(store.directory, id));
        return ProjectStore.project(id, manifest);
    }

    /** Copies [in] to [out] until its end or one byte past [limit], checking [cancelled] and telling [step] the count after each chunk within the limit; returns the count. */
    private static long pump(InputStream in, OutputStream out, long limit, Function0 cancelled, Function1 step) throws PackageException, IOException {
        byte[] buffer = new byte[65536];
        long count = 0;
        // Each read asks for at most limit + 1 - count bytes, so the total never passes limit + 1;
        // with a limit of 10 the first read asks for up to 11, and 11 bytes end the loop.
        for (int n; count <= limit && (n = in.read(buffer, 0, (int) Math.min(buffer.length, limit + 1 - count))) != -1; ) {
            out.write(buffer, 0, n);
            count += n;
            // The cancel check runs after every chunk, so a cancel takes effect within one buffer
            // of 64 KiB.
            if (Boolean.TRUE.equals(cancelled.invoke())) {
                throw new PackageException(ImportError.CANCELLED, "cancelled");
            }
            if (count <= limit) {
                step.invoke(count);
            }
        }
        return count;
    }

    private static void move(File from, File to) throws PackageException {
        // A failed rename is reported as NO_SPACE.
        if (!from.renameTo(to)) {
            throw new PackageException(ImportError.NO_SPACE, from.getName() + " could not be moved to " + to.getName());
        }
    }

    /** A full disk is NO_SPACE whatever the step; any other fault is [otherwise]. */
    private static PackageException failure(Exception e, ImportError otherwise) {
        String text = String.valueOf(e);
        // Decided only from the exception's text, since the same disk-full condition can arise
        // from any step.
        return new PackageException(text.contains("ENOSPC") || text.contains("No space left") ? ImportError.NO_SPACE : otherwise, text);
    }
}
