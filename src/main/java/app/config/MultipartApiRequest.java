/*
 * Builds a multipart/form-data upload body on demand: the constructor turns Map params into text
 * fields, addField and setFileInfo add more before sending, and getBody writes every field, then
 * the optional file, then the closing boundary. getBodyContentType must name the same boundary as
 * the body, which is why both read the one per-request field.
 */
package app.config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.display.AppLogger;

/**
 * An upload: the parameters as form fields and one file, sent as multipart/form-data to the file
 * server's address; the answer is read like any {@link ApiRequest}.
 */
public class MultipartApiRequest<T> extends ApiRequest<T> {

    /**
     * Random per request and without hyphens, so the separator is unlikely to occur inside field
     * values or file bytes.
     */
    private final String boundary = "----valririo" + UUID.randomUUID().toString().replace("-", "");
    /**
     * Insertion order is kept, so fields go out in the order they were added; adding a name again
     * replaces its value in place.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();
    private String fileField;
    private String fileName;
    private String filePath;
    private String fileType;

    /**
     * @param fileServerUrl where the upload goes
     */
    public MultipartApiRequest(String url, Object params, Class<T> responseClass, String tag, String fileServerUrl) {
        super(fileServerUrl != null ? fileServerUrl : url, params, responseClass, tag);
        // Only a Map becomes fields; entries with a null key or value are skipped and the rest are
        // sent as their toString text.
        if (params instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    fields.put(entry.getKey().toString(), entry.getValue().toString());
                }
            }
        }
    }

    /** Adds a text field to the form. */
    protected void addField(String name, String value) {
        fields.put(name, value);
    }

    /** The file sent with the form: its field name, the name it is sent under, where it is, its type. */
    public void setFileInfo(String field, String name, String path, String contentType) {
        this.fileField = field;
        this.fileName = name;
        this.filePath = path;
        this.fileType = contentType;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                write(out, "--" + boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n");
                write(out, field.getValue() + "\r\n");
            }
            // With no path set the body has text fields only; a null fileType falls back to
            // application/octet-stream.
            if (filePath != null) {
                write(out, "--" + boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName + "\"\r\n");
                write(out, "Content-Type: " + (fileType != null ? fileType : "application/octet-stream") + "\r\n\r\n");
                // The whole file is read into memory on each getBody call.
                try (InputStream in = new FileInputStream(new File(filePath))) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // A missing or unreadable file is logged and rethrown unchecked, since this override
            // does not declare IOException.
            AppLogger.error("upload body not built: ", filePath, " ", e);
            throw new IllegalStateException("upload body not built: " + filePath, e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
