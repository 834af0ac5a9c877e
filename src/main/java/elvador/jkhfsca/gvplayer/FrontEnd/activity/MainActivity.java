/*
 * Hosts the app's main screen: on creation it installs the main menu fragment under a tag, and a
 * floating button replays the last played video. The stored preference "recent" supplies the path
 * passed to the full-screen player. Back presses are intercepted while that tagged menu fragment
 * is visible, offering a dialog that opens the store page or finishes the activity. When the
 * storage-related permission result for code 1233 arrives granted, the album fragment replaces the
 * container and goes on the back stack.
 */
package elvador.jkhfsca.gvplayer.FrontEnd.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import elvador.jkhfsca.gvplayer.FrontEnd.MainMenuFragment;
import elvador.jkhfsca.gvplayer.FullscreenActivity;
import elvador.jkhfsca.gvplayer.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MainActivity extends AppCompatActivity {
    FragmentManager fm;
    FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        // The tag is how onBackPressed later finds this fragment, so both strings must stay equal.
        ft.replace(R.id.container, new MainMenuFragment(), "MainMenuFragTag");
        ft.commit();

        FloatingActionButton fabmain = findViewById(R.id.fab);

        fabmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                // An unset preference falls back to an empty string, so a user who has played
                // nothing gets the toast instead of the player.
                if (!sh.getString("recent", "").isEmpty() && sh.getString("recent", "") != null) {
                    Intent gotoplayer = new Intent(MainActivity.this, FullscreenActivity.class);
                    // The player receives the stored value under the "path" extra.
                    gotoplayer.putExtra("path", sh.getString("recent", ""));
                    startActivity(gotoplayer);
                } else
                    Toast.makeText(MainActivity.this, "No Recent Video Played", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();
        MainMenuFragment fragMainMenu = (MainMenuFragment) fm.findFragmentByTag("MainMenuFragTag");
        // Only while the main menu is on screen does back open the dialog. With another fragment
        // showing, for example the album list, back behaves normally and pops that fragment.
        if (fragMainMenu != null && fragMainMenu.isVisible()) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showDialog() {
        // RATE sends the user to the store listing, while EXIT closes this activity.
        new AlertDialog.Builder(this)
                .setTitle("Rating")
                .setMessage("")
                .setPositiveButton("RATE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        launchMarket();
                    }
                })
                .setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private void launchMarket() {
        // Uses the market scheme with this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored.
        if (requestCode == 1233) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // The worker thread only hands the transaction back to the UI thread via
                    // runOnUiThread, so the fragment change still happens on the main thread.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, new MainAlbumActivity())
                                            .addToBackStack(null)
                                            .commit();
                                }
                            });

                        }
                    });
                    t.start();

                } catch (Exception ee) {
                    Toast.makeText(this, "" + ee.getMessage().trim(), Toast.LENGTH_SHORT).show();
                    Toast.makeText(this, "Restart Application", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A denied or cancelled request leaves the current screen in place and only
                // explains why no videos appear.
                Toast.makeText(this, "Videos will not show until you give permissions", Toast.LENGTH_LONG).show();
            }
        }

    }
}
