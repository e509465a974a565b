/*
 * Base for OkHttp requests. The constructor stores url, tag object, params, headers and timeout,
 * rejects a null url, and fills a Request.Builder with url, tag and headers. execute calls
 * createBody, beforeExecute and parseResponse in that order, and subclasses supply the body and
 * finish building the Request. newCall wraps the request in a RequestCall, which runs it.
 */
package app.net.request;

import app.net.callback.Callback;
import app.net.util.Preconditions;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

public abstract class BaseRequest {
    protected String url;
    protected Object body;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int timeout;

    protected Request.Builder requestBuilder = new Request.Builder();

    protected BaseRequest(String url, Object body, Map<String, String> params,
                          Map<String, String> headers, int timeout) {

        this.url = url;
        this.body = body;
        this.params = params;
        this.headers = headers;
        this.timeout = timeout;

        // checkArgument always throws, so a null url stops construction before buildRequest.
        if (url == null) Preconditions.checkArgument("url can not be null.");

        // Runs inside the superclass constructor, before any subclass constructor body, so it must
        // not depend on subclass fields.
        buildRequest();
    }

    private void buildRequest() {
        requestBuilder.url(url);
        // The body object is used as the request's tag, not as its payload.
        requestBuilder.tag(body);
        applyHeaders();
    }

    protected abstract RequestBody createBody();

    protected RequestBody beforeExecute(RequestBody requestBody, Callback callback) {
        return requestBody;
    }

    protected abstract Request parseResponse(RequestBody body);

    public Request execute(Callback callback) {
        RequestBody requestBody = createBody();
        beforeExecute(requestBody, callback);
        return parseResponse(requestBody);
    }

    /**
     * With a null or empty map it returns early and sets no headers; otherwise headers replaces
     * any headers the builder already held.
     */
    protected void applyHeaders() {
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers == null || headers.isEmpty()) return;

        for (String key : headers.keySet()) {
            headerBuilder.add(key, headers.get(key));
        }
        requestBuilder.headers(headerBuilder.build());
    }

    public RequestCall newCall() {
        return new RequestCall(this);
    }

    /**
     * RequestCall passes this value to Callback.onBefore.
     */
    public int getTimeout() {
        return timeout;
    }
}
