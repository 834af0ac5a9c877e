/*
 * Shows one album's videos as a grid and opens the player when one is tapped. The list arrives as
 * a serialized ArrayList under the argument key "data", which is why MediaObject is Serializable.
 * ImageAdapter draws the cells, and a tap sends that item's path to FullscreenActivity under
 * "path".
 */
package elvador.jkhfsca.gvplayer.FrontEnd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import elvador.jkhfsca.gvplayer.FrontEnd.adapter.ImageAdapter;
import elvador.jkhfsca.gvplayer.FrontEnd.model.MediaObject;
import elvador.jkhfsca.gvplayer.FullscreenActivity;
import elvador.jkhfsca.gvplayer.R;

import java.util.ArrayList;

public class ViewFiles extends Fragment {
    private ArrayList<MediaObject> mMediaList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments holding "data" must be set before the view is made. The field keeps the list
        // so the click listener can index it by the tapped position.
        mMediaList = (ArrayList<MediaObject>) getArguments().getSerializable("data");
        GridView gridView = (GridView) inflater.inflate(R.layout.view_files, container, false);
        gridView.setAdapter(new ImageAdapter(getActivity(), mMediaList));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent gotoplayer = new Intent(getActivity(), FullscreenActivity.class);
                gotoplayer.putExtra("path", mMediaList.get(position).getPath());
                startActivity(gotoplayer);
            }
        });
        return gridView;
    }
}
