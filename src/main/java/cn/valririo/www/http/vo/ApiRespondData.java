package cn.valririo.www.http.vo;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One answer of the cloud API: {"status":"success"|"error", "messages":[...], "errorCode":n,
 * "result":...}. The request fills in what came with it: the raw text and headers, the tag it
 * was sent with, and the Volley error when no answer came.
 */
public class ApiRespondData<T> implements Serializable {

    private String status;
    private String[] messages;
    private Integer errorCode;
    private T result;

    private transient String raw;
    private transient Map<String, String> headers;
    private transient String tag;
    private transient VolleyError volleyError;
    private transient Integer requestType;

    public boolean isSuccess() {
        return "success".equalsIgnoreCase(status);
    }

    /** Marks the answer as a success ("success") or a failure ("error"); null counts as failure. */
    public void setSuccess(Boolean success) {
        this.status = Boolean.TRUE.equals(success) ? "success" : "error";
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String[] getMessages() {
        return messages;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }

    /** A single message; null clears the messages. */
    public void setMessage(String message) {
        this.messages = message == null ? null : new String[]{message};
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    /** The raw answer as a JSON object; empty when it is not one. */
    public JSONObject getRawJson() {
        if (raw == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public Integer getRequestType() {
        return requestType;
    }

    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    /** The messages joined by a line break; the Volley error's text when no answer came. */
    public String getAllErrorMessage() {
        if (messages != null && messages.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String message : messages) {
                if (message == null || message.isEmpty()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(message);
            }
            if (sb.length() > 0) {
                return sb.toString();
            }
        }
        if (volleyError != null) {
            return getVolleyErrorString(volleyError);
        }
        return "";
    }

    /** The Volley error of this answer as text, empty when there is none. */
    public String getVolleyErrorMessage() {
        return volleyError == null ? "" : getVolleyErrorString(volleyError);
    }

    /** Describes a Volley error: the kind of failure, and the HTTP status and body when there was an answer. */
    public static String getVolleyErrorString(VolleyError error) {
        if (error == null) {
            return "";
        }
        if (error instanceof TimeoutError) {
            return "request timed out";
        }
        if (error instanceof NoConnectionError) {
            return "no connection to the server";
        }
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            String body = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
            String kind = error instanceof ServerError ? "server error " : "HTTP ";
            return kind + response.statusCode + (body.isEmpty() ? "" : ": " + body);
        }
        String message = error.getMessage();
        return message != null ? message : error.getClass().getSimpleName();
    }
}
