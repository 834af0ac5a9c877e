/*
 * Loads video thumbnails into ImageViews without blocking the UI thread, keeping decoded bitmaps
 * in a memory-bounded LRU cache. loadVideo tags the view with the requested path, then either
 * posts a cached bitmap or shows a placeholder and queues a LoadAlbumVideoTask on a six-thread
 * pool. The task decodes a MediaStore mini thumbnail, stores it in the cache and posts a
 * BitmapHolder to the main-looper handler. The holder applies the bitmap only if the view's tag
 * still equals the path captured for that request, so stale results are dropped when a view has
 * been reused.
 */
package elvador.jkhfsca.gvplayer.FrontEnd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import elvador.jkhfsca.gvplayer.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultAlbumLoader {
    private static final String TAG = DefaultAlbumLoader.class.getSimpleName();
    /**
     * Shared by every loader instance and shown until the thumbnail arrives.
     */
    private static Drawable sPlaceHolderDrawable = new ColorDrawable(Color.parseColor("#FF2B2B2B"));
    private static Handler instanceHandler;
    private LruCache<String, Bitmap> mLruCache = null;
    private ExecutorService mExecutorService = null;

    public DefaultAlbumLoader() {
        // Up to six thumbnails decode at once; the cache is shared across those threads, which is
        // why every access locks it.
        mExecutorService = Executors.newFixedThreadPool(6);

        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Capacity is in bytes, one eighth of the heap limit; for example a 256 MB heap gives a 32
        // MB cache.
        int cacheSize = maxMemory / 8;

        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bitmaps are weighed by their pixel bytes so that eviction tracks memory rather
                // than entry count.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public void loadVideo(ImageView imageView, String path, int videoId, int width, int height) {
        // The tag must be set before the task is built, because the task's constructor copies it
        // as the expected target.
        imageView.setTag(R.id.album_image_load_tag, path);

        // The key is the video id, not the path, combined with the requested size.
        Bitmap bitmap = getImageFromCache(String.valueOf(videoId), width, height);
        if (bitmap == null) {
            imageView.setImageDrawable(sPlaceHolderDrawable);
            mExecutorService.execute(
                    new LoadAlbumVideoTask(
                            this,
                            imageView,
                            videoId,
                            width,
                            height));
        } else {

            BitmapHolder bitmapHolder = new BitmapHolder();
            bitmapHolder.mImageView = imageView;
            bitmapHolder.mTargetPath = path;
            bitmapHolder.mBitmap = bitmap;
            // Even a cache hit is applied through the main handler, so it goes through the same
            // stale-view check as loaded results.
            getHandler().post(bitmapHolder);
        }
    }

    private static Bitmap readVideoFromId(Context context, int videoId) throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Halves each dimension of the decoded thumbnail; the requested width and height are never
        // used for decoding and only shape the cache key.
        opts.inSampleSize = 2;
        return MediaStore.Video.Thumbnails.getThumbnail(
                context.getContentResolver(),
                videoId,
                MediaStore.Video.Thumbnails.MINI_KIND,
                opts);
    }

    private Bitmap getImageFromCache(final String path, int width, int height) {
        Bitmap bitmap = null;
        synchronized (mLruCache) {
            // Keys are plain concatenations; videoId "12" with width 100 and height 50 gives
            // "1210050".
            bitmap = mLruCache.get(path + width + height);
        }
        return bitmap;
    }

    private void addImageToCache(final String path, int width, int height, Bitmap bitmap) {
        Bitmap cache = getImageFromCache(path, width, height);
        // The first bitmap for a key wins, and null results are skipped because LruCache rejects
        // null values.
        if (cache == null && bitmap != null) {
            synchronized (mLruCache) {
                mLruCache.put(path + width + height, bitmap);
            }
        }
    }

    private static class BitmapHolder implements Runnable {
        Bitmap mBitmap;
        ImageView mImageView;
        String mTargetPath;

        @Override
        public void run() {
            // A reused view carries a newer path in its tag, so an older result is discarded. A
            // failed load posts a null bitmap, which clears the view.
            if (mTargetPath.equals(mImageView.getTag(R.id.album_image_load_tag)))
                mImageView.setImageBitmap(mBitmap);
        }
    }

    private static class LoadAlbumVideoTask implements Runnable {

        private int mVideoId;
        private ImageView mImageView;
        private String mTargetPath;
        private DefaultAlbumLoader mLoader;
        private int mViewHeight, mViewWidth;

        LoadAlbumVideoTask(
                DefaultAlbumLoader loader,
                ImageView imageView,
                int videoId,
                int viewWidth,
                int viewHeight) {
            mLoader = loader;
            mVideoId = videoId;
            mImageView = imageView;
            // Captures the path loadVideo just set, for the later comparison in BitmapHolder.
            mTargetPath = (String) imageView.getTag(R.id.album_image_load_tag);
            mViewWidth = viewWidth;
            mViewHeight = viewHeight;
        }


        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                bitmap = readVideoFromId(mImageView.getContext(), mVideoId);
            } catch (Exception ex) {
                // A failed decode is only logged; the bitmap stays null and the result is still
                // posted so the view gets a final state.
                Log.w(TAG, "Load thumbnail error, the path of file: ", ex);
            }
            postResult(mVideoId, bitmap);
        }

        private void postResult(int tag, Bitmap bitmap) {
            mLoader.addImageToCache(String.valueOf(tag), mViewWidth, mViewHeight, bitmap);

            BitmapHolder bitmapHolder = new BitmapHolder();
            bitmapHolder.mBitmap = bitmap;
            bitmapHolder.mImageView = mImageView;
            bitmapHolder.mTargetPath = mTargetPath;
            getHandler().post(bitmapHolder);
        }
    }

    /**
     * Lazily creates one main-looper Handler shared by all loaders and tasks, so every view update
     * runs on the UI thread.
     */
    private static Handler getHandler() {
        if (instanceHandler == null) {
            synchronized (DefaultAlbumLoader.class) {
                if (instanceHandler == null) {
                    instanceHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return instanceHandler;
    }

}
