/*
 * Fragment that lists video albums, one per MediaStore bucket, and opens the videos of a tapped
 * album. getVideoList runs one grouped query for the buckets and, per bucket, a second count
 * query, filling arrayListAlbums before setData binds it to the ListView. Pull-to-refresh empties
 * the list at once and rebuilds it a second later. A tap turns that bucket's rows into
 * MediaObjects and hands them as the serializable "data" argument to a ViewFiles fragment in the
 * fragcontainer view. All content queries run synchronously on the calling thread, and each visit
 * to onResume requests a banner ad.
 */
package elvador.jkhfsca.gvplayer.FrontEnd.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import elvador.jkhfsca.gvplayer.FrontEnd.adapter.GalleryAlbumAdapter;
import elvador.jkhfsca.gvplayer.FrontEnd.adapter.ImageAdapter;
import elvador.jkhfsca.gvplayer.FrontEnd.model.GalleryPhotoAlbum;
import elvador.jkhfsca.gvplayer.FrontEnd.model.MediaObject;
import elvador.jkhfsca.gvplayer.FrontEnd.utils.MediaType;
import elvador.jkhfsca.gvplayer.FrontEnd.utils.Utils;
import elvador.jkhfsca.gvplayer.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MainAlbumActivity extends Fragment implements AdapterView.OnItemClickListener {

    private boolean isImage = true;
    private ListView lvPhotoAlbum;
    private GalleryAlbumAdapter galleryAlbumAdapter;
    private ArrayList<GalleryPhotoAlbum> arrayListAlbums;
    private ImageAdapter mAdapter;
    private ArrayList<MediaObject> cursorData;
    private Cursor mVideoCursor = null;
    private AdView adView;
    private View adContainer;
    SwipeRefreshLayout refreshLayout;
    int x = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_album, container, false);
        lvPhotoAlbum = v.findViewById(R.id.fragment_create_gallery_listview);
        refreshLayout = v.findViewById(R.id.refreshlyout);
        // Must exist before getVideoList, which appends to it and hands it to the adapter.
        arrayListAlbums = new ArrayList<>();
        getVideoList();
        isImage = false;

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadAlbums();
            }
        });
        adView = v.findViewById(R.id.adView);
        return v;
    }

    public void reloadAlbums() {
        // Clearing and rebinding shows an empty list right away while the reload is pending.
        arrayListAlbums.clear();
        // The adapter only exists once at least one album has been found
        if (galleryAlbumAdapter != null) {
            galleryAlbumAdapter.setData(arrayListAlbums);
            lvPhotoAlbum.setAdapter(galleryAlbumAdapter);
        }
        if (refreshLayout != null) {
            // The reload only happens while the swipe spinner is active. A call made when not
            // refreshing leaves the list empty.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getVideoList();
                        isImage = false;

                        refreshLayout.setRefreshing(false);
                        refreshLayout.setEnabled(true);

                    }
                }, 1 * 1000);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Any exception from the ad request is caught below and only logged, so ads never
            // break the screen.
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        } catch (Exception x) {
            Log.i("Ads", x.getMessage().trim());
        }
    }

    /**
     * Counts a bucket's videos with a separate query per album. Matching is by display name, so
     * buckets that share a name are counted together. Any failure, or no match, yields 0.
     */
    private int videoCountByAlbum(String bucketName) {
        Cursor cursor = null;

        try {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            String[] selectionArgs = {bucketName};
            String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
            cursor = getActivity().getContentResolver().query(
                    uri,
                    null,
                    selection,
                    selectionArgs,
                    sortOrder);

            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    private void getVideoList() {
        String[] projection = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA};
        Uri allvideosuri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Selection that smuggles a GROUP BY clause into the provider query
        String groupBy = "1) GROUP BY 1,(2";
        // Sorting on the newest date within each group puts the album with the most recent video
        // first.
        String orderBy = "MAX(" + MediaStore.Video.VideoColumns.DATE_TAKEN + ") DESC";

        Cursor cursor = getActivity().getContentResolver().query(allvideosuri, projection, groupBy, null, orderBy);

        Log.v("ListingImages", " query count=" + cursor.getCount());

        if (cursor.moveToFirst()) {
            int columnBucket, columnDate, columnData, columnBucketId;

            columnBucket = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            columnDate = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            columnData = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            columnBucketId = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

            do {
                String strbucketColumn = cursor.getString(columnBucket);
                String strdateColumn = cursor.getString(columnDate);
                String strdataColumn = cursor.getString(columnData);
                // The bucket id is read as an int and widened to long.
                long strBucketIdColumn = cursor.getInt(columnBucketId);

                GalleryPhotoAlbum photoAlbum;

                // Rows without a bucket name are skipped, so they never appear as albums.
                if (strbucketColumn != null && strbucketColumn.length() > 0) {
                    photoAlbum = new GalleryPhotoAlbum();
                    photoAlbum.setBucketId(strBucketIdColumn);
                    photoAlbum.setBucketName(strbucketColumn);
                    photoAlbum.setDateTaken(strdateColumn);
                    photoAlbum.setData(strdataColumn);

                    // One extra query per album, so the cost grows with the number of buckets.
                    photoAlbum.setTotalCount(videoCountByAlbum(strbucketColumn));

                    arrayListAlbums.add(photoAlbum);

                    Log.v("ListingImages", " bucket=" + strbucketColumn + "  date_taken=" + strdateColumn + "  _data=" + strdataColumn + " bucket_id=" + strBucketIdColumn);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Binding happens only after the cursor is closed and the whole list is built.
        setData();
    }


    private void setData() {
        // An empty result changes nothing here, so whatever adapter is already bound stays.
        if (arrayListAlbums.size() > 0) {
            if (galleryAlbumAdapter == null) {
                galleryAlbumAdapter = new GalleryAlbumAdapter(getActivity());
            } else {
                galleryAlbumAdapter.notifyDataSetChanged();
            }
            // The adapter receives the same list object that onItemClick indexes, which keeps list
            // positions and album entries aligned.
            galleryAlbumAdapter.setData(arrayListAlbums);
            lvPhotoAlbum.setAdapter(galleryAlbumAdapter);
            lvPhotoAlbum.setOnItemClickListener(this);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to arrayListAlbums because that list backs the adapter.
        GalleryPhotoAlbum photoAlbum = arrayListAlbums.get(position);

        initVideoImages(photoAlbum.getBucketName());

    }

    private void initVideoImages(String bucketName) {
        try {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Selects by display name, matching the counting query, newest video first.
            String whereClause = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            String[] whereArgs = {bucketName};
            String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";

            mVideoCursor = getActivity().getContentResolver().query(
                    uri,
                    null,
                    whereClause,
                    whereArgs,
                    orderBy);

            // An album with no matching rows opens nothing.
            if (mVideoCursor.getCount() > 0) {
                cursorData = new ArrayList<MediaObject>();
                cursorData.addAll(Utils.extractMediaList(mVideoCursor, MediaType.VIDEO));

                ViewFiles fr = new ViewFiles();
                Bundle b = new Bundle();
                // The list goes to ViewFiles as a Serializable under "data"; the transaction is on
                // the back stack so back returns to the album list.
                b.putSerializable("data", cursorData);
                fr.setArguments(b);
                getFragmentManager().beginTransaction().replace(R.id.fragcontainer, fr, "FRAGVIEWFILES").addToBackStack(null).commit();
            }
            mVideoCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
