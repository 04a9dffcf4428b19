package com.smart.mobile.lin.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri into a file path.
 */
public final class FilePathResolver {

    /**
     * A "file" Uri gives its own path and a "content" Uri the media store's data column; any
     * other Uri, or any failure, gives null.
     */
    public static String getPath(Context context, Uri uri) {
        try {
            // Case is ignored, and a Uri with no scheme matches neither branch and gives null.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                String[] projection = {MediaStore.MediaColumns.DATA};
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                try {
                    // An empty result gives null. Only the first row is read.
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing data column, is logged and gives null.
            e.printStackTrace();
        }
        return null;
    }
}
