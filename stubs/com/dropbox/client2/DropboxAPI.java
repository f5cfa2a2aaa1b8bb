// Stand-in for the Dropbox Core API v1 (com.dropbox.client2), which no registry serves. The account is a
// folder on this machine: the setting "picstitch.dropbox.dir" (a Java system property) names it, by default
// <java.io.tmpdir>/Dropbox. Paths ("/Photos/a.jpg") are taken under that folder; listing, thumbnails,
// downloads and uploads read and write its files. Calls need a linked session (an access token).
package com.dropbox.client2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {
    public static final String ROOT_SETTING = "picstitch.dropbox.dir";

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public static File rootDir() {
        return new File(System.getProperty(ROOT_SETTING, System.getProperty("java.io.tmpdir") + "/Dropbox"));
    }

    public SESS_T getSession() {
        return session;
    }

    /** Entries changed since the cursor ("" or null: all of them); the cursor is the newest change time. */
    public DeltaPage<Entry> delta(String cursor) throws DropboxException {
        File root = linkedRoot();
        long since = (cursor == null || cursor.isEmpty()) ? -1 : Long.parseLong(cursor);
        List<DeltaEntry<Entry>> entries = new ArrayList<DeltaEntry<Entry>>();
        long newest = Math.max(since, 0);
        List<File> files = new ArrayList<File>();
        collect(root, files);
        for (File f : files) {
            newest = Math.max(newest, f.lastModified());
            // Only files and folders with a newer modification time appear, and all results come
            // in one page; deletions are never reported, unlike the service, which lists a deleted
            // path with null metadata.
            if (f.lastModified() > since) {
                Entry e = entry(root, f, false);
                entries.add(new DeltaEntry<Entry>(e.path.toLowerCase(Locale.ROOT), e));
            }
        }
        return new DeltaPage<Entry>(since < 0, entries, Long.toString(newest), false);
    }

    /**
     * fileLimit, hash and rev are ignored and the current state is listed in full, where the
     * service caps the listing, answers "not modified" for a matching hash and can read an older
     * revision.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        File root = linkedRoot();
        File f = file(root, path);
        if (!f.exists()) throw new DropboxException("Not found: " + path);
        return entry(root, f, list);
    }

    public InputStream getThumbnailStream(String path, ThumbSize size, ThumbFormat format) throws DropboxException {
        File f = file(linkedRoot(), path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new DropboxException("No thumbnail: " + path);
        float scale = Math.min(1f, Math.min(size.width / (float) bounds.outWidth, size.height / (float) bounds.outHeight));
        Bitmap full = BitmapFactory.decodeFile(f.getPath());
        if (full == null) throw new DropboxException("No thumbnail: " + path);
        Bitmap thumb = Bitmap.createScaledBitmap(full, Math.max(1, Math.round(bounds.outWidth * scale)),
                Math.max(1, Math.round(bounds.outHeight * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(format.compressFormat, 90, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * rev is ignored, so the current file is always read, where the service can return an older
     * revision.
     */
    public Entry getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
        File root = linkedRoot();
        File f = file(root, path);
        if (!f.isFile()) throw new DropboxException("Not found: " + path);
        try (InputStream in = new FileInputStream(f)) {
            copy(in, os, f.length(), listener);
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        return entry(root, f, false);
    }

    /**
     * parentRev is ignored and the file is overwritten, where the service keeps both by renaming
     * the upload when parentRev is not the latest revision.
     */
    public Entry putFile(String path, InputStream is, long length, String parentRev, ProgressListener listener)
            throws DropboxException {
        File root = linkedRoot();
        File f = file(root, path);
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            copy(is, out, length, listener);
        } catch (IOException e) {
            throw new DropboxException(e);
        }
        return entry(root, f, false);
    }

    private File linkedRoot() throws DropboxException {
        if (session.getOAuth2AccessToken() == null) throw new DropboxException("Unlinked: no access token");
        File root = rootDir();
        if (!root.isDirectory()) throw new DropboxException("No Dropbox folder at " + root);
        return root;
    }

    private static File file(File root, String path) {
        return new File(root, path.startsWith("/") ? path.substring(1) : path);
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        Arrays.sort(children);
        for (File c : children) {
            out.add(c);
            if (c.isDirectory()) collect(c, out);
        }
    }

    private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
        byte[] buf = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            done += n;
            if (listener != null) listener.onProgress(done, total);
        }
        out.flush();
    }

    private static Entry entry(File root, File f, boolean list) {
        Entry e = new Entry();
        String rel = f.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
        e.path = rel.isEmpty() ? "/" : rel;
        e.isDir = f.isDirectory();
        e.bytes = e.isDir ? 0 : f.length();
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        e.modified = df.format(new Date(f.lastModified()));
        e.rev = Long.toHexString(f.lastModified());
        e.thumbExists = !e.isDir && isImage(f);
        if (e.isDir && list) {
            e.contents = new ArrayList<Entry>();
            File[] children = f.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File c : children) e.contents.add(entry(root, c, false));
            }
        }
        return e;
    }

    /** Like the service, thumbnails are offered by file type. */
    private static boolean isImage(File f) {
        String name = f.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")
                || name.endsWith(".bmp") || name.endsWith(".tif") || name.endsWith(".tiff");
    }

    public static class Entry {
        public long bytes;
        public String modified;
        public String path;
        public boolean isDir;
        public String rev;
        public boolean thumbExists;
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        /** The folder holding this entry, with a trailing slash: "/Photos/a.jpg" gives "/Photos/". */
        public String parentPath() {
            if (path.equals("/")) return "";
            return path.substring(0, path.lastIndexOf('/') + 1);
        }
    }

    public static class DeltaEntry<MD> {
        public final String lcPath;
        public final MD metadata;

        public DeltaEntry(String lcPath, MD metadata) {
            this.lcPath = lcPath;
            this.metadata = metadata;
        }
    }

    public static class DeltaPage<MD> {
        public final boolean reset;
        public final List<DeltaEntry<MD>> entries;
        public final String cursor;
        public final boolean hasMore;

        public DeltaPage(boolean reset, List<DeltaEntry<MD>> entries, String cursor, boolean hasMore) {
            this.reset = reset;
            this.entries = entries;
            this.cursor = cursor;
            this.hasMore = hasMore;
        }
    }

    public enum ThumbSize {
        /**
         * Only the 128x128 icon size exists here, while the service offers more sizes, and JPEG is
         * the only format, while the service also offers PNG.
         */
        ICON_128x128(128, 128);

        final int width;
        final int height;

        ThumbSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum ThumbFormat {
        JPEG(Bitmap.CompressFormat.JPEG);

        final Bitmap.CompressFormat compressFormat;

        ThumbFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
        }
    }
}
