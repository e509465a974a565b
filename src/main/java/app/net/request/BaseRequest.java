package app.net.request;

import app.net.callback.Callback;
import app.net.util.Preconditions;

import e.C;
import e.E;
import e.v;

import java.util.Map;

public abstract class BaseRequest {
    protected String url;
    protected Object body;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int timeout;

    protected C.a_2 requestBuilder = new C.a_2();

    /**
     * The constructor calls applyHeaders, so an override runs before any subclass fields are set.
     */
    protected BaseRequest(String url, Object body, Map<String, String> params,
                          Map<String, String> headers, int timeout) {

        this.url = url;
        this.body = body;
        this.params = params;
        this.headers = headers;
        this.timeout = timeout;

        // checkArgument always throws, so a null url ends construction here, after the fields
        // above are assigned.
        if (url == null) Preconditions.checkArgument("url can not be null.");

        buildRequest();
    }

    private void buildRequest() {
        requestBuilder.b(url);
        requestBuilder.a(body);
        applyHeaders();
    }

    protected abstract E createBody();

    protected E beforeExecute(E requestCall, Callback callback) {
        return requestCall;
    }

    protected abstract C parseResponse(E body);

    /**
     * Order is createBody, beforeExecute, then parseResponse on the same body; what beforeExecute
     * returns is not used.
     */
    public C execute(Callback callback) {
        E requestBody = createBody();
        beforeExecute(requestBody, callback);
        return parseResponse(requestBody);
    }

    protected void applyHeaders() {
        v.a_2 headerBuilder = new v.a_2();
        // With no headers, requestBuilder gets no header call at all.
        if (headers == null || headers.isEmpty()) return;

        for (String key : headers.keySet()) {
            headerBuilder.a(key, headers.get(key));
        }
        requestBuilder.a(headerBuilder.a());
    }

    public RequestCall newCall() {
        return new RequestCall(this);
    }

    public int getTimeout() {
        return timeout;
    }
}
