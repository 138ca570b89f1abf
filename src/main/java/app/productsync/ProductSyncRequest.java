/*
 * Builds a signed POST request whose JSON body is serialised from a parameter map. Each request
 * copies the default headers and adds a timestamp, a random request id and a signature hashed over
 * body, timestamp and token. The response bytes are gunzipped when they start with the gzip magic,
 * decoded as UTF-8, and handed to the RequestFuture, which serves as success and error listener.
 */
package app.productsync;

import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.Encryption;

import app.config.ApiConfig;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

final class ProductSyncRequest extends JsonRequest<String> {
    private final Map<String, String> headers;

    /**
     * The params are serialised once and that exact string is both sent and signed, so the
     * signature matches the bytes posted.
     */
    ProductSyncRequest(String url, Map<String, Object> params, RequestFuture<String> future, String dataToken) {
        this(url, JsonUtil.getGson().toJson(params), future, dataToken);
    }

    private ProductSyncRequest(String url, String body, RequestFuture<String> future, String dataToken) {
        super(Request.Method.POST, url, body, future, future);
        if (dataToken == null || dataToken.isEmpty()) {
            throw new IllegalArgumentException("Missing product sync token");
        }
        // Copying keeps the per-request entries out of the shared default header map.
        headers = new HashMap<>(ApiConfig.defaultHeaders);
        String timestamp = Long.toString(System.currentTimeMillis());
        headers.put("time-stamp", timestamp);
        // A UUID with hyphens removed, 32 hex characters, differs for every request.
        headers.put("RequestId", UUID.randomUUID().toString().replace("-", ""));
        // Uses the same timestamp string as the time-stamp header, so the receiver can rebuild the
        // hashed text.
        headers.put("data-token-signature", Encryption.hash(body + timestamp + dataToken));
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Null data throws IOException; input of fewer than two bytes or without the 1f 8b prefix is
     * read as is. try-with-resources closes the gzip stream even when reading fails.
     */
    static String readResponseBody(byte[] bytes) throws IOException {
        if (bytes == null) {
            throw new IOException("Missing product-sync response body");
        }
        InputStream raw = new ByteArrayInputStream(bytes);
        // Gzip magic bytes: decompress transparently.
        InputStream input = bytes.length >= 2
                && (bytes[0] & 0xff) == 0x1f
                && (bytes[1] & 0xff) == 0x8b ? new GZIPInputStream(raw) : raw;
        try (InputStream source = input; ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = source.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            return output.toString("UTF-8");
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(readResponseBody(response.data), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError());
        }
    }
}
