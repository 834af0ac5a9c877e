// Stand-in for Android's media provider (MediaStore, authority "media"), the host's part that Robolectric lacks.
// It indexes the video files under the system property media.root (default: the external storage directory)
// into SQLite anew on each request, and answers a thumbnail request with a plain placeholder image.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaProvider extends ContentProvider {
    private static final String VIDEO_NAME = "(?i).*\\.(mp4|m4v|3gp|mkv|webm|avi|mov)";
    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        scan();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("video");
        // The uri is ignored here: every query reads the one video table. The real provider picks
        // its table from the uri.
        return builder.query(mDatabase, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts,
                                                               CancellationSignal signal) throws FileNotFoundException {
        scan();
        if (DatabaseUtils.queryNumEntries(mDatabase, "video", "_id = ?", new String[]{uri.getLastPathSegment()}) == 0) {
            throw new FileNotFoundException("No video " + uri);
        }
        File thumbnail = new File(getContext().getCacheDir(), "thumbnail.png");
        if (!thumbnail.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(0x60, 0x7D, 0x8B));
            try (FileOutputStream out = new FileOutputStream(thumbnail)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        return new AssetFileDescriptor(
                ParcelFileDescriptor.open(thumbnail, ParcelFileDescriptor.MODE_READ_ONLY), 0, thumbnail.length());
    }

    private void scan() {
        mDatabase.delete("video", null, null);
        scan(new File(System.getProperty("media.root", Environment.getExternalStorageDirectory().getPath())));
    }

    private void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (file.getName().matches(VIDEO_NAME)) {
                mDatabase.execSQL("INSERT INTO video VALUES (?, ?, ?, ?, ?, ?)", new Object[]{
                        file.getPath().hashCode() & Integer.MAX_VALUE, file.getPath(), file.getName(),
                        folder.getPath().hashCode(), folder.getName(), file.lastModified()});
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the real provider reports a MIME type for media uris.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes do nothing here: insert gives null, and delete and update report no rows. The
        // real provider changes its records.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
