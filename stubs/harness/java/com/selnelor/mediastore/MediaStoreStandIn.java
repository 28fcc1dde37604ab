/*
 * Stand-in for the phone's media store (the platform's MediaProvider, authority "media"), which
 * Robolectric does not have: without it every MediaStore query of the app returns null. It answers
 * the calls the app makes (refesh.MediaScanTask / refesh.FileUtils): query of
 * Images/Video/Files EXTERNAL_CONTENT_URI with a projection of _data, date_added (and the other
 * columns below), selection "_data LIKE ?" or "_data=?" (or none), sort "<column> [asc|desc]"; and
 * delete with "_data=?". Like a media scanner that has indexed the whole external storage, it
 * lists the media files found on disk at the time of the call: images by extension under
 * images, videos under video, both under files; date_added is the file's last-modified time in
 * seconds. Register it with Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 */
package com.selnelor.mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MediaStoreStandIn extends ContentProvider {

    private static final String[] IMAGE_EXT = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "dng", "heic"};
    private static final String[] VIDEO_EXT = {"mp4", "mov", "3gp", "mkv", "avi", "ts", "m4v", "webm"};
    private static final String[] DEFAULT_PROJECTION = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE};

    @Override
    public boolean onCreate() {
        return true;
    }

    /** 1 images, 2 video, 3 both (files), 0 not a media table. */
    private static int kindOf(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.contains("images")) return 1;
        if (seg.contains("video")) return 2;
        if (seg.contains("file") || seg.contains("files")) return 3;
        return 0;
    }

    private static String extension(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean in(String ext, String[] list) {
        for (String s : list) if (s.equals(ext)) return true;
        return false;
    }

    private static boolean isKind(File f, int kind) {
        String ext = extension(f);
        return ((kind & 1) != 0 && in(ext, IMAGE_EXT)) || ((kind & 2) != 0 && in(ext, VIDEO_EXT));
    }

    private static String mimeOf(File f) {
        String ext = extension(f);
        if (in(ext, IMAGE_EXT)) return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
        if (in(ext, VIDEO_EXT)) return ext.equals("mp4") || ext.equals("m4v") ? "video/mp4" : "video/" + ext;
        return null;
    }

    /** SQLite LIKE (ASCII case-insensitive, % any run, _ one character) as a regex. */
    private static Pattern likePattern(String like) {
        StringBuilder sb = new StringBuilder();
        for (char c : like.toCharArray()) {
            if (c == '%') sb.append(".*");
            else if (c == '_') sb.append('.');
            else sb.append(Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /** Files of this kind that match the selection. */
    private static List<File> select(int kind, String selection, String[] args) {
        List<File> out = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        Pattern like = null;
        String equals = null;
        if (selection != null) {
            String s = selection.replace(" ", "").toLowerCase(Locale.US);
            if (s.equals("_datalike?") && args != null && args.length > 0) {
                like = likePattern(args[0]);
                // walk only below the literal start of the pattern
                int cut = args[0].length();
                for (int i = 0; i < args[0].length(); i++) {
                    char c = args[0].charAt(i);
                    if (c == '%' || c == '_') { cut = i; break; }
                }
                File start = new File(args[0].substring(0, cut) + "x").getParentFile();
                while (start != null && !start.isDirectory()) start = start.getParentFile();
                if (start != null) root = start;
            } else if (s.equals("_data=?") && args != null && args.length > 0) {
                equals = args[0];
            } else {
                throw new IllegalArgumentException("selection not supported by the stand-in: " + selection);
            }
        }
        if (equals != null) {
            File f = new File(equals);
            if (f.isFile() && isKind(f, kind)) out.add(f);
            return out;
        }
        walk(root, kind, like, out);
        return out;
    }

    private static void walk(File dir, int kind, Pattern like, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                walk(f, kind, like, out);
            } else if (isKind(f, kind) && (like == null || like.matcher(f.getAbsolutePath()).matches())) {
                out.add(f);
            }
        }
    }

    private static Object column(File f, String col, int id) {
        if (MediaStore.MediaColumns._ID.equals(col)) return id;
        if (MediaStore.MediaColumns.DATA.equals(col)) return f.getAbsolutePath();
        if (MediaStore.MediaColumns.DATE_ADDED.equals(col) || MediaStore.MediaColumns.DATE_MODIFIED.equals(col))
            return f.lastModified() / 1000;
        if (MediaStore.MediaColumns.DISPLAY_NAME.equals(col)) return f.getName();
        if (MediaStore.MediaColumns.SIZE.equals(col)) return f.length();
        if (MediaStore.MediaColumns.MIME_TYPE.equals(col)) return mimeOf(f);
        throw new IllegalArgumentException("column not supported by the stand-in: " + col);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int kind = kindOf(uri);
        if (kind == 0) return null;
        List<File> files = select(kind, selection, selectionArgs);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getAbsolutePath().compareTo(b.getAbsolutePath());
            }
        });
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] parts = sortOrder.trim().split("\\s+");
            final boolean desc = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
            final String sortCol = parts[0];
            Collections.sort(files, new Comparator<File>() {
                @SuppressWarnings({"unchecked", "rawtypes"})
                @Override
                public int compare(File a, File b) {
                    int r = ((Comparable) column(a, sortCol, 0)).compareTo(column(b, sortCol, 0));
                    return desc ? -r : r;
                }
            });
        }
        String[] cols = projection != null ? projection : DEFAULT_PROJECTION;
        MatrixCursor cursor = new MatrixCursor(cols);
        for (int i = 0; i < files.size(); i++) {
            Object[] row = new Object[cols.length];
            for (int c = 0; c < cols.length; c++) row[c] = column(files.get(i), cols[c], i + 1);
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int kind = kindOf(uri);
        if (kind == 0) return 0;
        int n = 0;
        // Deleting a row of the media store deletes its file as well.
        for (File f : select(kind, selection, selectionArgs)) {
            if (f.delete()) n++;
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert is not used by the app");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not used by the app");
    }
}
