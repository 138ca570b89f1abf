// Stand-in for com.bumptech.glide.Glide, Glide's entry class (an AAR), with the one chain this code
// calls: Glide.with(context).load(model).into(imageView). The model (a file path, File, Uri, http(s) URL or drawable resource id) is
// decoded off the main thread and shown in the ImageView.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each image is decoded at full size on a two-thread pool, with no memory or disk cache and no
 * scaling to the view's size, unlike Glide, which caches and downsamples. A newer load() into the
 * same view wins here only by an identity check on the model on the main thread, whereas Glide
 * cancels the view's earlier request.
 */
public final class Glide {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final java.util.Map<ImageView, Object> LATEST = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<ImageView, Object>());

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static final class RequestManager {
        private final Context context;

        RequestManager(Context context) {
            this.context = context;
        }

        public RequestBuilder load(Object model) {
            return new RequestBuilder(context, model);
        }
    }

    public static final class RequestBuilder {
        private final Context context;
        private final Object model;

        RequestBuilder(Context context, Object model) {
            this.context = context;
            this.model = model;
        }

        public void into(final ImageView view) {
            if (model == null) {
                view.setImageDrawable(null);
                return;
            }
            if (model instanceof Integer) {
                // A resource id is set at once on the calling thread in this stub, while Glide
                // loads it through its asynchronous pipeline.
                view.setImageResource((Integer) model);
                return;
            }
            LATEST.put(view, model);
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decode();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the latest request for a view sets its image.
                            if (LATEST.get(view) == model && bitmap != null) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }

        private Bitmap decode() {
            try {
                if (model instanceof File) {
                    return BitmapFactory.decodeFile(((File) model).getAbsolutePath());
                }
                if (model instanceof Uri) {
                    try (InputStream in = context.getContentResolver().openInputStream((Uri) model)) {
                        return in == null ? null : BitmapFactory.decodeStream(in);
                    }
                }
                String text = model.toString();
                if (text.startsWith("http://") || text.startsWith("https://")) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(text).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    try (InputStream in = connection.getInputStream()) {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                }
                if (text.startsWith("content:") || text.startsWith("file:")) {
                    try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(text))) {
                        return in == null ? null : BitmapFactory.decodeStream(in);
                    }
                }
                return BitmapFactory.decodeFile(text);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
