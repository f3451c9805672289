package app.account.request.rpc;

import android.content.Context;

import net.jalvovia.request.RequestInfo;
import net.jalvovia.util.QueryEncoder;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the account server: a form POST to https://host/intf.php whose fields are the
 * method name ("method"), the app ("src"), the language ("lang"), the provider's extra parameters
 * and the call's own; the user's Q/T go in the Cookie header.
 */
public class RequestBuilder implements RequestInfo {

    private final AppConfig config;

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    private String cookie;

    public RequestBuilder(Context context, AppConfig config, String method) {
        this.config = config;
        params.put("method", method);
        params.put("src", config.getAppId());
        params.put("lang", AppConfig.getLanguage());
        if (config.getParamsProvider() != null) {
            Map<String, String> extra = config.getParamsProvider().getParams(config.host);
            if (extra != null) {
                params.putAll(extra);
            }
        }
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void setCookies(String q, String t) {
        cookie = "Q=" + q + "; T=" + t;
    }

    public String getUrl() {
        return "https://" + config.host + "/intf.php";
    }

    public String getCookie() {
        return cookie;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Replies come as plain text.
     */
    public String decodeResponse(String response) {
        return response;
    }

    @Override
    public String getText() {
        return QueryEncoder.encode(params, getEncoding());
    }

    @Override
    public String getEncoding() {
        return "UTF-8";
    }

    @Override
    public URI getUri() {
        return URI.create(getUrl());
    }

    @Override
    public String getHeader(String key) {
        return getHeaders().get(key);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        if (cookie != null) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }
}
