package app.net.request;

import e.C;
import e.E;

import java.util.Map;

public class GetRequest extends BaseRequest {
    public GetRequest(String url, Object body, Map<String, String> params, Map<String, String> headers, int timeout) {
        super(url, body, params, headers, timeout);
    }

    /**
     * A GET sends no body, so this always returns null.
     */
    @Override protected E createBody() {
        return null;
    }

    /**
     * The body argument is not used here.
     */
    @Override protected C parseResponse(E body) {
        requestBuilder.b();
        return requestBuilder.a();
    }
}
