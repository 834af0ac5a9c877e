/*
 * Adapts a list of albums to two-line rows, with the bucket name above and the item count below.
 * The data comes later through setData. getCount reads that list, so setData must have run before
 * the adapter is given to a view.
 */
package elvador.jkhfsca.gvplayer.FrontEnd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import elvador.jkhfsca.gvplayer.FrontEnd.model.GalleryPhotoAlbum;

import java.util.ArrayList;

public class GalleryAlbumAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<GalleryPhotoAlbum> mAlbums;

    public GalleryAlbumAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<GalleryPhotoAlbum> albums) {
        mAlbums = albums;
        // The list is kept by reference. notifyDataSetChanged makes the attached view ask for the
        // count and the rows again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAlbums.size();
    }

    @Override
    public Object getItem(int position) {
        return mAlbums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        GalleryPhotoAlbum album = mAlbums.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(album.getBucketName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(String.valueOf(album.getTotalCount()));
        return convertView;
    }
}
