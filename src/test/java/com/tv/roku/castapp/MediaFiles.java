/*
 * Serves MediaStore queries from the real files on disk for image, video and audio. The kind comes
 * from the URI. Files are gathered by ending under ROOT, ordered by path, then narrowed by the
 * "like ?" argument and, for a DESC sort, reordered by modification time. Each row fills only the
 * requested columns. MISNAMED lets a test make a file's display and folder names differ from its
 * path. Writes are unsupported.
 */
package com.tv.roku.castapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone's media index for the tests: answers MediaStore's image, video and audio queries
 * from the real files under /storage/emulated/0, with their projection, "_data like ?" selection
 * and "... DESC" sort order (newest first by the file's time; else by path).
 */
public class MediaFiles extends ContentProvider {
    static final File ROOT = new File("/storage/emulated/0");
    /** Paths whose row gives a folder and file name that are not in the path. */
    static final Set<String> MISNAMED = new HashSet<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The second path segment names the kind. For example, external/images/media gives
        // "images". Any kind besides images and video is served as .mp3 files.
        String kind = uri.getPathSegments().get(1);
        String ending = kind.equals("images") ? ".png" : kind.equals("video") ? ".mp4" : ".mp3";
        List<File> files = new ArrayList<>();
        collect(ROOT, ending, files);
        // Path order gives a fixed starting order. The later time sort is stable, so files with
        // equal times keep this order.
        files.sort(Comparator.comparing(File::getPath));
        if (selection != null && selection.contains("like ?")) {
            // Only the first argument is used. Its % wildcards are dropped and any path containing
            // the rest is kept. For example, "%/DCIM/%" keeps paths containing "/DCIM/".
            String part = selectionArgs[0].replace("%", "");
            files.removeIf(file -> !file.getPath().contains(part));
        }
        if (sortOrder != null && sortOrder.endsWith("DESC")) {
            files.sort(Comparator.comparingLong(File::lastModified).reversed());
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : files) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_data":
                        row[i] = file.getPath();
                        break;
                    case "_display_name":
                        row[i] = MISNAMED.contains(file.getPath()) ? "Unnamed" : file.getName();
                        break;
                    case "bucket_display_name":
                        row[i] = MISNAMED.contains(file.getPath()) ? "Unsorted" : file.getParentFile().getName();
                        break;
                    case "title":
                        // The title is the name up to its last dot. Every collected file ends in
                        // an extension with a dot, so the cut always succeeds.
                        row[i] = file.getName().substring(0, file.getName().lastIndexOf('.'));
                        break;
                    default:
                        // An unknown column fails the query loudly instead of returning an empty
                        // value.
                        throw new IllegalArgumentException("no column " + projection[i]);
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File dir, String ending, List<File> files) {
        // listFiles gives null for a missing or unreadable directory, and that branch is then
        // skipped.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    collect(child, ending, files);
                } else if (child.getName().endsWith(ending)) {
                    files.add(child);
                }
            }
        }
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded. It needs no setup, because each query
        // reads the disk afresh.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
