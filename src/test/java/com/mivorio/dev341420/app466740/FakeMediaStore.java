/*
 * Content provider whose rows live in memory. insert records the values, creates a temp file and
 * registers it as the output stream for the returned row URI, so content written through the
 * resolver lands in that file. update and getType find a row by the id in its URI.
 */
package com.mivorio.dev341420.app466740;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the device's media store (authority "media"), which Robolectric does not have.
 * Keeps each inserted row's values and a file for its content.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Parallel lists: row i's values and file sit at index i, and its URI id is i + 1.
     */
    final List<ContentValues> rows = new ArrayList<>();
    final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stored as a copy, so later changes to the caller's values don't alter the row.
        rows.add(new ContentValues(values));
        final File file;
        try {
            file = File.createTempFile("media", ".bin");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.add(file);
        // The id is the list size after the add, so the first insert gets id 1 and row() maps it
        // back to index 0.
        Uri row = ContentUris.withAppendedId(uri, rows.size());
        // The row's content goes to its file.
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return row;
    }

    private int row(Uri uri) {
        return (int) ContentUris.parseId(uri) - 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Merges into the stored row and reports one row changed; an id with no row throws from
        // the list.
        rows.get(row(uri)).putAll(values);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return rows.get(row(uri)).getAsString("mime_type");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
