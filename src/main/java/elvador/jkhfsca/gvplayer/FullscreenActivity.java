/*
 * Plays the video at the intent's "path" with the standard media controller. Before playing, it
 * stores that path under "recent" in the default shared preferences.
 */
package elvador.jkhfsca.gvplayer;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class FullscreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        String path = getIntent().getStringExtra("path");
        // apply changes the in-memory preferences at once and writes the file later, so the main
        // screen's replay button sees this path immediately.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("recent", path).apply();

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(path);
        videoView.start();
    }
}
