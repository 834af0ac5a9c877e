/*
 * Copies each row of a media store cursor into a MediaObject, keeping the cursor's order.
 */
package elvador.jkhfsca.gvplayer.FrontEnd.utils;

import android.database.Cursor;
import android.provider.MediaStore;

import elvador.jkhfsca.gvplayer.FrontEnd.model.MediaObject;

import java.util.ArrayList;

public class Utils {

    public static ArrayList<MediaObject> extractMediaList(Cursor cursor, MediaType mediaType) {
        ArrayList<MediaObject> list = new ArrayList<>();
        // On an empty cursor moveToFirst is false, so no column is looked up and an empty list
        // comes back.
        if (cursor.moveToFirst()) {
            // The projection must include all three columns, because getColumnIndex gives -1 for a
            // missing one.
            int columnId = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int columnData = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int columnName = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            do {
                list.add(new MediaObject(cursor.getInt(columnId), cursor.getString(columnData),
                        cursor.getString(columnName)));
            } while (cursor.moveToNext());
        }
        return list;
    }
}
