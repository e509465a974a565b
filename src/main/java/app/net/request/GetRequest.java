package app.net.request;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

public class GetRequest extends BaseRequest {
    public GetRequest(String url, Object body, Map<String, String> params, Map<String, String> headers, int timeout) {
        super(url, body, params, headers, timeout);
    }

    /**
     * A GET sends no body, so this always returns null.
     */
    @Override protected RequestBody createBody() {
        return null;
    }

    /**
     * The body argument is not used here.
     */
    @Override protected Request parseResponse(RequestBody body) {
        requestBuilder.get();
        return requestBuilder.build();
    }
}
