/*
 * Supplies the cells of a video grid, each showing a thumbnail and the file name. A cell is
 * inflated only when none is offered for recycling. Every bind hands the thumbnail view, path,
 * media id and a 96 by 96 size to this adapter's single DefaultAlbumLoader. The tests show that
 * the loader sets a placeholder first and fills in the image later.
 */
package elvador.jkhfsca.gvplayer.FrontEnd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import elvador.jkhfsca.gvplayer.FrontEnd.DefaultAlbumLoader;
import elvador.jkhfsca.gvplayer.FrontEnd.model.MediaObject;
import elvador.jkhfsca.gvplayer.R;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    private static final int THUMBNAIL_SIZE = 96;
    private Context mContext;
    private ArrayList<MediaObject> mMediaList;
    private DefaultAlbumLoader mAlbumLoader = new DefaultAlbumLoader();

    public ImageAdapter(Context context, ArrayList<MediaObject> mediaList) {
        mContext = context;
        mMediaList = mediaList;
    }

    @Override
    public int getCount() {
        return mMediaList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false);
        }
        MediaObject mediaObject = mMediaList.get(position);
        // This runs on every bind, not only on inflation, because a recycled cell still shows the
        // previous video's thumbnail.
        mAlbumLoader.loadVideo(convertView.findViewById(R.id.thumbnail), mediaObject.getPath(),
                mediaObject.getId(), THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        ((TextView) convertView.findViewById(R.id.name)).setText(mediaObject.getName());
        return convertView;
    }
}
