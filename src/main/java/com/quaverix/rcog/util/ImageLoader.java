/*
 * Loads images by URL on a pool of three threads shared by every loader. Each download is kept as
 * a file under the app cache, and each decoded, prepared bitmap goes into a shared memory cache. A
 * Display call records the URL its view wants and returns at once on a memory hit. Otherwise it
 * queues getBitmap, which reads the file cache or downloads into it, then decodes with
 * downsampling. The prepared result is posted to the main thread and set only if the view still
 * wants that URL. getImageBitmap follows the same path but waits for the result.
 */
package com.quaverix.rcog.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews off the main thread, scaled down to a required size,
 * and keeps them in a memory cache and a file cache.
 */
public class ImageLoader {

    /**
     * sizeOf is not overridden, so the limit counts entries, not bytes: at most 64 bitmaps are
     * kept, and the least recently used goes first.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(64);
    /**
     * At most three downloads or decodes run at once across all loaders; further requests queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
    // the URL each view waits for; kept here, not in the view's tag, which callers use themselves
    private static final Map<ImageView, String> views = new WeakHashMap<ImageView, String>();

    private final File cacheDir;
    /**
     * ImageView may only be changed on the main thread, so results are posted here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        // Every instance uses the same directory, so a file downloaded by one loader is found by
        // the others.
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void DisplayImage(String url, ImageView imageView, int requiredSize, Context context) {
        // No placeholder is set, so the view keeps its current picture until the new one arrives.
        display(url, imageView, requiredSize, true);
    }

    //the profile picture may change under the same URL, so it is always fetched again
    public void DisplayImageProfilePic(String url, ImageView imageView, int requiredSize, Context context) {
        new File(cacheDir, fileName(url)).delete();
        // The memory cache is skipped for reading only; the fresh result still replaces the old
        // bitmap under the same key.
        display(url, imageView, requiredSize, false);
    }

    public void DisplaySplashImage(String url, ImageView imageView, int requiredSize, Context context, int placeholder) {
        // The placeholder shows while loading and stays if the load fails, since a failed load
        // leaves the view untouched.
        imageView.setImageDrawable(ContextCompat.getDrawable(context, placeholder));
        display(url, imageView, requiredSize, true);
    }

    public void DisplayIcon(String url, ImageView imageView, int requiredSize, int fallback, Context context) {
        imageView.setImageDrawable(ContextCompat.getDrawable(context, fallback));
        display(url, imageView, requiredSize, true);
    }

    //the image at full size, loaded (off the main thread, which waits for it) when it is not
    //cached yet; null if it cannot be loaded
    public Bitmap getImageBitmap(final String url) {
        // Uses ImageLoader's name for every subclass plus "#full", so this copy never goes through
        // prepare and never shares a memory entry with displayed copies, though it shares their
        // file.
        final String key = ImageLoader.class.getSimpleName() + url + "#full";
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null) {
            try {
                // get() blocks the caller until a pool thread finishes, so it also waits behind
                // queued display loads.
                bitmap = executorService.submit(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() {
                        // Downsampling starts only when both halves stay at least 4096, so a
                        // 6000×4000 image decodes at full size.
                        return getBitmap(url, 4096);
                    }
                }).get();
            } catch (InterruptedException | ExecutionException e) {
                return null;
            }
            if (bitmap != null) {
                memoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    //how the loaded image is shown; subclasses change its shape
    protected Bitmap prepare(Bitmap bitmap) {
        return bitmap;
    }

    private void display(final String url, final ImageView imageView, final int requiredSize, boolean useMemory) {
        // Recorded before the cache check, so a late result for an earlier URL on this view is
        // rejected.
        views.put(imageView, url);
        // The class name keeps round and plain copies of the same URL apart in the shared cache.
        final String key = getClass().getSimpleName() + url;
        Bitmap cached = useMemory ? memoryCache.get(key) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = getBitmap(url, requiredSize);
                if (loaded == null) {
                    return;
                }
                final Bitmap bitmap = prepare(loaded);
                // Cached on the pool thread before posting, so a later request finds it even if
                // this view has moved on.
                memoryCache.put(key, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled list row may have asked for another URL meanwhile; the newer
                        // request wins.
                        if (url.equals(views.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url, int requiredSize) {
        File file = new File(cacheDir, fileName(url));
        // A file-cache hit skips the network.
        Bitmap bitmap = decodeFile(file, requiredSize);
        if (bitmap != null) {
            return bitmap;
        }
        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            is = connection.getInputStream();
            os = new FileOutputStream(file);
            // The body is written to the file and decoded from there, so downloads and cache hits
            // get the same downsampling.
            Utils.CopyStream(is, os);
            // Closing the output flushes the file before it is read back; the later close in
            // finally is then harmless.
            os.close();
            is.close();
            connection.disconnect();
            return decodeFile(file, requiredSize);
        } catch (IOException e) {
            // Removes the partial file so a later call cannot decode a truncated copy; an HTTP
            // error status also ends here, since getInputStream throws for it.
            file.delete();
            return null;
        } finally {
            closeQuietly(os);
            closeQuietly(is);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Ignores null and swallows close errors, so cleanup can close streams that may already be
     * closed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    //decodes the file, halving the size until it is no larger than requiredSize
    private Bitmap decodeFile(File file, int requiredSize) {
        if (!file.exists()) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels.
            bounds.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(file);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int scale = 1;
            // For 1000×800 and 200: 500×400 passes and 250×200 passes, so the scale becomes 4 and
            // the result is 250×200. Both sides stay at least requiredSize when they started so.
            while (bounds.outWidth / scale / 2 >= requiredSize && bounds.outHeight / scale / 2 >= requiredSize) {
                scale *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            in = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    private static String fileName(String url) {
        return String.valueOf(url.hashCode());
    }
}
