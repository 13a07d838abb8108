/*
 * Stand-in for Glide's RequestBuilder (com.github.bumptech.glide), which no registry here serves in
 * a usable version. into() shows the placeholder, fetches the URL off the main thread within the
 * timeout, decodes it (RGB_565 when asked), sizes it to the override (cropped to fill it with
 * centerCrop, else fitted inside), then shows it, or the error drawable when any step fails. A view
 * that was given another URL meanwhile keeps that one.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder<TranscodeType> {
    private static final String TAG = "Glide";
    private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3);
    // the URL that each view waits for; touched on the main thread only
    private static final Map<ImageView, String> TARGETS = new WeakHashMap<>();

    private final String url;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(String url) {
        this.url = url;
    }

    /**
     * A second apply replaces the earlier options whole in this stub, unlike Glide, which merges
     * the new options into the ones already set.
     */
    public RequestBuilder<TranscodeType> apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    /**
     * Nothing checks the thread here, and an earlier request for the same view is not cancelled;
     * Glide throws when into is called off the main thread and clears the view's earlier request,
     * while this stub lets the earlier fetch run and only drops its result.
     */
    public void into(final ImageView view) {
        final RequestOptions options = this.options;
        final Handler main = new Handler(Looper.getMainLooper());
        TARGETS.put(view, url);
        if (options.placeholderId != 0) {
            view.setImageResource(options.placeholderId);
        }
        LOADERS.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                try {
                    loaded = size(decode(fetch(options), options), options);
                } catch (Exception e) {
                    Log.w(TAG, "cannot load " + url + ": " + e);
                }
                final Bitmap bitmap = loaded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(TARGETS.get(view))) {
                            return;
                        }
                        TARGETS.remove(view);
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        } else if (options.errorId != 0) {
                            view.setImageResource(options.errorId);
                        }
                    }
                });
            }
        });
    }

    private byte[] fetch(RequestOptions options) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(options.timeoutMs);
        connection.setReadTimeout(options.timeoutMs);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static Bitmap decode(byte[] bytes, RequestOptions options) throws IOException {
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = options.format == DecodeFormat.PREFER_RGB_565 ? Bitmap.Config.RGB_565
                : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decode);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        return bitmap;
    }

    private static Bitmap size(Bitmap bitmap, RequestOptions options) {
        int width = options.overrideWidth;
        int height = options.overrideHeight;
        // Without an override the full decoded size is kept in this stub, unlike Glide, which
        // sizes the image to the view.
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        float scaleX = (float) width / bitmap.getWidth();
        float scaleY = (float) height / bitmap.getHeight();
        float scale = options.centerCrop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        if (!options.centerCrop) {
            return scaled;
        }
        return Bitmap.createBitmap(scaled, (scaledWidth - Math.min(width, scaledWidth)) / 2,
                (scaledHeight - Math.min(height, scaledHeight)) / 2, Math.min(width, scaledWidth),
                Math.min(height, scaledHeight));
    }
}
