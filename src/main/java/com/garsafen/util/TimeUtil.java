package com.garsafen.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time text of the model files.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * An HTTP "Last-Modified" value ("Wed, 21 Oct 2015 07:28:00 GMT") as local
     * "yyyy-MM-dd HH:mm:ss"; null for a missing or unreadable header.
     */
    public static String formatLastModified(String lastModified) {
        if (lastModified == null || lastModified.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(http.parse(lastModified.trim()));
        } catch (ParseException e) {
            return null;
        }
    }
}
