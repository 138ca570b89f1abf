package app.config;


import cn.valririo.www.app.ManagerApp;

/**
 * Opens the web (H5) pages of the cloud: first an OAuth token is asked for with the account's
 * parameters, then the page address is built with that token.
 */
public final class H5UrlBuilder {

    /** Where the account's OAuth token for the web pages is asked for. */
    static final String TOKEN_PATH = "auth/oauth/token";
    /** The enterprise manager's start page. */
    static final String MANAGER_PATH = "/ClientFrame/EnterpriseManager";

    private H5UrlBuilder() {
    }

    /** Asks for a web-page token; the answer (result: the token) is posted on the bus with this tag. */
    public static void fetchToken(String tag) {
        ApiRequest<String> request = new ApiRequest<>(ApiConfig.buildAuthUrl(TOKEN_PATH), ApiConfig.commonParams, String.class, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Asks the given token address for a token; the answer goes to the listeners set on the
     * returned request.
     */
    public static ApiRequest<Object> requestToken(String url) {
        ApiRequest<Object> request = new ApiRequest<>(url, ApiConfig.commonParams, Object.class, url);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    /**
     * The address of a web page opened with a token: the token first, then the page's path
     * (with its query, if any) after it.
     */
    public static String buildUrl(String token, String path) {
        String page = path == null ? "" : path;
        while (page.startsWith("/")) {
            page = page.substring(1);
        }
        return ApiConfig.buildUrl(ApiConfig.baseUrl, "h5/oauth/" + (token == null ? "" : token) + "/" + page);
    }

    /** The enterprise manager's pages, opened with a token. */
    public static String buildManagerUrl(String token) {
        return buildUrl(token, MANAGER_PATH);
    }
}
