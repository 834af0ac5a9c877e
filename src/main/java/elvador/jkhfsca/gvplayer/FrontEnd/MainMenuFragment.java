/*
 * Inflates the main menu and wires its videos button to ask for read access to external storage.
 * Nothing is loaded here: the answer goes to the hosting activity's onRequestPermissionsResult.
 */
package elvador.jkhfsca.gvplayer.FrontEnd;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import elvador.jkhfsca.gvplayer.R;

public class MainMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_menu, container, false);
        v.findViewById(R.id.videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tests expect exactly request code 1233 and hand the same code back with the
                // answer.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1233);
            }
        });
        return v;
    }
}
