package com.priravan.common.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.LruCache;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.MD5;
import com.priravan.common.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads images by URL. Loaded images are kept in a memory cache (keyed by URL); misses are
 * downloaded over HTTP on background threads. Images can also be kept as files (one file per URL,
 * named by the MD5 of the URL, in the cache folder "usercenter"): downloadBitmap stores one,
 * getLocalBitmap reads it back, and loadDrawable(url, cb, true) uses the same files.
 * Images are always delivered as BitmapDrawable.
 */
public class AsyncImageLoader {

    public interface ImageCallback {
        /**
         * Called at once, on the thread that called loadDrawable, when the image was in memory.
         */
        void onLoadedFromMemCache(Drawable d, String url);

        /**
         * Called on the main thread when a background load succeeded. A failed load calls
         * nothing.
         */
        void onLoadedFromBackground(Drawable d, String url);
    }

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final int MAX_LOADERS = 3;
    private static final String IMAGE_DIR = "usercenter";

    private static AsyncImageLoader sInstance;

    private final Context mContext;
    private final LruCache<String, Drawable> mMemCache;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Image loads run here, MAX_LOADERS at a time, in the order asked. */
    private final CommonTaskExecutor mLoadGroup = new CommonTaskExecutor(MAX_LOADERS, false);

    /**
     * Callbacks waiting for a background load, by URL. A URL is in the map while its load is
     * queued or running, so each URL is loaded once however many callers ask for it.
     */
    private final Map<String, List<ImageCallback>> mWaiting = new HashMap<String, List<ImageCallback>>();

    private AsyncImageLoader(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
        int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        mMemCache = new LruCache<String, Drawable>(maxBytes) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                if (value instanceof BitmapDrawable) {
                    Bitmap bmp = ((BitmapDrawable) value).getBitmap();
                    if (bmp != null) {
                        return Math.max(1, bmp.getRowBytes() * bmp.getHeight());
                    }
                }
                return 1;
            }
        };
        ThreadPool.registerWorkgroup(mLoadGroup);
    }

    public static synchronized AsyncImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AsyncImageLoader(context);
        }
        return sInstance;
    }

    public void loadDrawable(String url, ImageCallback callback) {
        loadDrawable(url, callback, false);
    }

    /**
     * Delivers the image of url to callback: from memory at once, otherwise after a background
     * load. With saveLocal true the background load reads the image file first and stores a
     * downloaded image as a file too.
     */
    public void loadDrawable(final String url, ImageCallback callback, final boolean saveLocal) {
        if (StringUtils.isEmpty(url) || callback == null) {
            return;
        }
        Drawable d = mMemCache.get(url);
        if (d != null) {
            callback.onLoadedFromMemCache(d, url);
            return;
        }
        synchronized (mWaiting) {
            List<ImageCallback> callbacks = mWaiting.get(url);
            if (callbacks != null) {
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
                return;
            }
            callbacks = new ArrayList<ImageCallback>();
            callbacks.add(callback);
            mWaiting.put(url, callbacks);
        }
        mLoadGroup.addTask(new CommonTaskExecutor.RunnableTask(new Runnable() {
            @Override
            public void run() {
                loadInBackground(url, saveLocal);
            }
        }, Process.THREAD_PRIORITY_BACKGROUND));
    }

    /**
     * The callback no longer wants the image of url. A load that nobody waits for any more is
     * skipped if it has not started yet.
     */
    public void cancel(String url, ImageCallback callback) {
        if (url == null) {
            return;
        }
        synchronized (mWaiting) {
            List<ImageCallback> callbacks = mWaiting.get(url);
            if (callbacks != null) {
                callbacks.remove(callback);
            }
        }
    }

    public Drawable getDrawableFromMem(String url) {
        return url == null ? null : mMemCache.get(url);
    }

    /**
     * Loads the image now, on the calling thread (memory first, then the network), and caches it
     * in memory. Returns null when it cannot be loaded.
     */
    public Drawable loadImageFromUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Drawable d = mMemCache.get(url);
        if (d != null) {
            return d;
        }
        byte[] data = download(url);
        Bitmap bmp = decode(data);
        if (bmp == null) {
            return null;
        }
        d = new BitmapDrawable(mContext.getResources(), bmp);
        mMemCache.put(url, d);
        return d;
    }

    /**
     * Downloads the image of url into its file, on the calling thread, unless the file is there
     * already.
     */
    public void downloadBitmap(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        File file = getImageFile(url);
        if (file.exists()) {
            return;
        }
        byte[] data = download(url);
        if (decode(data) != null) {
            saveFile(file, data);
        }
    }

    /**
     * The image stored for url by downloadBitmap, or null when there is none.
     */
    public Bitmap getLocalBitmap(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        File file = getImageFile(url);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private void loadInBackground(final String url, boolean saveLocal) {
        synchronized (mWaiting) {
            List<ImageCallback> callbacks = mWaiting.get(url);
            if (callbacks == null || callbacks.isEmpty()) {
                // everybody cancelled before the load started
                mWaiting.remove(url);
                return;
            }
        }
        Bitmap bmp = null;
        if (saveLocal) {
            bmp = getLocalBitmap(url);
        }
        if (bmp == null) {
            byte[] data = download(url);
            bmp = decode(data);
            if (bmp != null && saveLocal) {
                saveFile(getImageFile(url), data);
            }
        }
        final Drawable d = bmp == null ? null : new BitmapDrawable(mContext.getResources(), bmp);
        if (d != null) {
            mMemCache.put(url, d);
        }
        final List<ImageCallback> callbacks;
        synchronized (mWaiting) {
            callbacks = mWaiting.remove(url);
        }
        if (d == null || callbacks == null || callbacks.isEmpty()) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ImageCallback cb : callbacks) {
                    cb.onLoadedFromBackground(d, url);
                }
            }
        });
    }

    private File getImageFile(String url) {
        File dir = new File(mContext.getCacheDir(), IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, MD5.encodeToString(url));
    }

    /**
     * Writes through a temporary file, so a reader never sees half an image.
     */
    private void saveFile(File file, byte[] data) {
        File tmp = new File(file.getAbsolutePath() + ".tmp");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmp);
            fos.write(data);
            fos.close();
            fos = null;
            if (!tmp.renameTo(file)) {
                LogUtils.w("Cannot store image file " + file);
                tmp.delete();
            }
        } catch (IOException e) {
            LogUtils.e(e);
            tmp.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }
    }

    private static Bitmap decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * The body of a 200 reply to a GET of url, or null.
     */
    private static byte[] download(String url) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtils.w("Image " + url + " answered " + code);
                return null;
            }
            is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            LogUtils.e("Cannot load image " + url, e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
