package app.config;

import com.android.volley.toolbox.RequestFuture;

import java.util.Map;

import cn.valririo.www.http.vo.ApiRespondData;

/**
 * An upload whose answer is waited for through the future. The headers are sent as they are; the
 * form fields come as a query string ("path=...&account=...").
 */
public class FileUploadRequest<T> extends MultipartApiRequest<T> {

    public FileUploadRequest(String url, Map<String, String> headers, Class<T> responseClass,
                             RequestFuture<ApiRespondData<T>> future, String formFields) {
        super(url, null, responseClass, url, url);
        if (headers != null) {
            addHeaders(headers);
        }
        if (formFields != null) {
            for (String pair : formFields.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    addField(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        setSuccessListener(future);
        setErrorListener(future);
    }
}
