/*
 * Drives the app end to end under Robolectric, over a media provider that indexes real files in a
 * per-test temporary folder. Tests create empty video files with chosen dates and act through
 * clicks, permission answers, back presses and drags. They then step the main looper until what
 * the background threads post has arrived. Permission must be granted before albums exist, and an
 * album must be tapped before the grid exists.
 */
package elvador.jkhfsca.gvplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.android.providers.media.MediaProvider;

import elvador.jkhfsca.gvplayer.FrontEnd.activity.MainActivity;
import elvador.jkhfsca.gvplayer.FrontEnd.model.GalleryPhotoAlbum;
import elvador.jkhfsca.gvplayer.FrontEnd.model.MediaObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Native graphics make bitmap creation, PNG encoding and decoding real, which the thumbnail checks
 * and the warm-up in setUp rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GvPlayerTest {
    /**
     * A fresh folder for each test, which setUp also makes the media root, so each test sees only
     * its own files.
     */
    @Rule
    public TemporaryFolder mRoot = new TemporaryFolder();
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Robolectric's native graphics look up their JNI classes on first use, which the loader's threads race at.
        File png = mRoot.newFile("first.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageDecoder.decodeBitmap(ImageDecoder.createSource(png));
        // The provider reads this property on every scan, so files created later in a test are
        // still found.
        System.setProperty("media.root", mRoot.getRoot().getPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ShadowView.setUseRealDrawTraversals(true);
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // menu and the button exist in every test.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits until the loaders' pool threads hold no thumbnail, so that none outlives the test. */
    @After
    public void waitForLoaders() throws Exception {
        // Executors pool threads are named with the prefix pool-. A thread in WAITING is taken as
        // parked on an empty queue; any other state counts as still loading.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("pool-") && t.getState() != Thread.State.WAITING));
        // Results the threads posted still sit in the main looper, and this delivers them before
        // any check.
        idle(10);
    }

    /**
     * Makes an empty file at root/folder/name dated seconds*1000 ms, which the provider stores as
     * datetaken. A file with seconds 3000 therefore sorts ahead of one with 2000 as newer.
     */
    private File video(String folder, String name, long seconds) throws Exception {
        File file = new File(mRoot.getRoot(), folder + "/" + name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile() && file.setLastModified(seconds * 1000));
        return file;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper a task at a time until what the background threads post has arrived. */
    private static void idleUntil(BooleanSupplier done) throws Exception {
        // Runs up to 5000 rounds of a 1 ms sleep plus one main task. The sleep lets background
        // threads progress, and the check runs between tasks.
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The real click records the fragment's request. The answer is then fed in directly, because
     * Robolectric shows no permission dialog and calls nothing back.
     */
    private void answerVideosPermission(int result) {
        mActivity.findViewById(R.id.videos).performClick();
        assertEquals(1233, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        mActivity.onRequestPermissionsResult(1233, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                new int[]{result});
    }

    private AdapterView<ListAdapter> albums() throws Exception {
        // The list appears only after the permission answer has been handled and the fragment
        // added, which can take several looper tasks.
        idleUntil(() -> mActivity.findViewById(R.id.fragment_create_gallery_listview) != null);
        return mActivity.findViewById(R.id.fragment_create_gallery_listview);
    }

    private String album(int position) throws Exception {
        GalleryPhotoAlbum album = (GalleryPhotoAlbum) albums().getAdapter().getItem(position);
        return album.getBucketName() + " " + album.getTotalCount();
    }

    private AdapterView<ListAdapter> openFirstAlbum() throws Exception {
        answerVideosPermission(PackageManager.PERMISSION_GRANTED);
        // A null view with position 0 fires the list's item listener for the first album, the
        // newest one.
        albums().performItemClick(null, 0, 0);
        idleUntil(() -> mActivity.findViewById(R.id.grid) != null
                && ((AdapterView<?>) mActivity.findViewById(R.id.grid)).getChildCount() > 0);
        return mActivity.findViewById(R.id.grid);
    }

    private static Bitmap bitmap(ImageView imageView) {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    private void pullToRefresh() {
        View view = mActivity.findViewById(R.id.refreshlyout);
        // A press at y 10 is dragged down to y 400 at x 50, a 390 pixel pull, and then released.
        for (int[] event : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], 50, event[1], 0));
        }
        // Twenty tasks deliver the pull's immediate effects without moving the clock, so delayed
        // work such as the reload stays pending.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private void clickInRatingDialog(int button) {
        mActivity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rating", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        dialog.getButton(button).performClick();
        idle(10);
    }

    @Test
    public void startShowsMenuAndFab() {
        assertTrue(mActivity.findViewById(R.id.videos).isShown());
        assertTrue(mActivity.findViewById(R.id.fab).isShown());
    }

    @Test
    public void fabWithoutRecentVideoToasts() {
        // Preferences start empty in each test, so no recent path exists and the button only
        // toasts.
        mActivity.findViewById(R.id.fab).performClick();
        assertEquals("No Recent Video Played", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void ratingDialogRatesOrExits() {
        clickInRatingDialog(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("market://details?id=elvador.jkhfsca.gvplayer", market.getDataString());

        // This makes startActivity throw when no app resolves the intent, so the second positive
        // click takes the toast path.
        shadowOf(mActivity.getApplication()).checkActivities(true);
        clickInRatingDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

        clickInRatingDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void grantedPermissionListsVideoAlbumsNewestFirst() throws Exception {
        video("Cats", "c.mp4", 1000);
        video("Holiday", "a.mp4", 2000);
        video("Holiday", "b.mp4", 3000);
        video("Holiday", "notes.txt", 4000);
        answerVideosPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(2, albums().getAdapter().getCount());
        // Holiday holds the newest file, dated 3000, so it lists ahead of Cats, dated 1000.
        assertEquals("Holiday 2", album(0));
        assertEquals("Cats 1", album(1));
    }

    @Test
    public void deniedPermissionToasts() {
        answerVideosPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("Videos will not show until you give permissions", ShadowToast.getTextOfLatestToast());
        assertTrue(mActivity.findViewById(R.id.videos).isShown());
    }

    @Test
    public void pullToRefreshReloadsAlbumsAfterASecond() throws Exception {
        answerVideosPermission(PackageManager.PERMISSION_GRANTED);
        // With no videos at grant time, the list exists but has no adapter yet.
        assertNull(albums().getAdapter());
        video("Cats", "c.mp4", 1000);
        pullToRefresh();
        // The reload runs one second after the pull, and the provider's rescan finds the file
        // created after the grant.
        idle(1000);
        assertEquals("Cats 1", album(0));

        video("Cats", "d.mp4", 2000);
        pullToRefresh();
        // Right after the pull the old list is emptied, until the delayed reload fills it again.
        assertEquals(0, albums().getAdapter().getCount());
        idle(1000);
        assertEquals("Cats 2", album(0));
    }

    @Test
    public void tappingAlbumShowsItsVideosNewestFirstAndBackReturns() throws Exception {
        video("Holiday", "a.mp4", 2000);
        video("Holiday", "b.mp4", 3000);
        ListAdapter videos = openFirstAlbum().getAdapter();
        assertEquals(2, videos.getCount());
        assertEquals("b.mp4", ((MediaObject) videos.getItem(0)).getName());
        assertEquals("a.mp4", ((MediaObject) videos.getItem(1)).getName());

        mActivity.onBackPressed();
        idle(100);
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("FRAGVIEWFILES"));
        assertTrue(albums().isShown());
    }

    @Test
    public void thumbnailShowsPlaceholderThenImageThenComesFromCache() throws Exception {
        video("Holiday", "a.mp4", 2000);
        AdapterView<ListAdapter> grid = openFirstAlbum();
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.thumbnail);
        // Before the load finishes, the cell shows a solid placeholder colour.
        assertEquals(0xFF2B2B2B, ((ColorDrawable) thumbnail.getDrawable()).getColor());
        waitForLoaders();
        assertNotNull(bitmap(thumbnail));

        // A new cell for the same video starts empty. It gets its bitmap after a short idle,
        // without any wait on the pool threads.
        ImageView again = grid.getAdapter().getView(0, null, grid).findViewById(R.id.thumbnail);
        assertNull(again.getDrawable());
        idle(10);
        assertNotNull(bitmap(again));
    }

    @Test
    public void unknownVideoIdLogsWarningWithoutCrashAndLateLoadSkipsRecycledView() throws Exception {
        File video = video("Holiday", "a.mp4", 2000);
        video("Holiday", "b.mp4", 1000);
        answerVideosPermission(PackageManager.PERMISSION_GRANTED);
        albums().performItemClick(null, 0, 0);
        // Deleting the file after the tap but before the grid loads keeps a.mp4, the first and
        // newest video, in the grid. Its id is then unknown to the provider's rescan when the
        // thumbnail is asked for.
        assertTrue(video.delete());
        idleUntil(() -> mActivity.findViewById(R.id.thumbnail) != null);
        waitForLoaders();
        assertNull(bitmap(mActivity.findViewById(R.id.thumbnail)));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.WARN));

        AdapterView<ListAdapter> grid = mActivity.findViewById(R.id.grid);
        View row = grid.getAdapter().getView(0, null, grid);
        // The same row is rebound to b.mp4 before the failing load for a.mp4 ends, and it still
        // ends up with b's bitmap.
        grid.getAdapter().getView(1, row, grid);
        waitForLoaders();
        assertNotNull(bitmap(row.findViewById(R.id.thumbnail)));
    }

    @Test
    public void tappingVideoPlaysItAndFabReplaysIt() throws Exception {
        video("Holiday", "a.mp4", 2000);
        String path = video("Holiday", "b.mp4", 3000).getPath();
        openFirstAlbum().performItemClick(null, 0, 0);
        Intent play = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), play.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the player is built
        // from the captured intent.
        FullscreenActivity player = Robolectric.buildActivity(FullscreenActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(path, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The player stored the path under recent, so the button now starts playback of that same
        // path.
        mActivity.findViewById(R.id.fab).performClick();
        assertEquals(path, shadowOf(mActivity).getNextStartedActivity().getStringExtra("path"));
    }
}
