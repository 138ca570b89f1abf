package image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.display.AppLogger;

/**
 * Downloads a picture to a local file (printer images and the like).
 */
public final class ImageDownloader {

    private ImageDownloader() {
    }

    /**
     * Fetches url and stores the body at localPath, creating its directory; the file is written
     * under a temporary name first, so an interrupted download leaves no partial file.
     * Returns whether the file was stored.
     */
    public static boolean download(String url, String localPath) {
        File target = new File(localPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(localPath + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLogger.info("image download failed " + connection.getResponseCode() + ": " + url);
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return temp.renameTo(target);
        } catch (IOException e) {
            AppLogger.info("image download failed: " + url + " " + e);
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
