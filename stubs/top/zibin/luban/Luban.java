// Stand-in for top.zibin.luban.Luban (Luban image compression, an AAR): images larger than
// ignoreBy KB are decoded at a reduced sample size (longest side kept near 1280 px) and written
// as JPEG (quality 60) into the target directory; smaller ones are handed back as they are.
// The Builder also keeps q(format), an output-format setter the code calls that has no
// counterpart in Luban's published API, so its real name is not known.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Luban {

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<Object> sources = new ArrayList<>();
        private int ignoreByKb = 100;
        private String targetDir;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            sources.add(new File(path));
            return this;
        }

        public Builder load(File file) {
            sources.add(file);
            return this;
        }

        public Builder load(Uri uri) {
            sources.add(uri);
            return this;
        }

        public Builder load(List<String> paths) {
            for (String path : paths) {
                load(path);
            }
            return this;
        }

        public Builder ignoreBy(int sizeKb) {
            ignoreByKb = sizeKb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** The output format, for callers that pass one where the target directory goes. */
        public Builder q(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public List<File> get() throws IOException {
            List<File> result = new ArrayList<>();
            for (Object source : sources) {
                result.add(compress(source));
            }
            return result;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            // Each source gets its own thread here, so compressions run at the same time and
            // onSuccess or onError may arrive in any order, unlike Luban, which runs launch work
            // one source at a time on AsyncTask's serial executor.
            for (final Object source : sources) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                });
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final File file = compress(source);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSuccess(file);
                                    }
                                }
                            });
                        } catch (final IOException | RuntimeException e) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onError(e);
                                    }
                                }
                            });
                        }
                    }
                }, "luban-compress").start();
            }
        }

        private InputStream open(Object source) throws IOException {
            if (source instanceof File) {
                return new java.io.FileInputStream((File) source);
            }
            InputStream in = context.getContentResolver().openInputStream((Uri) source);
            if (in == null) {
                throw new IOException("cannot open " + source);
            }
            return in;
        }

        private long length(Object source) throws IOException {
            if (source instanceof File) {
                return ((File) source).length();
            }
            long total = 0;
            try (InputStream in = open(source)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    total += n;
                }
            }
            return total;
        }

        private File compress(Object source) throws IOException {
            if (source instanceof File && length(source) <= ignoreByKb * 1024L) {
                return (File) source;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open(source)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (source instanceof Uri && length(source) <= ignoreByKb * 1024L) {
                return copy(source);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
            Bitmap bitmap;
            try (InputStream in = open(source)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                throw new IOException("not an image: " + source);
            }
            File out = targetFile(format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(format, 60, os);
            } finally {
                bitmap.recycle();
            }
            return out;
        }

        private File copy(Object source) throws IOException {
            File out = targetFile(".jpg");
            try (InputStream in = open(source); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            }
            return out;
        }

        private File targetFile(String suffix) throws IOException {
            File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban_disk_cache");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            return new File(dir, System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8) + suffix);
        }

        /**
         * This stub only halves by powers of two until the long side is below 2560 px, so a
         * 4000×3000 image gives 2 (4000/2 = 2000 still reaches 1280, 4000/4 = 1000 does not).
         * Luban's own size rule also takes the image's aspect ratio into account.
         */
        private static int sampleSize(int width, int height) {
            int longSide = Math.max(width, height);
            int sample = 1;
            while (longSide / (sample * 2) >= 1280) {
                sample *= 2;
            }
            return sample;
        }
    }
}
